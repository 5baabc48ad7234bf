package com.bravavex.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTest {
    @Test public void launcherReachesEveryScreen() {
        Context app = RuntimeEnvironment.getApplication();
        MainActivity main = open(MainActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        assertEquals("BRAVAVEX", texts(main).get(0));
        String[][] nav = {{"Cari", "SearchActivity", null}, {"Genre", "TaxonomyActivity", "genre"}, {"Negara", "TaxonomyActivity", "ztcountry"}, {"Tahun", "TaxonomyActivity", "year"}, {"Profil", "AccountActivity", null}};
        for (String[] item : nav) {
            click(main, item[0]);
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals("com.bravavex.app." + item[1], next.getComponent().getClassName());
            assertEquals(item[2], next.getStringExtra("taxonomy"));
        }
    }
}
