package com.bravavex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import org.junit.Test;

public class DetailsTest extends AppTest {
    private static Button episode(DetailsActivity a, String title) { for (Button b : views(a, Button.class)) if (title.equals(b.getContentDescription())) return b; return null; }

    @Test public void showsTitleServersSynopsisAndSeasons() {
        DetailsActivity movie = details(101, "Jejak Senja");
        String shown = texts(movie).toString();
        for (String s : new String[]{"Film  •  2023  •  ★ 8.1", "Server Streaming  •  2 server", "Server Utama • 1080p", "Cadangan • 720p", "Tentang Film", "Dua sahabat lama"}) assertTrue(s, shown.contains(s));
        DetailsActivity series = details(200, "Rumah Kaca");
        assertTrue(texts(series).toString().contains("Season 1, Season 2, 1, 2, 3]"));
        click(series, "Season 2");
        assertTrue(texts(series).toString().endsWith("Season 1, Season 2, 1, 2]"));
        episode(series, "Rumah Kaca S02E01").performClick();
        assertEquals(204, shadowOf(series).getNextStartedActivity().getIntExtra("id", 0));
    }

    @Test public void failedLoadOffersRetry() {
        details(999, "Konten tidak dapat dimuat.");
        System.setProperty(ApiClient.BASE_PROPERTY, "http://localhost:1/api/");
        DetailsActivity a = details(101, "Konten tidak dapat dimuat.");
        System.setProperty(ApiClient.BASE_PROPERTY, server.base());
        click(a, "COBA LAGI");
        waitForText(a, "Jejak Senja");
    }

    @Test public void episodeOpensTheNextOne() {
        DetailsActivity a = details(202, "Rumah Kaca S01E02");
        assertTrue(texts(a).contains("Episode  •  S01  •  E02  •  2022"));
        click(a, "Episode Berikutnya");
        assertEquals(203, shadowOf(a).getNextStartedActivity().getIntExtra("id", 0));
        assertTrue(a.isFinishing());
        assertNull(view(details(205, "Rumah Kaca S02E02"), "Episode Berikutnya"));
    }

    @Test public void sharesAndReportsTheTitle() {
        DetailsActivity a = details(101, "Jejak Senja");
        click(a, "↗  Bagikan");
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Tonton \"Jejak Senja\" di STREAMAPP (2023)\nhttps://www.streamapp.example/movie/jejak-senja"));
        click(a, "⚠  Laporkan Error");
        Intent report = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, report.getAction());
        assertTrue(report.getDataString().startsWith("https://wa.me/6280000000000?text=Halo Admin STREAMAPP"));
        assertTrue(report.getDataString().contains("Judul: Jejak%20Senja%0ATahun: 2023"));
    }
}
