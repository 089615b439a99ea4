/*
 * Null-safe emptiness checks, and a helper that styles each match of a keyword inside a string.
 */
package com.jalrovik.uisdk.utils;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

public class TextUtils {

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence text) {
        return !isEmpty(text);
    }

    /**
     * Colours every occurrence of key in text, optionally also in bold and underlined.
     */
    public static SpannableString setKeyWordColor(String text, String key, int color, boolean bold,
                                                  boolean underline) {
        SpannableString spannable = new SpannableString(text);
        // An empty key would match at every index without moving the search forward, so empty
        // input returns early with the text unstyled.
        if (isEmpty(text) || isEmpty(key)) {
            return spannable;
        }
        // Each search resumes at the end of the last match, so matches never overlap: key "aa"
        // styles 0–2 and 2–4 in "aaaa", and only 0–2 in "aaa".
        for (int start = text.indexOf(key); start >= 0; start = text.indexOf(key, start + key.length())) {
            int end = start + key.length();
            // EXCLUSIVE_EXCLUSIVE leaves text typed at either edge of a match unstyled. Each match
            // gets new span objects, because setting the same span object again would only move
            // it.
            spannable.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (bold) {
                spannable.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (underline) {
                spannable.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }
}
