package com.bravavex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class AccountTest extends AppTest {
    private static void fill(LoginActivity l, String email, String password, String name) {
        String[] values = {email, password, name};
        for (int i = 0; i < 3; i++) views(l, EditText.class).get(i).setText(values[i]);
    }

    @Test public void logsInShowsCollectionsAndLogsOut() {
        AccountActivity a = open(AccountActivity.class);
        assertTrue(texts(a).toString().contains("Pengguna BRAVAVEX, Belum login, ○ Login untuk sinkronisasi, Login / Daftar"));
        assertTrue(texts(a).toString().contains("Perangkat, " + Build.MANUFACTURER + " " + Build.MODEL + ", Lisensi, Trial / Belum Aktivasi"));
        click(a, "Login / Daftar");
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(31, started.requestCode);
        LoginActivity l = open(LoginActivity.class, started.intent);
        fill(l, "sari@example.com", "rahasia", "Sari");
        click(l, "Daftar");
        waitFor(l::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(l).getResultCode());

        a = open(AccountActivity.class);
        assertTrue(texts(a).toString().contains("Sari, sari@example.com, ● Member tersinkron"));
        waitForText(a, "♥  My List   (0)");
        click(a, "♧  Following");
        Intent personal = shadowOf(a).getNextStartedActivity();
        assertEquals("following", personal.getStringExtra("kind"));
        assertEquals("Following", personal.getStringExtra("title"));
        waitForText(open(PersonalActivity.class, personal), "Belum ada judul di sini.");

        click(a, "Beli / Perpanjang Lisensi");
        assertEquals("https://app-vendor.example/license/buy.php", shadowOf(a).getNextStartedActivity().getDataString());
        click(a, "WhatsApp");
        assertEquals("com.whatsapp", shadowOf(a).getNextStartedActivity().getPackage());
        click(a, "Keluar dari Akun");
        waitFor(() -> !AccountSession.loggedIn(l));
    }

    @Test public void loginRefusesEmptyFieldsWrongPasswordTakenEmailAndNoConnection() throws Exception {
        loggedIn();
        LoginActivity l = open(LoginActivity.class);
        click(l, "Masuk");
        assertTrue(texts(l).contains("Email dan kata sandi wajib diisi."));
        fill(l, "sari@example.com", "salah", "");
        click(l, "Daftar");
        assertTrue(texts(l).contains("Isi nama untuk mendaftar."));
        click(l, "Masuk");
        waitForText(l, "Email atau kata sandi salah.");
        fill(l, "sari@example.com", "rahasia", "Sari Lain");
        click(l, "Daftar");
        waitForText(l, "Email sudah terdaftar.");
        System.setProperty(ApiClient.BASE_PROPERTY, "http://localhost:1/api/");
        click(l, "Masuk");
        waitForText(l, "Gagal terhubung. Periksa koneksi internet.");
        assertFalse(l.isFinishing());
        System.setProperty(ApiClient.BASE_PROPERTY, server.base());
        click(l, "Masuk");
        waitFor(l::isFinishing);
    }

    @Test public void myListAndFollowingToggleAndFillTheLists() throws Exception {
        loggedIn();
        DetailsActivity a = details(200, "Rumah Kaca");
        waitForText(a, "＋  Ikuti");
        click(a, "＋  My List");
        waitForText(a, "✓  My List");
        click(a, "＋  Ikuti");
        waitForText(a, "✓  Mengikuti");
        waitForText(details(200, "Rumah Kaca"), "✓  Mengikuti");
        assertNull(view(details(101, "Jejak Senja"), "＋  Ikuti"));
        waitForText(open(AccountActivity.class), "♧  Following   (1)");
        waitForText(open(PersonalActivity.class, new Intent(a, PersonalActivity.class).putExtra("kind", "my_list")), "Rumah Kaca");
        click(a, "✓  My List");
        waitForText(a, "＋  My List");
    }
}
