/*
 * Keeps the login session as token, name and email strings in one private SharedPreferences file.
 * A non-empty token alone is what counts as logged in. Every getter returns "" when the key is
 * absent, never null.
 */
package com.bravavex.app;

import android.content.Context;

import org.json.JSONObject;

public class AccountSession {
    private static final String PREFS_NAME = "v7_account";
    /**
     * Missing name or email fields are stored as empty strings by optString; apply writes
     * asynchronously.
     */
    public static void save(Context context, String token, JSONObject user) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
            .putString("token", token)
            .putString("name", user.optString("name"))
            .putString("email", user.optString("email"))
            .apply();
    }
    public static boolean loggedIn(Context context) { return !token(context).isEmpty(); }
    public static String token(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString("token", "");
    }
    public static String name(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString("name", "");
    }
    public static String email(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString("email", "");
    }
    public static void clear(Context context) {
        // Removes every key, so token becomes "" and loggedIn turns false.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().clear().apply();
    }
}
