/*
 * Keeps one process-wide CookieManager that accepts all cookies, and uses it to add stored cookies
 * to an outgoing HttpURLConnection and to record cookies from its response headers. The manager
 * must be created through a(Context) or b(Context) before either connection helper has any effect;
 * until then a() returns null and both helpers do nothing. b(Context) and both helpers act only on
 * API level 9 (Gingerbread) or later.
 */
package com.startapp.common.d;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.List;
import java.util.Map;

public class a_2 {
    private static CookieManager cookieManager;

    public static void a(Context context) {
        // The context goes to b_2, whose instance is passed as the CookieManager's store, and
        // ACCEPT_ALL keeps cookies from every host. Calling this again replaces the earlier
        // manager.
        cookieManager = new CookieManager(new b_2(context), CookiePolicy.ACCEPT_ALL);
    }

    public static void b(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            a(context);
        }
    }

    /**
     * Call this before the connection connects, because request properties cannot be added once
     * the request has been sent.
     */
    public static void a(HttpURLConnection conn, String url) throws IOException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            CookieManager manager = a();
            if (manager != null) {
                Map<String, List<String>> headers = manager.get(URI.create(url), conn.getRequestProperties());
                // The stored values are joined into one header with "; " between them, so values
                // a=1 and b=2 become "a=1; b=2".
                if (headers != null && headers.size() > 0 && headers.get("Cookie").size() > 0) {
                    conn.addRequestProperty("Cookie", TextUtils.join("; ", headers.get("Cookie")));
                }
            }
        }
    }

    /**
     * Call this after the response arrives, so its Set-Cookie headers are stored under the given
     * URL.
     */
    public static void b(HttpURLConnection conn, String url) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                CookieManager manager = a();
                if (manager != null) {
                    manager.put(URI.create(url), conn.getHeaderFields());
                }
            }
        } catch (Throwable t) {
            // Any failure from put, checked ones included, reaches the caller unchanged even
            // though this method declares no exception.
            throw sneakyThrow(t);
        }
    }

    public static CookieManager a() {
        return cookieManager;
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
