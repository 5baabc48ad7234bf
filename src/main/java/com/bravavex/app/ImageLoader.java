/*
 * Downloads a bitmap over HTTP on a shared pool and posts it to the given ImageView on the UI
 * thread. Any failure, or data that cannot be decoded, is dropped silently and leaves the view
 * unchanged.
 */
package com.bravavex.app;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Loads an image off the UI thread; an empty or failing URL leaves the view's placeholder background. */
public final class ImageLoader {
    /**
     * At most three downloads run at once; further requests wait in the queue.
     */
    private static final ExecutorService POOL = Executors.newFixedThreadPool(3);
    private ImageLoader() {}

    public static void load(String url, ImageView view) {
        if (url == null || url.trim().isEmpty()) return;
        POOL.execute(() -> {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(url.trim()).openConnection(); c.setConnectTimeout(15000); c.setReadTimeout(20000);
                // decodeStream returns null for data it cannot decode, in which case nothing is
                // posted. view.post runs setImageBitmap on the UI thread.
                try (InputStream in = c.getInputStream()) { Bitmap bmp = BitmapFactory.decodeStream(in); if (bmp != null) view.post(() -> view.setImageBitmap(bmp)); }
                finally { c.disconnect(); }
            } catch (Exception ignored) {}
        });
    }
}
