/*
 * Wraps each BRAVAVEX endpoint as a static method that builds a relative path with URL-encoded
 * query values and hands it to call. call opens one HttpURLConnection per request, adds a bearer
 * token and a JSON body when given, and parses the reply as a JSON object. The typed methods then
 * turn that object into MediaItem values through MediaItem.fromJson, or through listFromJson on
 * its "items" array. The base URL is read from a system property inside every call, and any status
 * of 400 or above becomes an ApiException.
 */
package com.bravavex.app;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** Blocking calls to the BRAVAVEX API; callers run them off the UI thread. A failed call throws. */
public final class ApiClient {
    /** The system property that points the app at another API host. */
    public static final String BASE_PROPERTY = "bravavex.api";
    private ApiClient() {}

    /** The server refused the call; the message is the server's own. */
    public static class ApiException extends IOException { ApiException(String message) { super(message); } }

    /**
     * The property is read on each request, so setting it takes effect on the next call. A base
     * without a trailing slash gets one, so relative paths such as "search?q=x" always append
     * after a slash.
     */
    private static String base() { String b = System.getProperty(BASE_PROPERTY, "https://www.streamapp.example/api/"); return b.endsWith("/") ? b : b + "/"; }

    /**
     * A reply without an "items" array yields an empty list, because listFromJson stops at once on
     * a null array.
     */
    public static List<MediaItem> search(String q) throws IOException, JSONException { return MediaItem.listFromJson(call("GET", "search?q=" + enc(q), null, null).optJSONArray("items")); }
    /**
     * The int id goes into the path as is, since digits need no encoding.
     */
    public static MediaItem detail(int id) throws IOException, JSONException { return MediaItem.fromJson(call("GET", "detail?id=" + id, null, null)); }
    public static JSONObject taxonomyTerms(String taxonomy) throws IOException, JSONException { return call("GET", "taxonomy?taxonomy=" + enc(taxonomy), null, null); }
    public static List<MediaItem> catalog(String taxonomy, String term) throws IOException, JSONException { return MediaItem.listFromJson(call("GET", "catalog?taxonomy=" + enc(taxonomy) + "&term=" + enc(term), null, null).optJSONArray("items")); }
    /**
     * The token goes into the Authorization header; a null or empty token sends no header at all.
     */
    public static List<MediaItem> personal(String kind, String token) throws IOException, JSONException { return MediaItem.listFromJson(call("GET", "personal?kind=" + enc(kind), token, null).optJSONArray("items")); }

    /**
     * Credentials travel in the JSON body with no token, and the reply object is returned
     * unparsed; LoginActivity reads "token" and "user" from it.
     */
    public static JSONObject login(String email, String password) throws IOException, JSONException { return call("POST", "login", null, new JSONObject().put("email", email).put("password", password)); }
    public static JSONObject register(String name, String email, String password) throws IOException, JSONException { return call("POST", "register", null, new JSONObject().put("name", name).put("email", email).put("password", password)); }
    /**
     * The reply body is discarded, but an error status still throws.
     */
    public static void logout(String token) throws IOException, JSONException { call("POST", "logout", token, null); }
    public static JSONObject profile(String token) throws IOException, JSONException { return call("GET", "profile", token, null); }

    /**
     * Each call is a POST that flips the server-side flag, and the reply is returned for the
     * caller to read the new state.
     */
    public static JSONObject toggleFavorite(int id, String token) throws IOException, JSONException { return call("POST", "favorite?id=" + id, token, null); }
    public static JSONObject toggleFollowing(int id, String token) throws IOException, JSONException { return call("POST", "following?id=" + id, token, null); }
    public static JSONObject state(int id, String token) throws IOException, JSONException { return call("GET", "state?id=" + id, token, null); }
    public static void recordWatch(int id, String token) throws IOException, JSONException { call("POST", "watch?id=" + id, token, null); }

    /**
     * Null becomes "", so a null query sends "q=" rather than "q=null". The encoding is form-style
     * UTF-8, so a space becomes "+".
     */
    private static String enc(String v) { return URLEncoder.encode(v == null ? "" : v, StandardCharsets.UTF_8); }

    /**
     * Sends one request and returns the reply as a JSON object. An empty or whitespace-only body
     * gives an empty object, and a body that is not a JSON object throws JSONException.
     */
    private static JSONObject call(String method, String path, String token, JSONObject body) throws IOException, JSONException {
        HttpURLConnection c = (HttpURLConnection) new URL(base() + path).openConnection();
        try {
            // Allows 15 s to connect and 20 s between reads.
            c.setRequestMethod(method); c.setConnectTimeout(15000); c.setReadTimeout(20000); c.setRequestProperty("Accept", "application/json");
            if (token != null && !token.isEmpty()) c.setRequestProperty("Authorization", "Bearer " + token);
            if (body != null) {
                c.setDoOutput(true); c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                // The body must be written before getResponseCode, because reading the response
                // sends the request.
                try (OutputStream out = c.getOutputStream()) { out.write(body.toString().getBytes(StandardCharsets.UTF_8)); }
            }
            int code = c.getResponseCode();
            // For error statuses getInputStream would throw, so the error stream is read instead.
            // That stream may be null, which read turns into "".
            String text = read(code >= 400 ? c.getErrorStream() : c.getInputStream());
            JSONObject o = text.trim().isEmpty() ? new JSONObject() : new JSONObject(text);
            // When the body has no "error" key, the message falls back to the status, for example
            // "HTTP 503".
            if (code >= 400) throw new ApiException(o.optString("error", "HTTP " + code));
            return o;
        } finally { c.disconnect(); }
    }

    /**
     * Returns "" for a null stream. Otherwise it reads in 8 KB chunks until read returns 0 or -1,
     * decodes the bytes as UTF-8, and closes the stream.
     */
    private static String read(InputStream in) throws IOException {
        if (in == null) return "";
        try (InputStream s = in) { ByteArrayOutputStream out = new ByteArrayOutputStream(); byte[] buf = new byte[8192]; for (int n; (n = s.read(buf)) > 0; ) out.write(buf, 0, n); return out.toString("UTF-8"); }
    }
}
