/*
 * Builds a search screen entirely in code: a back arrow, a query field, a status line and a
 * three-column grid of result cards. Every text change calls search, which raises the shared
 * serial counter and either clears the grid for queries under two trimmed characters or runs
 * ApiClient.search on a single background thread. Results come back through runOnUiThread and are
 * dropped unless their token still equals serial, so only the newest query can fill the grid.
 * Tapping a card opens DetailsActivity with that item's id, and onDestroy shuts the executor down.
 */
package com.bravavex.app;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SearchActivity extends Activity {
    private EditText input;
    private TextView searchStatus;
    private GridView grid;
    private BaseAdapter adapter;
    /**
     * One worker thread, so searches run one at a time in the order typed; a backlog can build
     * while typing quickly, and the token check discards its stale results.
     */
    private final ExecutorService ex = Executors.newSingleThreadExecutor();
    /**
     * Backing list for the adapter; it is only changed on the UI thread (in search and inside
     * runOnUiThread), so the adapter never sees it mid-update.
     */
    private final List<MediaItem> items = new ArrayList<>();
    /**
     * Number of the most recent search call, read and written only on the UI thread.
     */
    private int serial = 0;

    /**
     * Fullscreen flags are applied before the content view is set, and again on every focus gain.
     */
    @Override protected void onCreate(Bundle b) { super.onCreate(b); applyFullscreen(); setContentView(build()); }

    private View build() {
        LinearLayout root = new LinearLayout(this); root.setOrientation(LinearLayout.VERTICAL); root.setPadding(Ui.dp(this,10), Ui.dp(this,14), Ui.dp(this,10), 0); root.setBackgroundColor(0xFF08080B);
        LinearLayout top = new LinearLayout(this); top.setGravity(Gravity.CENTER_VERTICAL);
        TextView back = Ui.text(this,"‹",34,Color.WHITE,false); back.setGravity(Gravity.CENTER); back.setOnClickListener(v -> finish());
        input = new EditText(this); input.setHint("Cari judul, film, atau serial..."); input.setHintTextColor(0xFF777781); input.setTextColor(Color.WHITE); input.setSingleLine(true); input.setGravity(Gravity.CENTER_VERTICAL); input.setTextSize(17); input.setBackgroundResource(R.drawable.input_bg); input.setPadding(Ui.dp(this,16), Ui.dp(this,2), Ui.dp(this,16), Ui.dp(this,2));
        top.addView(back, new LinearLayout.LayoutParams(Ui.dp(this,46), Ui.dp(this,58))); top.addView(input, new LinearLayout.LayoutParams(0, Ui.dp(this,58),1)); root.addView(top, new LinearLayout.LayoutParams(MATCH_PARENT, Ui.dp(this,62)));

        searchStatus = Ui.text(this, "Ketik minimal 2 huruf untuk mencari.", 11.5f, 0xFF8F8F99, false); searchStatus.setPadding(Ui.dp(this, 48), Ui.dp(this, 2), 0, Ui.dp(this, 5)); root.addView(searchStatus, new LinearLayout.LayoutParams(MATCH_PARENT, Ui.dp(this, 28)));

        grid = new GridView(this); grid.setNumColumns(3); grid.setHorizontalSpacing(Ui.dp(this,7)); grid.setVerticalSpacing(Ui.dp(this,9)); grid.setPadding(0,Ui.dp(this,10),0,Ui.dp(this,18)); grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        // getView ignores the recycled view c and builds a new card on every call; the item's id
        // doubles as the row id.
        adapter = new BaseAdapter(){ @Override public int getCount(){return items.size();} @Override public Object getItem(int p){return items.get(p);} @Override public long getItemId(int p){return items.get(p).id;} @Override public View getView(int p, View c, ViewGroup parent){ MediaItem it=items.get(p); LinearLayout card = Ui.mobileCard(SearchActivity.this,it,112,194); card.setOnClickListener(v->open(it.id)); return card; } };
        grid.setAdapter(adapter); root.addView(grid, new LinearLayout.LayoutParams(MATCH_PARENT,0,1));
        // Every edit, including deletions, starts a new search.
        input.addTextChangedListener(new TextWatcher(){ public void beforeTextChanged(CharSequence s,int start,int count,int after){} public void onTextChanged(CharSequence s,int start,int before,int count){ search(s.toString()); } public void afterTextChanged(Editable s){} });
        return root;
    }

    private void search(String q) {
        // The token is taken before the length check so that shortening the query also outdates
        // any request in flight: "a" gets 1, "ab" gets 2, deleting back to "a" gets 3, and late
        // results for "ab" then see serial 3 and are ignored.
        final int token = ++serial;
        // The threshold applies to trimmed text, so " a " counts as one character and only clears
        // the grid.
        if (q.trim().length() < 2) {
            items.clear();
            adapter.notifyDataSetChanged();
            searchStatus.setText("Ketik minimal 2 huruf untuk mencari.");
            searchStatus.setTextColor(0xFF8F8F99);
            return;
        }
        searchStatus.setText("Mencari ‘" + q.trim() + "’...");
        searchStatus.setTextColor(0xFFE50914);
        ex.execute(() -> {
            try {
                // The network call runs on the executor thread; any exception it throws lands in
                // the catch below.
                List<MediaItem> r = ApiClient.search(q.trim());
                // Views and the items list are touched only on the UI thread, so results are
                // handed back there.
                runOnUiThread(() -> {
                    // Ignore results of an outdated query
                    if (token != serial) return;
                    items.clear();
                    items.addAll(r);
                    adapter.notifyDataSetChanged();
                    // For example, five results give "5 hasil ditemukan"; an empty list shows the
                    // no-results message quoting the trimmed query.
                    searchStatus.setText(r.isEmpty() ? "Tidak ada hasil untuk ‘" + q.trim() + "’." : (r.size() + " hasil ditemukan"));
                    searchStatus.setTextColor(r.isEmpty() ? 0xFF9F9FAA : 0xFFE50914);
                });
            } catch (Exception e) {
                // On failure only the status line changes; the grid keeps whatever the last
                // successful search showed.
                runOnUiThread(() -> {
                    if (token != serial) return;
                    searchStatus.setText("Pencarian gagal. Periksa koneksi internet.");
                    searchStatus.setTextColor(0xFFFFC857);
                });
            }
        });
    }
    /**
     * The item id travels as the "id" extra; onDestroy uses shutdownNow, which interrupts a
     * running search and drops queued ones.
     */
    private void open(int id){ Intent i=new Intent(this,DetailsActivity.class); i.putExtra("id",id); startActivity(i);}    @Override protected void onDestroy(){ ex.shutdownNow(); super.onDestroy(); }

    /**
     * Paints both system bars black and hides the status bar while keeping the layout stable.
     */
    private void applyFullscreen() {
        getWindow().setStatusBarColor(Color.BLACK);
        getWindow().setNavigationBarColor(Color.BLACK);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
        );
    }

    /**
     * The system can clear the fullscreen flag while the window is away, so it is set again each
     * time focus returns.
     */
    @Override public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) applyFullscreen();
    }

}
