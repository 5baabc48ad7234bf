/*
 * Saves and restores per-item playback position and length in private shared preferences, keyed by
 * an integer id. save writes both values, or removes them once the item counts as finished;
 * seconds and duration read them back as 0 when absent; clear removes them. Id 0 is never stored.
 */
package com.bravavex.app;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

public final class WatchProgress {
    private static final String PREF = "bs_watch_progress_v1";

    private WatchProgress() {}

    /**
     * For id 42 the keys are "i42_sec" and "i42_dur".
     */
    private static String key(int id, String suffix) { return "i" + id + "_" + suffix; }

    public static long seconds(Context context, int id) {
        if (id == 0) return 0;
        return context.getSharedPreferences(PREF, Context.MODE_PRIVATE).getLong(key(id, "sec"), 0L);
    }

    public static long duration(Context context, int id) {
        if (id == 0) return 0;
        return context.getSharedPreferences(PREF, Context.MODE_PRIVATE).getLong(key(id, "dur"), 0L);
    }

    public static void save(Context context, int id, long elapsedSeconds, long durationSeconds) {
        if (id == 0) return;
        long safeSeconds = Math.max(0L, elapsedSeconds);
        long safeDuration = Math.max(0L, durationSeconds);
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF, Context.MODE_PRIVATE).edit();

        // Finished means within 15 seconds of the end or at least 95 percent through, so 570 of
        // 600 gives 95 and clears both keys; zero duration never finishes.
        boolean finished = safeDuration > 0L && (safeSeconds >= safeDuration - 15L || (safeSeconds * 100L / safeDuration) >= 95L);
        if (finished) {
            editor.remove(key(id, "sec")).remove(key(id, "dur"));
        } else {
            editor.putLong(key(id, "sec"), safeSeconds);
            // An unknown duration leaves any earlier stored duration in place.
            if (safeDuration > 0L) editor.putLong(key(id, "dur"), safeDuration);
        }
        editor.apply();
    }

    public static void clear(Context context, int id) {
        if (id == 0) return;
        context.getSharedPreferences(PREF, Context.MODE_PRIVATE).edit().remove(key(id, "sec")).remove(key(id, "dur")).apply();
    }

    public static String clock(long value) {
        long v = Math.max(0L, value);
        // Hours are not split out, so 3725 gives "62:05".
        return String.format(Locale.US, "%d:%02d", v / 60L, v % 60L);
    }
}
