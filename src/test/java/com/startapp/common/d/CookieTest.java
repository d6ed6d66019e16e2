/*
 * A local HttpServer records the Cookie header of every request and answers /login with one
 * session cookie and one with Max-Age=3600. request() sends a real HttpURLConnection through a_2.a
 * before the exchange and a_2.b after it, and returns the header the server saw. The single test
 * depends on its order of calls: no cookie is sent before a_2.b(context), both are sent after it,
 * and only the lasting one is sent after a_2.a(context).
 */
package com.startapp.common.d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** Cookies that one response sets go out on the next request to that site, through a_2. */
@RunWith(RobolectricTestRunner.class)
public class CookieTest {
    private HttpServer server;
    private final List<String> cookieHeaders = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which request() reads back from getAddress(); a
        // backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            cookieHeaders.add(exchange.getRequestHeaders().getFirst("Cookie"));
            if (exchange.getRequestURI().getPath().equals("/login")) {
                exchange.getResponseHeaders().add("Set-Cookie", "session=s1");
                exchange.getResponseHeaders().add("Set-Cookie", "user=u2; Max-Age=3600");
            }
            // A length of -1 tells HttpServer that the 204 response has no body.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Sends a request the way a_2's callers do, and returns the Cookie header that the server got. */
    private String request(String path) throws Exception {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + path;
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        a_2.a(conn, url);
        // getResponseCode() makes the request go out and its headers come back before a_2.b sees
        // the connection.
        conn.getResponseCode();
        a_2.b(conn, url);
        conn.disconnect();
        return cookieHeaders.get(cookieHeaders.size() - 1);
    }

    /** Reads a Cookie header as a server does: "; " between cookies, attributes ($...) skipped. */
    private static Map<String, String> cookies(String header) {
        Map<String, String> cookies = new TreeMap<>();
        // For example, the header $Version="1"; user="u2" gives {user=u2}: the limit of 2 keeps
        // any later "=" inside the value, and the quotes are dropped.
        for (String part : header.split(";")) {
            String[] pair = part.trim().split("=", 2);
            if (!pair[0].startsWith("$")) {
                cookies.put(pair[0], pair[1].replace("\"", ""));
            }
        }
        return cookies;
    }

    @Test
    public void responseCookiesGoOutOnNextRequestAndOnlyLastingOnesOutliveTheManager() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertNull(request("/login"));

        a_2.b(context);
        // A second /login is needed, so that its cookies come from a response received after
        // a_2.b(context).
        request("/login");
        // A TreeMap sorts the cookies by name, so toString() has a fixed order.
        assertEquals("{session=s1, user=u2}", cookies(request("/next")).toString());

        a_2.a(context);
        assertEquals("{user=u2}", cookies(request("/next")).toString());
    }
}
