/*
 * A singleton CookieStore that answers every lookup from an in-memory store taken from
 * java.net.CookieManager, and writes each change through to SharedPreferences. Each cookie is
 * saved as one preference keyed domain|path|name. Its value is six tab-separated fields: name,
 * value, domain, path, secure, and expiry in epoch milliseconds, or -1 for a cookie with no
 * max-age. getInstance loads the file into memory the first time it gets a non-null context.
 */
package com.pribelio.sw.http_util.cookies;

import android.content.Context;
import android.content.SharedPreferences;

import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.List;
import java.util.Map;

/**
 * The app's one cookie store: OkHttp's cookie jar writes to it, the WebView cookie sync and the
 * hand-built Cookie header read from it. Cookies are kept in memory and mirrored in the
 * preferences file "CookiePrefsFile", so a login survives a restart. Without a context it stays in
 * memory until one is given.
 */
public class PersistentCookieStore implements CookieStore {
    private static PersistentCookieStore instance;
    private final CookieStore memory = new CookieManager().getCookieStore();
    private SharedPreferences prefs;

    public static synchronized PersistentCookieStore getInstance(Context context) {
        if (instance == null) {
            instance = new PersistentCookieStore();
        }
        // The file is loaded only once, on the first call that brings a context; later contexts
        // are ignored.
        if (instance.prefs == null && context != null) {
            instance.prefs = context.getSharedPreferences("CookiePrefsFile", Context.MODE_PRIVATE);
            for (Map.Entry<String, ?> e : instance.prefs.getAll().entrySet()) {
                // The -1 limit keeps trailing empty fields, so an empty value or path still keeps
                // its slot in the array.
                String[] f = String.valueOf(e.getValue()).split("\t", -1);
                HttpCookie cookie = new HttpCookie(f[0], f[1]);
                cookie.setDomain(f[2]);
                cookie.setPath(f[3]);
                cookie.setSecure(Boolean.parseBoolean(f[4]));
                if (f.length > 5 && Long.parseLong(f[5]) >= 0) {
                    // Remaining lifetime in whole seconds: an expiry 90,500 ms from now gives 90.
                    // A result of 0 or less means the cookie has expired, so its entry is deleted
                    // from the file and it is not loaded.
                    long left = (Long.parseLong(f[5]) - System.currentTimeMillis()) / 1000;
                    if (left <= 0) {
                        instance.prefs.edit().remove(e.getKey()).apply();
                        continue;
                    }
                    cookie.setMaxAge(left);
                }
                // The in-memory store is keyed by URI, so a URI is rebuilt from the domain with
                // any leading dot removed.
                instance.memory.add(URI.create("https://" + f[2].replaceFirst("^\\.", "")), cookie);
            }
        }
        return instance;
    }

    private static String key(HttpCookie cookie) {
        return cookie.getDomain() + "|" + cookie.getPath() + "|" + cookie.getName();
    }

    @Override
    public synchronized void add(URI uri, HttpCookie cookie) {
        memory.add(uri, cookie);
        if (prefs == null) return;
        // An expired cookie, such as one with max-age 0, deletes its saved entry instead of being
        // written.
        if (cookie.hasExpired()) {
            prefs.edit().remove(key(cookie)).apply();
        } else {
            long maxAge = cookie.getMaxAge();
            // Max-age is relative, so it is saved as an absolute time: max-age 3600 becomes now +
            // 3,600,000 ms.
            long expiry = maxAge < 0 ? -1 : System.currentTimeMillis() + maxAge * 1000;
            prefs.edit().putString(key(cookie), cookie.getName() + "\t" + cookie.getValue() + "\t"
                    + cookie.getDomain() + "\t" + cookie.getPath() + "\t" + cookie.getSecure()
                    + "\t" + expiry).apply();
        }
    }

    @Override
    public synchronized List<HttpCookie> get(URI uri) {
        return memory.get(uri);
    }

    @Override
    public synchronized List<HttpCookie> getCookies() {
        return memory.getCookies();
    }

    @Override
    public synchronized List<URI> getURIs() {
        return memory.getURIs();
    }

    @Override
    public synchronized boolean remove(URI uri, HttpCookie cookie) {
        if (prefs != null) prefs.edit().remove(key(cookie)).apply();
        return memory.remove(uri, cookie);
    }

    @Override
    public synchronized boolean removeAll() {
        if (prefs != null) prefs.edit().clear().apply();
        return memory.removeAll();
    }
}
