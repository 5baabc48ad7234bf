/*
 * Saves the last played item's id, title, type, poster and save time to private shared
 * preferences, overwriting the previous entry.
 */
package com.bravavex.app;

import android.content.Context;

/** Keeps the last item opened in a player. */
public final class LastWatchedStore {
    private static final String PREF = "bs_last_watched";
    private LastWatchedStore() {}

    public static void remember(Context context, MediaItem item) {
        // Null items are skipped, and so is id 0, which is what fromJson gives when the JSON has
        // no id.
        if (item == null || item.id == 0) return;
        context.getSharedPreferences(PREF, Context.MODE_PRIVATE).edit()
            .putInt("id", item.id).putString("title", item.title).putString("type", item.type).putString("poster", item.poster)
            .putLong("at", System.currentTimeMillis()).apply();
    }
}
