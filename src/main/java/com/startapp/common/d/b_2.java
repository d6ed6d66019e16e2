/*
 * Keeps cookies in a CookieStore of its own and mirrors each one with a positive max-age into a
 * private SharedPreferences file, as a JSON object under the key name;domain;path. The constructor
 * rebuilds memory from that file, turning each stored absolute expiry back into the seconds left.
 * After that, reads come from memory only, while add, remove and removeAll change both places,
 * each with one apply().
 */
package com.startapp.common.d;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.List;

/**
 * The cookie store of a_2's manager. Every cookie is held in memory; a cookie with an expiry is
 * also kept in the app's SharedPreferences, so a store made again from the same Context has it
 * back. Session cookies live only in memory and go with the store that held them.
 */
public class b_2 implements CookieStore {
    private final CookieStore memoryStore = new CookieManager().getCookieStore();
    private final SharedPreferences preferences;

    public b_2(Context context) {
        preferences = context.getSharedPreferences("com.startapp.common.d.cookies", Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        for (Object stored : preferences.getAll().values()) {
            try {
                JSONObject json = new JSONObject((String) stored);
                // Expiry is kept in epoch milliseconds: 3,600,000 ms left gives maxAge 3600, while
                // less than 1000 ms left rounds down to 0 and the cookie is not loaded.
                long maxAge = (json.getLong("expiry") - now) / 1000;
                if (maxAge <= 0) {
                    continue;
                }
                HttpCookie cookie = new HttpCookie(json.getString("name"), json.getString("value"));
                // A null uri, domain or path was left out of the JSON when written, because
                // JSONObject.put with a null value removes the key, so a missing key comes back as
                // null here.
                cookie.setDomain(json.optString("domain", null));
                cookie.setPath(json.optString("path", null));
                cookie.setSecure(json.getBoolean("secure"));
                cookie.setHttpOnly(json.getBoolean("httpOnly"));
                cookie.setVersion(json.getInt("version"));
                cookie.setMaxAge(maxAge);
                memoryStore.add(json.has("uri") ? URI.create(json.getString("uri")) : null, cookie);
            } catch (JSONException | ClassCastException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void add(URI uri, HttpCookie cookie) {
        memoryStore.add(uri, cookie);
        // A cookie replaces the stored one with the same name, domain and path.
        String key = key(cookie);
        // Removing first means that a session cookie, or one with Max-Age 0, deletes a stored
        // cookie under the same key, because nothing is put back for it.
        SharedPreferences.Editor editor = preferences.edit().remove(key);
        if (cookie.getMaxAge() > 0) {
            try {
                // Max-Age 3600 added at time T gives expiry T + 3,600,000 ms, which the
                // constructor later turns back into seconds.
                JSONObject json = new JSONObject()
                        .put("uri", uri == null ? null : uri.toString())
                        .put("name", cookie.getName())
                        .put("value", cookie.getValue())
                        .put("domain", cookie.getDomain())
                        .put("path", cookie.getPath())
                        .put("secure", cookie.getSecure())
                        .put("httpOnly", cookie.isHttpOnly())
                        .put("version", cookie.getVersion())
                        .put("expiry", System.currentTimeMillis() + cookie.getMaxAge() * 1000);
                editor.putString(key, json.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // One apply() carries the remove and any put; it updates the preferences in memory at once
        // and writes the file in the background.
        editor.apply();
    }

    private static String key(HttpCookie cookie) {
        return cookie.getName() + ";" + cookie.getDomain() + ";" + cookie.getPath();
    }

    @Override
    public List<HttpCookie> get(URI uri) {
        return memoryStore.get(uri);
    }

    @Override
    public List<HttpCookie> getCookies() {
        return memoryStore.getCookies();
    }

    @Override
    public List<URI> getURIs() {
        return memoryStore.getURIs();
    }

    @Override
    public boolean remove(URI uri, HttpCookie cookie) {
        // The stored copy goes even when memory held no such cookie, and the result reports only
        // the memory store.
        preferences.edit().remove(key(cookie)).apply();
        return memoryStore.remove(uri, cookie);
    }

    @Override
    public boolean removeAll() {
        preferences.edit().clear().apply();
        return memoryStore.removeAll();
    }
}
