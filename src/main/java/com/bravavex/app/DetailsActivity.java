/*
 * Shows the detail screen for one media item, fetched by the "id" intent extra, and can play it
 * inline in a WebView laid over the cover image. load fetches the item on a single background
 * thread and fills in a missing next-episode link from the parent's episode list. show then
 * rebuilds the whole view tree on the UI thread. The play button and the server buttons call
 * openInlinePlayer, which picks a URL with resolvePlayableUrl, limits main-frame navigation to
 * permitted hosts, and starts a timer that polls the page's video element to save watch progress.
 * closeInlinePlayer is the teardown path used before every new inline load, on back, on the
 * next-episode button and in onDestroy; episode badges and the fullscreen button open other
 * activities instead.
 */
package com.bravavex.app;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class DetailsActivity extends Activity {
    /**
     * One worker thread, so detail fetches run one at a time in submission order, and a retry
     * queues behind any fetch still running; onDestroy shuts it down.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private LinearLayout content;
    /**
     * Created in show, so it stays null until the first item is displayed; openInlinePlayer falls
     * back to the full PlayerActivity while it is null.
     */
    private FrameLayout detailPlayerHost;
    /**
     * Non-null only while an inline session is open; closeInlinePlayer destroys it and sets it
     * back to null.
     */
    private WebView detailPlayerWeb;
    /**
     * closeInlinePlayer reads this to know which media id to save progress under.
     */
    private MediaItem currentMedia;
    private PlayerSource currentPlayer;
    /**
     * Bound to the main looper so progress ticks run on the UI thread, where the WebView must be
     * used; removeCallbacksAndMessages(null) cancels every pending tick.
     */
    private final Handler watchHandler = new Handler(Looper.getMainLooper());
    /**
     * Value of elapsedRealtime in ms when the inline session began; 0 means no session, which lets
     * closeInlinePlayer save progress once and then skip later calls.
     */
    private long inlineStartedAt = 0;
    /**
     * Last known playback position in seconds, first loaded from WatchProgress and then updated
     * from the page's video element.
     */
    private long inlineLastSec = 0;
    private long inlineLastDur = 0;
    /**
     * Becomes true once the page reports a position above zero, so the resume seek in the polling
     * script is tried only until playback is seen moving.
     */
    private boolean inlineResumed = false;

    /**
     * Builds an empty vertical container inside a ScrollView; load fills it, and the error view or
     * show replaces its children each time.
     */
    @Override protected void onCreate(Bundle b) {
        super.onCreate(b);
        applyFullscreen();
        ScrollView scroll = new ScrollView(this);
        content = new LinearLayout(this); content.setOrientation(LinearLayout.VERTICAL); content.setBackgroundColor(0xFF08080B); scroll.addView(content, new FrameLayout.LayoutParams(MATCH_PARENT,WRAP_CONTENT)); setContentView(scroll);
        // A missing id extra yields 0, which is passed to load unchanged.
        load(getIntent().getIntExtra("id", 0));
    }
    /**
     * Fetches on the executor and switches back with runOnUiThread, because views may only be
     * changed on the UI thread; any exception from either API call replaces the content with an
     * error message and a retry button.
     */
    private void load(int id) {
        executor.execute(() -> {
            // The fallback lookup runs here on the worker, before show, so its extra network call
            // never blocks the UI and the item already carries nextEpisodeId when the buttons are
            // built.
            try { MediaItem item = ApiClient.detail(id); resolveNextEpisodeFallback(item); runOnUiThread(() -> show(item)); }
            catch (Exception e) { runOnUiThread(() -> {
                content.removeAllViews();
                LinearLayout err = new LinearLayout(this); err.setOrientation(LinearLayout.VERTICAL); err.setGravity(Gravity.CENTER); err.setPadding(Ui.dp(this,24), Ui.dp(this,80), Ui.dp(this,24), Ui.dp(this,24));
                TextView t = Ui.text(this, "Konten tidak dapat dimuat.", 17, 0xFFFFFFFF, true); t.setGravity(Gravity.CENTER); err.addView(t, new LinearLayout.LayoutParams(MATCH_PARENT,WRAP_CONTENT));
                // Retry clears the error view first and calls load with the same id, so repeated
                // failures never stack error views.
                Button retry = Ui.redButton(this, "COBA LAGI"); LinearLayout.LayoutParams rp=new LinearLayout.LayoutParams(MATCH_PARENT,Ui.dp(this,50)); rp.setMargins(0,Ui.dp(this,18),0,0); err.addView(retry, rp); retry.setOnClickListener(v->{content.removeAllViews(); load(id);});
                content.addView(err, new LinearLayout.LayoutParams(MATCH_PARENT,WRAP_CONTENT));
            }); }
        });
    }

    /**
     * Acts only on episodes that have no next id but do have a positive parent contentId. It
     * fetches the parent, finds this episode by id or by matching season and episode text, and
     * copies the following entry's id and title. Example: the parent lists ids 10, 11, 12 and the
     * item is 11, so current = 1 and nextEpisodeId becomes 12. When the item is last or not found,
     * nothing changes, and every failure is swallowed so the detail still shows.
     */
    private void resolveNextEpisodeFallback(MediaItem item) {
        if (item == null || !"episode".equals(item.type) || item.nextEpisodeId != 0 || item.contentId <= 0) return;
        try {
            MediaItem parent = ApiClient.detail(item.contentId);
            if (parent == null || parent.episodes == null || parent.episodes.isEmpty()) return;
            int current = -1;
            for (int i = 0; i < parent.episodes.size(); i++) {
                MediaItem ep = parent.episodes.get(i);
                if (ep == null) continue;
                // The first match wins, so with duplicate entries the earliest index is used.
                if (ep.id == item.id || sameEpisodeNumber(ep, item)) { current = i; break; }
            }
            if (current >= 0 && current + 1 < parent.episodes.size()) {
                MediaItem next = parent.episodes.get(current + 1);
                // An id of 0 is skipped, because show treats nextEpisodeId 0 as having no next
                // episode.
                if (next != null && next.id != 0) {
                    item.nextEpisodeId = next.id;
                    item.nextEpisodeTitle = next.title == null ? "" : next.title;
                }
            }
        } catch (Exception ignored) {}
    }

    /**
     * Compares trimmed strings and needs both season and episode of a to be non-empty, so two
     * items with blank numbers never match; " 1 " matches "1", but "01" does not match "1".
     */
    private boolean sameEpisodeNumber(MediaItem a, MediaItem b) {
        if (a == null || b == null) return false;
        String as = a.season == null ? "" : a.season.trim();
        String ae = a.episode == null ? "" : a.episode.trim();
        String bs = b.season == null ? "" : b.season.trim();
        String be = b.episode == null ? "" : b.episode.trim();
        return !as.isEmpty() && !ae.isEmpty() && as.equals(bs) && ae.equals(be);
    }
    /**
     * Rebuilds all content. A 300dp cover with a gradient shade and the hidden player host are
     * stacked in one frame, with the back arrow on top. Below them are the title, a metadata line,
     * play and server controls, next episode, share, account actions, report, synopsis and
     * episodes.
     */
    private void show(MediaItem item) {
        currentMedia = item;
        content.removeAllViews();
        // Uses the poster when the backdrop string is empty.
        FrameLayout hero = new FrameLayout(this); ImageView cover=new ImageView(this); cover.setScaleType(ImageView.ScaleType.CENTER_CROP); ImageLoader.load(item.backdrop.isEmpty()?item.poster:item.backdrop, cover); hero.addView(cover, new FrameLayout.LayoutParams(MATCH_PARENT,Ui.dp(this,300))); View shade=new View(this); shade.setBackground(new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,new int[]{0xFF08080B,0x55000000,0x11000000})); hero.addView(shade,new FrameLayout.LayoutParams(MATCH_PARENT,Ui.dp(this,300)));

        // Added after the shade and at the same height, so when made visible it covers the cover
        // image completely; it stays GONE until openInlinePlayer runs.
        detailPlayerHost=new FrameLayout(this); detailPlayerHost.setBackgroundColor(0xFF000000); detailPlayerHost.setVisibility(View.GONE); hero.addView(detailPlayerHost,new FrameLayout.LayoutParams(MATCH_PARENT,Ui.dp(this,300)));

        // The arrow closes a visible inline player first and only finishes the activity otherwise,
        // the same rule onBackPressed follows.
        TextView back=Ui.text(this,"‹",35,0xFFFFFFFF,false); back.setGravity(Gravity.CENTER); back.setOnClickListener(v->{ if(detailPlayerHost!=null&&detailPlayerHost.getVisibility()==View.VISIBLE) closeInlinePlayer(); else finish(); }); FrameLayout.LayoutParams bp=new FrameLayout.LayoutParams(Ui.dp(this,48),Ui.dp(this,48)); bp.setMargins(Ui.dp(this,6),Ui.dp(this,8),0,0); hero.addView(back,bp); content.addView(hero);
        LinearLayout body=new LinearLayout(this); body.setOrientation(LinearLayout.VERTICAL); body.setPadding(Ui.dp(this,16),Ui.dp(this,2),Ui.dp(this,16),Ui.dp(this,28));

        TextView title=Ui.text(this,item.title,29,0xFFFFFFFF,true); body.addView(title);
        // prettyType never returns an empty string, so every later part gets a separator. Example:
        // episode, season "1", episode "3", year "2020", rating "8.1" gives "Episode  •  S01  •
        // E03  •  2020  •  ★ 8.1".
        String meta = prettyType(item.type);
        if("episode".equals(item.type)) {
            if(item.season!=null&&!item.season.isEmpty()) meta += (meta.isEmpty()?"":"  •  ")+"S"+pad2(item.season);
            if(item.episode!=null&&!item.episode.isEmpty()) meta += (meta.isEmpty()?"":"  •  ")+"E"+pad2(item.episode);
        }
        if(item.year!=null&&!item.year.isEmpty()) meta += (meta.isEmpty()?"":"  •  ")+item.year;
        if(!item.rating.isEmpty()) meta += (meta.isEmpty()?"":"  •  ")+"★ "+item.rating;
        TextView details = Ui.text(this,meta,13,0xFFC3C3CC,true); details.setPadding(0,Ui.dp(this,6),0,Ui.dp(this,12)); body.addView(details);

        // The one-element array holds the selected source so the click lambdas can change it; the
        // play button always plays active[0], which starts as the first server.
        if(!item.players.isEmpty()) {
            final PlayerSource[] active={item.players.get(0)};
            Button play=Ui.redButton(this,"▶  Putar Sekarang"); play.setOnClickListener(v->openInlinePlayer(item,active[0])); body.addView(play,new LinearLayout.LayoutParams(MATCH_PARENT,Ui.dp(this,52)));
            TextView label=Ui.text(this,"Server Streaming  •  "+item.players.size()+" server",15,0xFFFFFFFF,true); label.setPadding(0,Ui.dp(this,13),0,Ui.dp(this,7)); body.addView(label);
            HorizontalScrollView scroll=new HorizontalScrollView(this); scroll.setHorizontalScrollBarEnabled(false); LinearLayout row=new LinearLayout(this); List<Button> buttons=new ArrayList<>(); int idx=0;
            for(PlayerSource source:item.players) {
                // idx counts from 1, so an unnamed third server is labelled "Server 3"; the
                // quality, when present, is appended after a bullet.
                idx++; Button b=new Button(this); String name=(source.name==null||source.name.trim().isEmpty())?"Server "+idx:source.name.trim(); if(source.quality!=null&&!source.quality.isEmpty()) name+=" • "+source.quality;
                b.setText(name); b.setAllCaps(false); b.setTextColor(0xFFFFFFFF); b.setTextSize(13); b.setMinHeight(0); b.setMinimumHeight(0); b.setBackgroundResource(idx==1?R.drawable.button_red:R.drawable.button_normal);
                // Selecting a server repaints every button as normal and then this one red,
                // relabels the play button with the server name, and starts inline playback at
                // once.
                b.setOnClickListener(v->{active[0]=source;for(Button other:buttons)other.setBackgroundResource(R.drawable.button_normal);b.setBackgroundResource(R.drawable.button_red);play.setText("▶  Putar • "+(source.name==null||source.name.trim().isEmpty()?"Server":source.name.trim()));openInlinePlayer(item,source);});
                LinearLayout.LayoutParams p=new LinearLayout.LayoutParams(Ui.dp(this,132),Ui.dp(this,42));p.setMargins(0,0,Ui.dp(this,8),0);row.addView(b,p);buttons.add(b);
            }
            scroll.addView(row); body.addView(scroll,new LinearLayout.LayoutParams(MATCH_PARENT,Ui.dp(this,47)));
        } else if(!item.playerUrl.isEmpty()) {
            Button play=Ui.redButton(this,"▶  Putar Sekarang"); play.setOnClickListener(v->openInlinePlayer(item,null)); body.addView(play,new LinearLayout.LayoutParams(MATCH_PARENT,Ui.dp(this,52)));
        }
        if("episode".equals(item.type) && item.nextEpisodeId != 0) {
            Button next=Ui.redButton(this,"Episode Berikutnya  ›");
            LinearLayout.LayoutParams np=new LinearLayout.LayoutParams(MATCH_PARENT,Ui.dp(this,48)); np.setMargins(0,Ui.dp(this,10),0,Ui.dp(this,10)); body.addView(next,np);
            // Closes the inline player so its progress is saved, then replaces this screen with
            // one for the next episode; finish keeps the back stack from growing per episode.
            next.setOnClickListener(v->{ closeInlinePlayer(); Intent i=new Intent(this,DetailsActivity.class); i.putExtra("id", item.nextEpisodeId); startActivity(i); finish(); });
        }

        LinearLayout actionRow=new LinearLayout(this); actionRow.setOrientation(LinearLayout.HORIZONTAL);
        Button share=new Button(this); share.setText("↗  Bagikan"); share.setTextColor(0xFFFFFFFF); share.setTextSize(13); share.setAllCaps(false); share.setBackgroundResource(R.drawable.button_normal); share.setOnClickListener(v->shareMovie(item));
        LinearLayout.LayoutParams ap=new LinearLayout.LayoutParams(0,Ui.dp(this,46),1); ap.setMargins(0,0,0,Ui.dp(this,10)); actionRow.addView(share,ap); body.addView(actionRow);

        // The account row appears only for a logged-in user on a non-episode item with a positive
        // id; the follow button is added only when the type is not "movie".
        if(item.id > 0 && !"episode".equals(item.type) && AccountSession.loggedIn(this)) {
            LinearLayout social=new LinearLayout(this); social.setOrientation(LinearLayout.HORIZONTAL);
            Button favorite=new Button(this); favorite.setText("＋  My List"); favorite.setTextColor(0xFFFFFFFF); favorite.setTextSize(13); favorite.setAllCaps(false); favorite.setBackgroundResource(R.drawable.button_normal); LinearLayout.LayoutParams fp=new LinearLayout.LayoutParams(0,Ui.dp(this,46),1); fp.setMargins(0,0,Ui.dp(this,5),Ui.dp(this,10)); social.addView(favorite,fp);
            // A holder array so the lambdas below can refer to a follow button that may never be
            // created.
            final Button[] followRef = new Button[1];
            if(!"movie".equals(item.type)) { Button follow=new Button(this); follow.setText("＋  Ikuti"); follow.setTextColor(0xFFFFFFFF); follow.setTextSize(13); follow.setAllCaps(false); follow.setBackgroundResource(R.drawable.button_normal); LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(0,Ui.dp(this,46),1); lp.setMargins(Ui.dp(this,5),0,0,Ui.dp(this,10)); social.addView(follow,lp); followRef[0]=follow; }
            body.addView(social);
            // Each toggle runs on its own thread and sets the label from the "favorite" flag in
            // the reply; on any error the label is left as it was.
            favorite.setOnClickListener(v->new Thread(()->{try{JSONObject r=ApiClient.toggleFavorite(item.id,AccountSession.token(this)); runOnUiThread(()->favorite.setText(r.optBoolean("favorite")?"✓  My List":"＋  My List"));}catch(Exception ignored){}}).start());
            if(followRef[0]!=null) followRef[0].setOnClickListener(v->new Thread(()->{try{JSONObject r=ApiClient.toggleFollowing(item.id,AccountSession.token(this)); runOnUiThread(()->followRef[0].setText(r.optBoolean("following")?"✓  Mengikuti":"＋  Ikuti"));}catch(Exception ignored){}}).start());
            // Loads the current favorite and following state once; until it returns, both buttons
            // keep their default "+" labels.
            new Thread(()->{try{JSONObject s=ApiClient.state(item.id,AccountSession.token(this)); runOnUiThread(()->{favorite.setText(s.optBoolean("favorite")?"✓  My List":"＋  My List"); if(followRef[0]!=null) followRef[0].setText(s.optBoolean("following")?"✓  Mengikuti":"＋  Ikuti");});}catch(Exception ignored){}}).start();
        }
        // The report button is added for every item, whatever its type or login state.
        Button report=new Button(this); report.setText("⚠  Laporkan Error"); report.setTextColor(0xFFFFFFFF); report.setTextSize(13); report.setAllCaps(false); report.setBackgroundResource(R.drawable.button_normal); report.setOnClickListener(v->reportMovieError(item)); LinearLayout.LayoutParams rp2=new LinearLayout.LayoutParams(MATCH_PARENT,Ui.dp(this,46)); rp2.setMargins(0,0,0,Ui.dp(this,12)); body.addView(report,rp2);
        // The synopsis header and text are added only when the overview is non-empty.
        if(!item.overview.isEmpty()) { body.addView(Ui.sectionHeader(this,"Tentang "+prettyType(item.type),"Sinopsis & informasi konten")); TextView overview=Ui.text(this,item.overview,14,0xFFDEDEE4,false); overview.setLineSpacing(Ui.dp(this,3),1); body.addView(overview); }
        if(!item.episodes.isEmpty()) addEpisodesSection(body,item);
        content.addView(body);
    }

    /**
     * Groups episodes by the label from episodeSeason in a LinkedHashMap, so seasons appear in the
     * order first seen. It adds one button per season above a four-column grid and renders the
     * first season's episodes. A season click recolors the buttons and re-renders the grid.
     */
    private void addEpisodesSection(LinearLayout body, MediaItem item) {
        body.addView(Ui.sectionHeader(this,"Episode","Pilih season dan episode yang ingin ditonton"));
        LinkedHashMap<String,List<MediaItem>> groups=new LinkedHashMap<>();
        for(MediaItem ep:item.episodes) {
            String season=episodeSeason(ep);
            if(!groups.containsKey(season)) groups.put(season,new ArrayList<>());
            groups.get(season).add(ep);
        }
        HorizontalScrollView seasonScroll=new HorizontalScrollView(this); seasonScroll.setHorizontalScrollBarEnabled(false);
        LinearLayout seasonRow=new LinearLayout(this); seasonRow.setOrientation(LinearLayout.HORIZONTAL); seasonRow.setPadding(0,0,Ui.dp(this,4),Ui.dp(this,8));
        seasonScroll.addView(seasonRow); body.addView(seasonScroll,new LinearLayout.LayoutParams(MATCH_PARENT,Ui.dp(this,54)));
        GridLayout grid=new GridLayout(this); grid.setColumnCount(4); grid.setAlignmentMode(GridLayout.ALIGN_BOUNDS); grid.setUseDefaultMargins(false); body.addView(grid,new LinearLayout.LayoutParams(MATCH_PARENT,WRAP_CONTENT));
        // The caller only calls this with a non-empty episode list, so groups has at least one key
        // and the first one starts selected.
        final String[] selected={groups.keySet().iterator().next()}; final List<Button> buttons=new ArrayList<>();
        for(Map.Entry<String,List<MediaItem>> entry:groups.entrySet()) {
            String season=entry.getKey(); Button b=new Button(this); b.setText(season); b.setTextColor(0xFFFFFFFF); b.setTextSize(13); b.setAllCaps(false); b.setMinHeight(0); b.setMinimumHeight(0); b.setPadding(Ui.dp(this,14),0,Ui.dp(this,14),0); b.setBackgroundResource(season.equals(selected[0])?R.drawable.button_red:R.drawable.premium_pill); LinearLayout.LayoutParams p=new LinearLayout.LayoutParams(WRAP_CONTENT,Ui.dp(this,42)); p.setMargins(0,0,Ui.dp(this,8),0); seasonRow.addView(b,p); buttons.add(b);
            // buttons was filled while iterating the same key set, so counting i through keySet
            // pairs each key with its own button.
            b.setOnClickListener(v->{selected[0]=season; int i=0; for(String key:groups.keySet()) buttons.get(i++).setBackgroundResource(key.equals(season)?R.drawable.button_red:R.drawable.premium_pill); renderEpisodeGrid(grid,groups.get(season));});
        }
        renderEpisodeGrid(grid,groups.get(selected[0]));
    }
    /**
     * Strips non-digits and zero-pads to two places: "3" gives "03", "S2" gives "02", "12" stays
     * "12"; when no digits remain the parse fails and the original text is returned.
     */
    private String pad2(String value) { try { return String.format(Locale.US,"%02d",Integer.parseInt(value.replaceAll("[^0-9]",""))); } catch(Exception ignored) { return value==null?"":value; } }
    /**
     * Known type codes get fixed labels; any other value is shown with underscores turned into
     * spaces, and null or empty gives the generic label.
     */
    private String prettyType(String value) { if(value==null||value.isEmpty()) return "Konten"; if("movie".equals(value)) return "Film"; if("series".equals(value)) return "Serial"; if("anime".equals(value)) return "Anime"; if("short_drama".equals(value)) return "Short Drama"; if("episode".equals(value)) return "Episode"; return value.replace("_"," "); }

    /**
     * Prefers the digits of the season field, so "02" gives "Season 2". Otherwise it searches the
     * title for "S" or "Season" followed by a number, with leading zeros dropped, so "S03E05"
     * gives "Season 3". With neither, the episode goes under "Season 1".
     */
    private String episodeSeason(MediaItem item) {
        String season = item.season == null ? "" : item.season.trim();
        if (!season.isEmpty()) {
            try { return "Season " + Integer.parseInt(season.replaceAll("[^0-9]", "")); } catch (Exception ignored) {}
        }
        Matcher m = Pattern.compile("(?i)S(?:eason)?\\s*0*(\\d+)").matcher(item.title == null ? "" : item.title);
        if (m.find()) return "Season " + m.group(1);
        return "Season 1";
    }

    /**
     * Takes the first run of digits in the episode field, parsed so "E07" gives "7". Otherwise it
     * looks for "E" or "Episode" plus a number in the title, and as a last resort uses the
     * caller's running position.
     */
    private String episodeNumber(MediaItem item, int fallback) {
        String ep = item.episode == null ? "" : item.episode.trim();
        if (!ep.isEmpty()) {
            Matcher m = Pattern.compile("(\\d+)").matcher(ep);
            if (m.find()) return String.valueOf(Integer.parseInt(m.group(1)));
        }
        Matcher m = Pattern.compile("(?i)E(?:pisode)?\\s*0*(\\d+)").matcher(item.title == null ? "" : item.title);
        if (m.find()) return String.valueOf(Integer.parseInt(m.group(1)));
        return String.valueOf(fallback);
    }

    /**
     * Clears the grid and adds one badge per episode; fallback counts from 1 within this season,
     * so an episode with no number in its field or title shows its position in the list.
     */
    private void renderEpisodeGrid(GridLayout grid, List<MediaItem> items) {
        grid.removeAllViews();
        if (items == null) return;
        int fallback = 1;
        for (MediaItem ep : items) {
            Button b = new Button(this);
            b.setText(episodeNumber(ep, fallback++));
            b.setTextColor(0xFFFFFFFF);
            b.setTextSize(15);
            b.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
            b.setAllCaps(false);
            b.setMinHeight(0);
            b.setMinimumHeight(0);
            b.setMinWidth(0);
            b.setMinimumWidth(0);
            b.setPadding(0, 0, 0, 0);
            b.setBackgroundResource(R.drawable.episode_badge);
            // The badge shows only a number, so the full title is set as its accessibility
            // description.
            b.setContentDescription(ep.title);
            GridLayout.LayoutParams gp = new GridLayout.LayoutParams();
            gp.width = 0;
            gp.height = Ui.dp(this, 54);
            // Width 0 with column weight 1 makes the grid share the row width equally among its
            // four columns.
            gp.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
            gp.setMargins(Ui.dp(this, 3), Ui.dp(this, 4), Ui.dp(this, 3), Ui.dp(this, 4));
            grid.addView(b, gp);
            // Opens a new detail screen for the episode and, unlike the next-episode button, keeps
            // this one on the back stack.
            b.setOnClickListener(v -> {
                Intent i = new Intent(this, DetailsActivity.class);
                i.putExtra("id", ep.id);
                startActivity(i);
            });
        }
    }

    /**
     * Builds a prefilled WhatsApp message about the item and opens it with ACTION_VIEW. The line
     * breaks are written as literal %0A, and each value goes through Uri.encode, so the text is
     * already URL-encoded when appended. A missing link or year is replaced by placeholder text.
     */
    private void reportMovieError(MediaItem item) {
        String pageUrl = item.pageUrl == null || item.pageUrl.isEmpty() ? "Tidak tersedia" : item.pageUrl;
        String year = item.year == null || item.year.isEmpty() ? "-" : item.year;
        String message = "Halo Admin STREAMAPP,%0A%0ASaya ingin melaporkan film/serial yang error:%0A%0AJudul: "
                + Uri.encode(item.title) + "%0ATahun: " + Uri.encode(year) + "%0ALink: " + Uri.encode(pageUrl)
                + "%0A%0AMasalah:%0A[Tuliskan masalah di sini]%0A%0APerangkat: "
                + Uri.encode(Build.MANUFACTURER + " " + Build.MODEL);
        String url = "https://wa.me/6280000000000?text=" + message;
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            Toast.makeText(this, "WhatsApp tidak dapat dibuka.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shares a plain-text message through the system chooser; a missing page link falls back to a
     * fixed site address, and the year is added in parentheses only when present.
     */
    private void shareMovie(MediaItem item) {
        String pageUrl = item.pageUrl == null || item.pageUrl.isEmpty() ? "https://www.streamapp.example/" : item.pageUrl;
        String text = "Tonton \"" + item.title + "\" di STREAMAPP"
                + (item.year == null || item.year.isEmpty() ? "" : " (" + item.year + ")")
                + "\n" + pageUrl
                + "\n\nDownload aplikasi STREAMAPP: https://streamapp.example/license/buy.php";
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, item.title + " - STREAMAPP");
        share.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(share, "Bagikan Film"));
    }

    /**
     * Records the item as last watched, updates presence, and logs a watch on a background thread
     * when logged in. If show has not built the host yet, it opens PlayerActivity instead;
     * otherwise it tears down any running session and builds a fresh WebView in the host.
     */
    private void openInlinePlayer(MediaItem item, PlayerSource source) {
        LastWatchedStore.remember(this, item);
        OnlinePresence.update("Menonton", item == null ? "Player" : item.title);
        currentMedia=item;
        currentPlayer=source;
        if(AccountSession.loggedIn(this)) new Thread(()->{try{ApiClient.recordWatch(item.id,AccountSession.token(this));}catch(Exception ignored){}}).start();
        if(detailPlayerHost==null) { openPlayer(item,source); return; }
        // closeInlinePlayer sets the host to GONE and saves the previous session, so it must run
        // before the host is shown again.
        closeInlinePlayer(); detailPlayerHost.setVisibility(View.VISIBLE);
        detailPlayerWeb=new WebView(this);
        detailPlayerWeb.setBackgroundColor(0xFF000000);
        WebSettings s=detailPlayerWeb.getSettings();
        s.setJavaScriptEnabled(true);
        s.setDomStorageEnabled(true);
        s.setDatabaseEnabled(true);
        s.setMediaPlaybackRequiresUserGesture(false);
        s.setSupportMultipleWindows(false);
        s.setJavaScriptCanOpenWindowsAutomatically(false);
        s.setUseWideViewPort(true);
        s.setLoadWithOverviewMode(true);
        // A fixed mobile browser user agent is sent instead of the WebView's default.
        s.setUserAgentString("Mozilla/5.0 (Linux; Android 13; Mobile) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/131.0.0.0 Mobile Safari/537.36");
        s.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        CookieManager cookies = CookieManager.getInstance();
        cookies.setAcceptCookie(true);
        cookies.setAcceptThirdPartyCookies(detailPlayerWeb, true);
        // Candidates are tried in order: the source's playUrl, then its source field, then the
        // item's playerUrl; a null source contributes empty strings.
        String playUrl = resolvePlayableUrl(source == null ? "" : source.playUrl, source == null ? "" : source.source, item.playerUrl);
        // When no candidate is usable, the host is hidden again; inlineStartedAt is already 0 from
        // the earlier close, so nothing is saved for this failed attempt.
        if (playUrl.isEmpty()) {
            Toast.makeText(this, "Link player tidak valid / masih menuju halaman utama host", Toast.LENGTH_LONG).show();
            closeInlinePlayer();
            return;
        }
        // Taken from the resolved URL, so the active player's own host and its subdomains pass the
        // navigation filter.
        String allowedHost = playerHost(playUrl);
        detailPlayerWeb.setWebViewClient(new WebViewClient(){
            // Hanya izinkan navigasi ke host aplikasi, host player aktif, dan host player yang dikenal.
            private boolean blockMain(String rawUrl){
                try{
                    String host=playerHost(rawUrl);
                    if(host.isEmpty()) return true;
                    if(host.equals("streamapp.example") || host.endsWith(".streamapp.example")) return false;
                    if(!allowedHost.isEmpty() && (host.equals(allowedHost) || host.endsWith("."+allowedHost))) return false;
                    String[] players={"abyssplayer.com","abyss.to","hydrax.net","vidhide.com","vidhidepro.com","videonode.com","putarin.com"};
                    for(String p:players) if(host.equals(p)||host.endsWith("."+p)) return false;
                    return true;
                }catch(Exception e){ return true; }
            }
            // Older overload, kept for API levels that call it; a blocked URL shows a toast and
            // returns true to cancel the navigation.
            @Override public boolean shouldOverrideUrlLoading(WebView view,String url){ if(blockMain(url)){ Toast.makeText(DetailsActivity.this,"🛡️ Perlindungan STREAMAPP aktif",Toast.LENGTH_SHORT).show(); return true;} return false; }
            // Only main-frame navigations are checked, so iframes and subresources inside the page
            // load without filtering.
            @Override public boolean shouldOverrideUrlLoading(WebView view,WebResourceRequest request){ if(request.isForMainFrame()&&blockMain(request.getUrl().toString())){ Toast.makeText(DetailsActivity.this,"🛡️ Perlindungan STREAMAPP aktif",Toast.LENGTH_SHORT).show(); return true;} return false; }
        });
        // Returning false from onCreateWindow means no pop-up window is created; the toast only
        // tells the user that one was stopped.
        detailPlayerWeb.setWebChromeClient(new WebChromeClient(){ @Override public boolean onCreateWindow(WebView view,boolean dialog,boolean user,Message result){ Toast.makeText(DetailsActivity.this,"🛡️ Perlindungan STREAMAPP aktif",Toast.LENGTH_SHORT).show(); return false; } });
        detailPlayerHost.addView(detailPlayerWeb, new FrameLayout.LayoutParams(MATCH_PARENT,MATCH_PARENT));
        // The fullscreen button at the top right launches PlayerActivity with the same item and
        // source, and the inline player keeps running underneath.
        TextView fullscreen=Ui.text(this,"⛶",27,0xFFFFFFFF,true); fullscreen.setGravity(Gravity.CENTER); fullscreen.setBackgroundColor(0x77000000); fullscreen.setOnClickListener(v->openFullscreenPlayer(item,source)); FrameLayout.LayoutParams fp=new FrameLayout.LayoutParams(Ui.dp(this,48),Ui.dp(this,48),Gravity.TOP|Gravity.RIGHT); fp.setMargins(0,Ui.dp(this,8),Ui.dp(this,8),0); detailPlayerHost.addView(fullscreen,fp);
        // Tracking starts before the page load; its first tick is delayed 5 s, so the page has
        // time to create a video element.
        startInlineProgressTracking(item);
        // Hosts matched by isAbyssUrl and sources matched by isTurboPlayer are loaded inside an
        // iframe wrapper page; any other URL is loaded directly with a Referer header.
        if(isAbyssUrl(playUrl)) {
            loadAbyssWrapped(detailPlayerWeb,playUrl);
        } else if(isTurboPlayer(source,playUrl)) {
            loadTurboWrapped(detailPlayerWeb,playUrl);
        } else {
            Map<String,String> headers=new HashMap<>();
            headers.put("Referer","https://www.streamapp.example/");
            detailPlayerWeb.loadUrl(playUrl,headers);
        }
        detailPlayerHost.requestFocus(); detailPlayerWeb.requestFocus();
    }

    /**
     * Cancels any earlier ticks, loads the stored position and duration for this id, and resets
     * the resume flag. It then schedules a tick after 5 s that repeats every 10 s and stops
     * rescheduling once the WebView is gone or the host is hidden.
     */
    private void startInlineProgressTracking(MediaItem item) {
        watchHandler.removeCallbacksAndMessages(null);
        inlineStartedAt=SystemClock.elapsedRealtime();
        inlineLastSec=WatchProgress.seconds(this,item.id);
        inlineLastDur=WatchProgress.duration(this,item.id);
        inlineResumed=false;
        // A toast announcing the resume point appears only when at least 15 s were saved.
        if(inlineLastSec>=15) Toast.makeText(this,"Lanjut dari "+WatchProgress.clock(inlineLastSec),Toast.LENGTH_SHORT).show();
        Runnable tick=new Runnable(){@Override public void run(){
            if(detailPlayerWeb==null||detailPlayerHost==null||detailPlayerHost.getVisibility()!=View.VISIBLE) return;
            try{
                // The script finds the first video element in the top document, returning an empty
                // string if there is none. While not yet resumed with more than 15 saved seconds,
                // it seeks a video still under 5 s to the saved time. It returns
                // "position|duration" in whole seconds, with 0 for a non-finite duration.
                detailPlayerWeb.evaluateJavascript("(function(){var v=document.querySelector('video');if(!v)return '';if("+(!inlineResumed&&inlineLastSec>15)+"&&v.currentTime<5){try{v.currentTime="+inlineLastSec+";}catch(e){}}return Math.floor(v.currentTime||0)+'|'+Math.floor(isFinite(v.duration)?v.duration:0);})()",value->{
                    // evaluateJavascript delivers a JSON-encoded string, so quotes are stripped
                    // before splitting: "\"125|3600\"" becomes 125 and 3600, which are saved. A
                    // positive position also marks the resume as done; an empty result yields one
                    // part and is ignored.
                    try{String clean=value==null?"":value.replace("\\\"","").replace("\"",""); String[] parts=clean.split("\\|"); if(parts.length>=2){long s=Long.parseLong(parts[0]),d=Long.parseLong(parts[1]); if(s>0){inlineLastSec=s; inlineResumed=true;} if(d>0)inlineLastDur=d; WatchProgress.save(DetailsActivity.this,item.id,inlineLastSec,inlineLastDur);}}catch(Exception ignored){}
                });
            }catch(Exception ignored){}
            // While no real position is known, the wall-clock seconds since start are saved with
            // duration 0 once more than 5 s have passed; 42 s after start, 42 is stored.
            if(inlineLastSec<=0){long elapsed=(SystemClock.elapsedRealtime()-inlineStartedAt)/1000L; if(elapsed>5)WatchProgress.save(DetailsActivity.this,item.id,elapsed,0L);}
            watchHandler.postDelayed(this,10000);
        }};
        watchHandler.postDelayed(tick,5000);
    }

    private void openNextEpisode(MediaItem item) {
        if(item.nextEpisodeId==0) return;
        closeInlinePlayer();
        Intent i=new Intent(this,DetailsActivity.class);
        i.putExtra("id",item.nextEpisodeId);
        startActivity(i);
        finish();
    }

    /**
     * Returns the first candidate that normalizes to an http(s) URL and is not an Abyss landing
     * page, or "" when none qualifies.
     */
    private String resolvePlayableUrl(String primary,String secondary,String fallback) {
        String[] candidates = {primary, secondary, fallback};
        for(String raw:candidates) {
            String normalized = normalizePlayerUrl(raw);
            if(normalized.isEmpty()) continue;
            if(isAbyssLandingUrl(normalized)) continue;
            return normalized;
        }
        return "";
    }

    private String normalizePlayerUrl(String raw) {
        if(raw==null) return "";
        raw = raw.trim();
        if(raw.isEmpty()) return "";
        Matcher m = Pattern.compile("(?i)<iframe[^>]+src\\s*=\\s*[\"']([^\"']+)[\"']").matcher(raw);
        if(m.find()) raw = m.group(1);
        raw = raw.replace("&amp;", "&").trim();
        if(raw.startsWith("//")) raw = "https:" + raw;
        if(!raw.startsWith("http://") && !raw.startsWith("https://")) return "";
        try {
            Uri u = Uri.parse(raw);
            String host = u.getHost() == null ? "" : u.getHost().toLowerCase(Locale.US);
            String path = u.getEncodedPath() == null ? "" : u.getEncodedPath();
            String query = u.getEncodedQuery();
            if((host.equals("play.abyssplayer.com") || host.equals("player.abyssplayer.com")) && path != null && path.length() > 1) {
                StringBuilder out = new StringBuilder("https://abyssplayer.com").append(path);
                if(query != null && !query.isEmpty()) out.append("?").append(query);
                return out.toString();
            }
        } catch(Exception ignored) {}
        return raw;
    }

    /**
     * True only for Abyss hosts whose path is empty or "/" and whose query is empty, meaning the
     * URL names the site itself rather than a video; resolvePlayableUrl skips such candidates.
     */
    private boolean isAbyssLandingUrl(String raw) {
        try {
            Uri u = Uri.parse(raw);
            String host = u.getHost() == null ? "" : u.getHost().toLowerCase(Locale.US);
            if(!(host.equals("abyssplayer.com") || host.endsWith(".abyssplayer.com") || host.equals("abyss.to") || host.endsWith(".abyss.to"))) return false;
            String path = u.getPath() == null ? "" : u.getPath().trim();
            String query = u.getQuery() == null ? "" : u.getQuery().trim();
            if((host.equals("play.abyssplayer.com") || host.equals("player.abyssplayer.com")) && path != null && path.length() > 1) return false;
            // Blokir halaman utama/landing Abyss.
            return (path.isEmpty() || path.equals("/")) && query.isEmpty();
        } catch(Exception e) { return false; }
    }

    /**
     * Case-insensitive substring checks: "turbo" anywhere in the source name, type or host, or
     * "/turbo" or "turbo." in the URL, selects the wrapper path.
     */
    private boolean isTurboPlayer(PlayerSource source,String playUrl) {
        String name = source == null || source.name == null ? "" : source.name.toLowerCase(Locale.US);
        String type = source == null || source.type == null ? "" : source.type.toLowerCase(Locale.US);
        String host = playerHost(playUrl);
        String url = playUrl == null ? "" : playUrl.toLowerCase(Locale.US);
        return name.contains("turbo") || type.contains("turbo") || host.contains("turbo") || url.contains("/turbo") || url.contains("turbo.");
    }

    /**
     * Puts the player URL in a full-size, borderless iframe inside a black page; the URL is
     * HTML-escaped because it is placed in a double-quoted attribute, and the page is given a
     * fixed https base URL as its origin.
     */
    private void loadTurboWrapped(WebView web,String url) {
        String wrapper = "<!doctype html><html><head><meta name='viewport' content='width=device-width,initial-scale=1,maximum-scale=1,user-scalable=no'><style>"
            + "html,body{margin:0;padding:0;width:100%;height:100%;background:#000;overflow:hidden}"
            + "iframe{border:0;width:100%;height:100%;display:block;background:#000}</style></head><body>"
            + "<iframe src=\"" + htmlEscape(url) + "\" allow=\"autoplay; fullscreen; picture-in-picture; encrypted-media\" allowfullscreen></iframe>"
            + "</body></html>";
        web.loadDataWithBaseURL("https://www.streamapp.example/", wrapper, "text/html", "UTF-8", null);
    }

    private boolean isAbyssUrl(String url) {
        String host = playerHost(url);
        return host.equals("abyssplayer.com") || host.endsWith(".abyssplayer.com") || host.equals("abyss.to") || host.endsWith(".abyss.to");
    }

    /**
     * The ampersand is replaced first, so the entities added by the later replacements are not
     * escaped a second time.
     */
    private String htmlEscape(String value) {
        if (value == null) return "";
        return value.replace("&", "&amp;")
                .replace("\"", "&quot;")
                .replace("<", "&lt;")
                .replace(">", "&gt;");
    }

    /**
     * Builds the same full-size iframe page with the same base URL as loadTurboWrapped, for URLs
     * matched by isAbyssUrl.
     */
    private void loadAbyssWrapped(WebView web,String url) {
        String wrapper = "<!doctype html><html><head><meta name='viewport' content='width=device-width,initial-scale=1,maximum-scale=1,user-scalable=no'><style>"
            + "html,body{margin:0;padding:0;width:100%;height:100%;background:#000;overflow:hidden}"
            + "iframe{border:0;width:100%;height:100%;display:block;background:#000}</style></head><body>"
            + "<iframe src=\"" + htmlEscape(url) + "\" allow=\"autoplay; fullscreen; picture-in-picture; encrypted-media\" allowfullscreen></iframe>"
            + "</body></html>";
        web.loadDataWithBaseURL("https://www.streamapp.example/", wrapper, "text/html", "UTF-8", null);
    }

    /**
     * Returns the lower-cased host, or "" for null, relative or unparseable input, so callers can
     * compare hosts without null checks.
     */
    private String playerHost(String url) {
        if(url == null) url = "";
        try { String h = Uri.parse(url).getHost(); return h == null ? "" : h.toLowerCase(Locale.US); } catch(Exception e){return "";}
    }
    /**
     * Cancels progress ticks and saves the last known position, or the elapsed seconds if none was
     * seen, then resets inlineStartedAt so the save happens once. It loads a blank page before
     * destroying the WebView so the page and its media stop, then empties and hides the host.
     * Calling it with nothing open only cancels ticks and hides the host.
     */
    private void closeInlinePlayer() {
        watchHandler.removeCallbacksAndMessages(null);
        if(currentMedia!=null&&inlineStartedAt>0){long elapsed=(SystemClock.elapsedRealtime()-inlineStartedAt)/1000L; WatchProgress.save(this,currentMedia.id,inlineLastSec>0?inlineLastSec:elapsed,inlineLastDur); inlineStartedAt=0;}
        if(detailPlayerWeb!=null){try{detailPlayerWeb.stopLoading();detailPlayerWeb.loadUrl("about:blank");detailPlayerWeb.destroy();}catch(Exception ignored){}; detailPlayerWeb=null;}
        if(detailPlayerHost!=null){detailPlayerHost.removeAllViews(); detailPlayerHost.setVisibility(View.GONE);} }


    /**
     * Passes the same extras as openPlayer plus start_fullscreen; it records last watched but logs
     * no watch event and leaves the inline player open.
     */
    private void openFullscreenPlayer(MediaItem item,PlayerSource source) {
        LastWatchedStore.remember(this,item);
        Intent i=new Intent(this,PlayerActivity.class);
        i.putExtra("title",item.title); i.putExtra("page_url",item.pageUrl); i.putExtra("media_id",item.id); i.putExtra("next_episode_id",item.nextEpisodeId); i.putExtra("next_episode_title",item.nextEpisodeTitle); i.putExtra("start_fullscreen",true);
        // Without a source, the item's own player URL is sent with type "iframe".
        if(source!=null){i.putExtra("player_type",source.type);i.putExtra("player_name",source.name);i.putExtra("player_url",source.playUrl);i.putExtra("player_source",source.source);i.putExtra("subtitle_url",source.subtitle);} else {i.putExtra("player_type","iframe");i.putExtra("player_url",item.playerUrl);}
        startActivity(i);
    }

    /**
     * The fallback used by openInlinePlayer when no inline host exists; it hands the item and the
     * chosen source, or the item's player URL as an iframe, to PlayerActivity.
     */
    private void openPlayer(MediaItem item, PlayerSource source) {
        LastWatchedStore.remember(this,item);
        if(AccountSession.loggedIn(this)) new Thread(()->{try{ApiClient.recordWatch(item.id,AccountSession.token(this));}catch(Exception ignored){}}).start();
        Intent i=new Intent(this,PlayerActivity.class); i.putExtra("title",item.title); i.putExtra("page_url",item.pageUrl); i.putExtra("media_id",item.id); i.putExtra("next_episode_id",item.nextEpisodeId); i.putExtra("next_episode_title",item.nextEpisodeTitle);
        if(source!=null){i.putExtra("player_type",source.type);i.putExtra("player_name",source.name);i.putExtra("player_url",source.playUrl);i.putExtra("player_source",source.source);i.putExtra("subtitle_url",source.subtitle);} else {i.putExtra("player_type","iframe"); i.putExtra("player_url",item.playerUrl);} startActivity(i);
    }
    /**
     * Back closes a visible inline player first and leaves the activity only when no player is
     * showing.
     */
    @Override public void onBackPressed(){if(detailPlayerHost!=null&&detailPlayerHost.getVisibility()==View.VISIBLE){closeInlinePlayer();return;}super.onBackPressed();}
    /**
     * Closing the player here saves progress and frees the WebView; shutdownNow then interrupts a
     * fetch still running on the executor.
     */
    @Override protected void onDestroy(){closeInlinePlayer();executor.shutdownNow();super.onDestroy();}
    /**
     * Black status and navigation bars with the status bar hidden and the layout kept stable.
     */
    private void applyFullscreen() {
        getWindow().setStatusBarColor(0xFF000000);
        getWindow().setNavigationBarColor(0xFF000000);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplied whenever focus returns, because the system can clear these flags, for example
        // after the status bar is pulled down.
        if (hasFocus) applyFullscreen();
    }
}
