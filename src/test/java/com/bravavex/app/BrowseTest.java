package com.bravavex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class BrowseTest extends AppTest {
    private static TaxonomyActivity taxonomy(String taxonomy) { return open(TaxonomyActivity.class, new Intent(RuntimeEnvironment.getApplication(), TaxonomyActivity.class).putExtra("taxonomy", taxonomy).putExtra("title", "Genre")); }

    @Test public void termOpensItsCatalogue() {
        TaxonomyActivity t = taxonomy("genre");
        waitForText(t, "Thriller");
        assertTrue(texts(t).toString().contains("Aksi, 2 judul, 🏷, Drama, 3 judul"));
        click(t, "Aksi");
        CategoryActivity c = follow(t, CategoryActivity.class);
        waitForText(c, "Kota Tanpa Lampu");
        assertEquals("[‹, Genre: Aksi, Kota Tanpa Lampu, 2021 • ★ 7.4, Laju Maksimal, 2023 • ★ 6.9]", texts(c).toString());
        click(c, "Laju Maksimal");
        assertEquals(103, shadowOf(c).getNextStartedActivity().getIntExtra("id", 0));
    }

    @Test public void emptyAndFailedLists() {
        waitForText(taxonomy("studio"), "Belum ada pilihan yang tersedia.");
        waitForText(open(CategoryActivity.class, new Intent(RuntimeEnvironment.getApplication(), CategoryActivity.class).putExtra("taxonomy", "year").putExtra("term", "1999")), "Belum ada judul di sini.");
        System.setProperty(ApiClient.BASE_PROPERTY, "http://localhost:1/api/");
        waitForText(taxonomy("year"), "Data tidak dapat dimuat.");
        waitForText(open(CategoryActivity.class), "Data tidak dapat dimuat.");
    }
}
