package com.bravavex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

public class PlayerTest extends AppTest {
    private static WebView web(Activity a) { return views(a, WebView.class).get(0); }
    private static String wrapped(Activity a) { return shadowOf(web(a)).getLastLoadDataWithBaseURL().data; }

    @Test public void playsInlineSavesProgressAndRecordsTheWatch() throws Exception {
        loggedIn();
        DetailsActivity a = details(101, "Jejak Senja");
        click(a, "▶  Putar Sekarang");
        assertEquals("https://cdn.videohost.example/embed/jejak-senja", shadowOf(web(a)).getLastLoadedUrl());
        ShadowLooper.idleMainLooper(75, TimeUnit.SECONDS);
        click(a, "‹");
        assertEquals(75, WatchProgress.seconds(a, 101));
        click(a, "▶  Putar Sekarang");
        assertEquals("Lanjut dari 1:15", ShadowToast.getTextOfLatestToast());
        String token = AccountSession.token(a);
        waitFor(() -> { try { return ApiClient.profile(token).getJSONObject("counts").getInt("history") == 1; } catch (Exception e) { return false; } });
    }

    @Test public void resolvesEachKindOfServerAndBlocksOtherHosts() {
        DetailsActivity a = details(101, "Jejak Senja");
        click(a, "▶  Putar Sekarang");
        WebView first = web(a);
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        click(a, "Cadangan");
        assertTrue(shadowOf(first).wasDestroyCalled());
        assertEquals(30, WatchProgress.seconds(a, 101));
        assertEquals("https://mirror.videohost.example/e/jejak-senja?autoplay=1&lang=id", shadowOf(web(a)).getLastLoadedUrl());
        WebViewClient guard = shadowOf(web(a)).getWebViewClient();
        assertTrue(guard.shouldOverrideUrlLoading(web(a), "https://ads.example/popup"));
        assertFalse(guard.shouldOverrideUrlLoading(web(a), "https://cdn.mirror.videohost.example/next"));
        assertFalse(guard.shouldOverrideUrlLoading(web(a), "https://www.streamapp.example/movie"));
        assertFalse(guard.shouldOverrideUrlLoading(web(a), "https://hydrax.net/v"));

        DetailsActivity abyss = details(102, "Kota Tanpa Lampu");
        click(abyss, "▶  Putar Sekarang");
        assertTrue(wrapped(abyss).contains("<iframe src=\"https://abyssplayer.com/Kx2pQ9\""));
        click(abyss, "Abyss Lama");
        assertEquals("https://cdn.videohost.example/embed/kota-tanpa-lampu", shadowOf(web(abyss)).getLastLoadedUrl());

        DetailsActivity turbo = details(103, "Laju Maksimal");
        click(turbo, "▶  Putar Sekarang");
        assertTrue(wrapped(turbo).contains("<iframe src=\"https://emturbovid.example/t/laju-maksimal\""));

        DetailsActivity none = details(105, "Segera Tayang");
        click(none, "▶  Putar Sekarang");
        assertEquals("Link player tidak valid / masih menuju halaman utama host", ShadowToast.getTextOfLatestToast());
        assertTrue(views(none, WebView.class).isEmpty());
    }

    @Test public void fullscreenPlayerLoadsTogglesAndSaves() {
        DetailsActivity a = details(102, "Kota Tanpa Lampu");
        click(a, "▶  Putar Sekarang");
        click(a, "⛶");
        ActivityController<PlayerActivity> c = Robolectric.buildActivity(PlayerActivity.class, shadowOf(a).getNextStartedActivity()).setup();
        PlayerActivity p = c.get();
        assertTrue(wrapped(p).contains("<iframe src=\"https://abyssplayer.com/Kx2pQ9\""));
        ShadowLooper.idleMainLooper(40, TimeUnit.SECONDS);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, p.getRequestedOrientation());
        click(p, "⛶");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, p.getRequestedOrientation());
        shadowOf(web(p)).getWebChromeClient().onShowCustomView(new View(p), () -> {});
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, p.getRequestedOrientation());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, ((View) web(p).getParent().getParent()).getLayoutParams().height);
        c.pause().stop().destroy();
        assertEquals(40, WatchProgress.seconds(p, 102));

        PlayerActivity broken = open(PlayerActivity.class, new Intent(p, PlayerActivity.class).putExtra("player_url", "https://abyssplayer.com/"));
        assertEquals("Link player tidak valid / masih menuju halaman utama host", ShadowToast.getTextOfLatestToast());
        assertTrue(broken.isFinishing());
    }
}
