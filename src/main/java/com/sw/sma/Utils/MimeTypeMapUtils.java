package com.sw.sma.Utils;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.net.URLConnection;
import java.util.Locale;

/**
 * Extension and MIME type of a URL. Unlike MimeTypeMap.getFileExtensionFromUrl it ignores the
 * query and fragment and accepts any characters in the file name.
 */
public class MimeTypeMapUtils {

    /** The lower-case extension of the URL's last path segment, or "" when it has none. */
    public static String getFileExtensionFromUrl(String url) {
        if (TextUtils.isEmpty(url)) return "";
        int fragment = url.lastIndexOf('#');
        if (fragment > 0) url = url.substring(0, fragment);
        int query = url.indexOf('?');
        if (query > 0) url = url.substring(0, query);
        int filenamePos = url.lastIndexOf('/');
        String filename = 0 <= filenamePos ? url.substring(filenamePos + 1) : url;
        int dotPos = filename.lastIndexOf('.');
        if (filename.isEmpty() || dotPos < 0) return "";
        return filename.substring(dotPos + 1).toLowerCase(Locale.ROOT);
    }

    /** The MIME type for the URL's extension, or null when it is unknown. */
    public static String getMimeTypeFromUrl(String url) {
        String extension = getFileExtensionFromUrl(url);
        if (extension.isEmpty()) return null;
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (mime == null) mime = URLConnection.guessContentTypeFromName("a." + extension);
        return mime;
    }
}
