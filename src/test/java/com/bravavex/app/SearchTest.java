package com.bravavex.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Test;

public class SearchTest extends AppTest {
    @Test public void listsMatchesAndOpensDetails() {
        SearchActivity a = open(SearchActivity.class);
        views(a, EditText.class).get(0).setText("MA");
        waitForText(a, "3 hasil ditemukan");
        assertEquals("[‹, MA, 3 hasil ditemukan, Laju Maksimal, 2023 • ★ 6.9, Bayang di Dermaga, 2022 • ★ 6.5, Rumah Kaca, 2022 • ★ 8.6]", texts(a).toString());
        waitFor(() -> views(a, ImageView.class).get(2).getDrawable() != null);
        click(a, "Laju Maksimal");
        assertEquals(103, shadowOf(a).getNextStartedActivity().getIntExtra("id", 0));
    }

    @Test public void shortQueryNoMatchAndFailure() {
        SearchActivity a = open(SearchActivity.class);
        EditText input = views(a, EditText.class).get(0);
        input.setText("zzz");
        waitForText(a, "Tidak ada hasil untuk ‘zzz’.");
        input.setText("z");
        waitForText(a, "Ketik minimal 2 huruf untuk mencari.");
        System.setProperty(ApiClient.BASE_PROPERTY, "http://localhost:1/api/");
        input.setText("rumah");
        waitForText(a, "Pencarian gagal. Periksa koneksi internet.");
    }
}
