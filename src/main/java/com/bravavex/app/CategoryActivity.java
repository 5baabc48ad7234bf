/*
 * Shows a header with a back arrow and the "title" extra, then a three-column scrolling grid of
 * cards for the items that fetch returns. Loading runs on one background thread owned by the
 * activity and posts its result back to the UI thread. A failure or an empty list puts an
 * empty-state message in the grid instead. Subclasses override only fetch, as PersonalActivity
 * does, and keep the layout and the card taps that open DetailsActivity with the item id.
 */
package com.bravavex.app;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The catalogue of one taxonomy term as a grid of cards; PersonalActivity shows a personal list in the same grid. */
public class CategoryActivity extends Activity {
    /**
     * Created in build; load's callbacks add to it, so it must exist before they run.
     */
    private GridLayout grid;
    /**
     * A single thread, so loads run one at a time in order; it is shut down in onDestroy.
     */
    private final ExecutorService ex = Executors.newSingleThreadExecutor();

    /**
     * build runs before load so that grid is set before any result is posted.
     */
    @Override protected void onCreate(Bundle b) { super.onCreate(b); applyFullscreen(); setContentView(build(orEmpty(getIntent().getStringExtra("title")))); load(); }

    /** The items that this screen lists. */
    protected List<MediaItem> fetch() throws Exception { return ApiClient.catalog(orEmpty(getIntent().getStringExtra("taxonomy")), orEmpty(getIntent().getStringExtra("term"))); }

    private View build(String title) {
        LinearLayout root = new LinearLayout(this); root.setOrientation(LinearLayout.VERTICAL); root.setBackgroundColor(0xFF08080B);
        LinearLayout header = new LinearLayout(this); header.setGravity(Gravity.CENTER_VERTICAL); header.setPadding(Ui.dp(this,12), Ui.dp(this,9), Ui.dp(this,12), Ui.dp(this,7));
        TextView back = Ui.text(this, "‹", 34, Color.WHITE, false); back.setGravity(Gravity.CENTER); back.setOnClickListener(v -> finish());
        header.addView(back, new LinearLayout.LayoutParams(Ui.dp(this,42), Ui.dp(this,52))); header.addView(Ui.text(this, title, 20, Color.WHITE, true), new LinearLayout.LayoutParams(0, Ui.dp(this,52), 1));
        root.addView(header);
        // Giving the ScrollView height 0 and weight 1 makes it fill all the space below the 52 dp
        // header.
        ScrollView sv = new ScrollView(this); grid = new GridLayout(this); grid.setColumnCount(3); grid.setPadding(Ui.dp(this,10), Ui.dp(this,8), Ui.dp(this,10), Ui.dp(this,20)); sv.addView(grid); root.addView(sv, new LinearLayout.LayoutParams(MATCH_PARENT, 0, 1));
        return root;
    }

    /**
     * Every exception from fetch, whether network or JSON, shows the same message. Both outcomes
     * go through runOnUiThread because views may only be changed there.
     */
    private void load() { ex.execute(() -> { try { List<MediaItem> r = fetch(); runOnUiThread(() -> show(r)); } catch (Exception e) { runOnUiThread(() -> grid.addView(Ui.emptyState(this, "Data tidak dapat dimuat."))); } }); }

    private void show(List<MediaItem> items) {
        if (items.isEmpty()) { grid.addView(Ui.emptyState(this, "Belum ada judul di sini.")); return; }
        // Card width is the screen width minus 20 dp of side padding and four 8 dp gaps, split
        // three ways; half is half a gap, used as the margin on each side of a card. For example,
        // with dp(20)=60 and dp(8)=24 on a 1080 px screen, w = (1080-60-96)/3 = 308 and half = 12.
        int w = (getResources().getDisplayMetrics().widthPixels - Ui.dp(this,20) - Ui.dp(this,8)*4) / 3, half = Ui.dp(this,8) / 2;
        for (MediaItem it : items) {
            LinearLayout card = Ui.mobileCard(this, it, 112, 194);
            // Each lambda captures its own loop item, so every card opens its own id.
            card.setOnClickListener(v -> { Intent i = new Intent(this, DetailsActivity.class); i.putExtra("id", it.id); startActivity(i); });
            GridLayout.LayoutParams p = new GridLayout.LayoutParams(); p.width = w; p.setMargins(half, half, half, half); grid.addView(card, p);
        }
    }

    private String orEmpty(String v) { return v == null ? "" : v; }
    /**
     * shutdownNow drops queued work and interrupts a running fetch when the screen closes.
     */
    @Override protected void onDestroy() { ex.shutdownNow(); super.onDestroy(); }

    private void applyFullscreen(){
        getWindow().setStatusBarColor(Color.BLACK); getWindow().setNavigationBarColor(Color.BLACK);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_FULLSCREEN);
    }
    /**
     * Fullscreen flags are reapplied each time the window regains focus.
     */
    @Override public void onWindowFocusChanged(boolean focus){ super.onWindowFocusChanged(focus); if(focus)applyFullscreen(); }
}
