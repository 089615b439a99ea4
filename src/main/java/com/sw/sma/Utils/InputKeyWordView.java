/*
 * Sets up an EditText, when it is built, to take at most six digits as a numeric password. After
 * every edit it hands the whole current text to one registered listener.
 */
package com.sw.sma.Utils;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * 6位密码输入框：digits only, shown as dots; each change is handed to the listener.
 */
public class InputKeyWordView extends AppCompatEditText {
    /**
     * Enforced by the LengthFilter, which truncates longer typed or set text, so the listener
     * never gets more than six characters.
     */
    public static final int KEY_WORD_LENGTH = 6;

    public interface OnKeyWordChangedListener {
        /**
         * keyWord is the full current text, from empty up to six digits, not just the change.
         * Deletions are reported too.
         */
        void onkeyWordChange(String keyWord, InputKeyWordView keyWordView);
    }

    private OnKeyWordChangedListener onKeyWordChangedListener;

    public InputKeyWordView(Context context) {
        this(context, null);
    }

    /**
     * The one-argument constructor delegates here, so both ways of creating the view get the same
     * setup.
     */
    public InputKeyWordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(KEY_WORD_LENGTH)});
        // Turns off long-press, which normally opens text selection and the copy/paste menu.
        setLongClickable(false);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Null until setOnKeyWordChangedListener is called. Edits made before then are not
                // reported later.
                if (onKeyWordChangedListener != null) {
                    onKeyWordChangedListener.onkeyWordChange(s.toString(), InputKeyWordView.this);
                }
            }
        });
    }

    /**
     * Replaces any earlier listener. Passing null stops the reports.
     */
    public void setOnKeyWordChangedListener(OnKeyWordChangedListener listener) {
        this.onKeyWordChangedListener = listener;
    }
}
