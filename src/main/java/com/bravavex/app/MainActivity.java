/*
 * Builds the home screen in code: the app name centred above, and a bottom bar of five entries,
 * each holding an icon, a label and a taxonomy key. A non-empty taxonomy opens TaxonomyActivity
 * with that key and the label as its title. An empty one opens SearchActivity for "Cari" and
 * AccountActivity for any other label.
 */
package com.bravavex.app;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MainActivity extends Activity {
    @Override protected void onCreate(Bundle state) {
        super.onCreate(state);
        applyFullscreen();
        LinearLayout root = new LinearLayout(this); root.setOrientation(LinearLayout.VERTICAL); root.setBackgroundColor(0xFF08080B);
        TextView brand = Ui.text(this, getString(R.string.app_name), 34, 0xFFE50914, true); brand.setGravity(Gravity.CENTER);
        // Height 0 with weight 1 lets the name take all the space above the 68 dp bar.
        root.addView(brand, new LinearLayout.LayoutParams(MATCH_PARENT, 0, 1));
        LinearLayout nav = new LinearLayout(this); nav.setBackgroundResource(R.drawable.premium_bottom_nav);
        String[][] items = {{"⌕", "Cari", ""}, {"🏷", "Genre", "genre"}, {"🌐", "Negara", "ztcountry"}, {"📅", "Tahun", "year"}, {"👤", "Profil", ""}};
        for (String[] item : items) {
            TextView t = Ui.nav(this, item[0], item[1]);
            // Each lambda captures its own row, so every entry opens with its own label and key.
            t.setOnClickListener(v -> open(item[1], item[2]));
            nav.addView(t, new LinearLayout.LayoutParams(0, Ui.dp(this, 64), 1));
        }
        root.addView(nav, new LinearLayout.LayoutParams(MATCH_PARENT, Ui.dp(this, 68)));
        setContentView(root);
    }

    private void open(String label, String taxonomy) {
        // For example, "Negara" opens TaxonomyActivity with "ztcountry". "Profil" has an empty key
        // and is not "Cari", so it opens AccountActivity; renaming the "Cari" label would change
        // where it goes.
        if (!taxonomy.isEmpty()) startActivity(new Intent(this, TaxonomyActivity.class).putExtra("taxonomy", taxonomy).putExtra("title", label));
        else startActivity(new Intent(this, label.equals("Cari") ? SearchActivity.class : AccountActivity.class));
    }

    private void applyFullscreen(){
        getWindow().setStatusBarColor(Color.BLACK); getWindow().setNavigationBarColor(Color.BLACK);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_FULLSCREEN);
    }
    @Override public void onWindowFocusChanged(boolean focus){ super.onWindowFocusChanged(focus); if(focus)applyFullscreen(); }
}
