/*
 * Plays a video page inside a WebView that sits in a 235 dp strip at the top of the screen and can
 * grow to fill a landscape, immersive window. onCreate takes the first usable URL from the
 * launching intent and records its host as the allowed player host. It then loads that URL either
 * wrapped in a full-size iframe page or directly with a Referer header. A WebViewClient holds
 * main-frame navigation outside that host, the app's own domain and a fixed provider list, and a
 * WebChromeClient refuses popups and moves HTML5 fullscreen video into an overlay. After each page
 * load a repeating task reads the video position, seeks once to the saved one and stores progress
 * through WatchProgress, which onDestroy calls a final time.
 */
package com.bravavex.app;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PlayerActivity extends Activity {
    /**
     * custom and callback hold what onShowCustomView hands over; they are non-null only while page
     * video is in HTML5 fullscreen, and hideCustom clears them.
     */
    private WebView web; private FrameLayout full; private View custom; private WebChromeClient.CustomViewCallback callback;
    /**
     * playerFullscreen is true from enterPlayerFullscreen until applyMiniPlayerMode runs;
     * uiHandler posts to the main thread, so its tasks may touch views and the WebView.
     */
    private FrameLayout miniPlayerContainer; private FrameLayout miniPlayerFrame; private TextView fullscreenBtn; private boolean playerFullscreen=false; private final Handler uiHandler=new Handler(Looper.getMainLooper());
    /**
     * Fades the button out over 180 ms and then removes it from layout; it does nothing if
     * fullscreen was left before it runs.
     */
    private final Runnable hideFullscreenControl=()->{ if(playerFullscreen && fullscreenBtn!=null){ fullscreenBtn.animate().alpha(0f).setDuration(180).withEndAction(()->fullscreenBtn.setVisibility(View.GONE)).start(); } };
    /**
     * Lowercased host of the first loaded URL; it is empty only when no usable URL exists, and in
     * that case onCreate finishes before loading.
     */
    private String allowedPlayerHost="";
    /**
     * lastSec and lastDur are in seconds and start from the saved values for mediaId; resumed
     * turns true on the first poll reporting a position above zero, which ends the one-time seek
     * in progressTick.
     */
    private int mediaId=0; private long startedAt=0; private long lastSec=0; private long lastDur=0; private boolean resumed=false;

    /**
     * Each run reads the first video element's position through JavaScript and reschedules itself
     * 10 seconds later, until onDestroy removes it.
     */
    private final Runnable progressTick=new Runnable(){ public void run(){
        if(web==null) return;
        try{
            // The resume condition is computed in Java and inlined as a literal true or false.
            // With lastSec 120 and resumed false it becomes true&&v.currentTime<5, so the script
            // seeks to 120 only while the video is near its start. The script returns whole
            // seconds as current|duration, using a duration of 0 when it is not finite, or an
            // empty string when there is no video.
            String js="(function(){var v=document.querySelector('video');if(!v)return '';if("+(!resumed&&lastSec>15)+"&&v.currentTime<5){try{v.currentTime="+lastSec+";}catch(e){}}return Math.floor(v.currentTime||0)+'|'+Math.floor(isFinite(v.duration)?v.duration:0);})()";
            // evaluateJavascript hands back a JSON-quoted string, so the quotes are stripped
            // before splitting. For example, "125|3600" gives cur 125 and dur 3600, which sets
            // lastSec to 125 and saves. An empty result splits into one part and saves nothing,
            // and a zero position keeps the old lastSec.
            web.evaluateJavascript(js, v->{ try{ String s=v==null?"":v.replace("\\\"","").replace("\"",""); String[] p=s.split("\\|"); if(p.length>=2){ long cur=Long.parseLong(p[0]); long dur=Long.parseLong(p[1]); if(cur>0){ lastSec=cur; resumed=true; } if(dur>0)lastDur=dur; WatchProgress.save(PlayerActivity.this,mediaId,lastSec,lastDur);} }catch(Exception ignored){} });
        }catch(Exception ignored){}
        // The callback above runs later, so this check sees lastSec from earlier ticks. While no
        // real position is known, wall time since onCreate is saved instead once it passes 5
        // seconds, with a duration of 0.
        long elapsed=(SystemClock.elapsedRealtime()-startedAt)/1000L; if(lastSec<=0 && elapsed>5) WatchProgress.save(PlayerActivity.this,mediaId,elapsed,0);
        uiHandler.postDelayed(this,10000);
    }};

    @Override protected void onCreate(Bundle s){
        super.onCreate(s);
        // This runs before any view exists, so the miniPlayerFrame null check skips the resize;
        // only the bars and orientation are set.
        applyMiniPlayerMode();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        FrameLayout root=new FrameLayout(this); root.setBackgroundColor(0xFF000000);
        web=new WebView(this); root.addView(web,new FrameLayout.LayoutParams(MATCH_PARENT,MATCH_PARENT));
        // The overlay covers the WebView and stays hidden until onShowCustomView puts a video view
        // into it.
        full=new FrameLayout(this); full.setBackgroundColor(0xFF000000); full.setVisibility(View.GONE); root.addView(full,new FrameLayout.LayoutParams(MATCH_PARENT,MATCH_PARENT));

        miniPlayerContainer=new FrameLayout(this); miniPlayerContainer.setBackgroundColor(0xFF000000);
        // The nesting is miniPlayerContainer, then miniPlayerFrame, then root, so resizing
        // miniPlayerFrame alone switches between the strip and full screen.
        miniPlayerFrame=new FrameLayout(this); miniPlayerFrame.setBackgroundColor(0xFF000000); miniPlayerFrame.addView(root,new FrameLayout.LayoutParams(MATCH_PARENT,MATCH_PARENT));
        fullscreenBtn=new TextView(this); fullscreenBtn.setText("⛶"); fullscreenBtn.setTextColor(Color.WHITE); fullscreenBtn.setTextSize(28); fullscreenBtn.setGravity(Gravity.CENTER); fullscreenBtn.setBackgroundColor(0x66000000);
        // This is a 48 dp button, 8 dp from the top-right corner, drawn above root because it is
        // added after it.
        FrameLayout.LayoutParams fb=new FrameLayout.LayoutParams(Ui.dp(this,48),Ui.dp(this,48),Gravity.TOP|Gravity.RIGHT); fb.setMargins(0,Ui.dp(this,8),Ui.dp(this,8),0); miniPlayerFrame.addView(fullscreenBtn,fb);
        miniPlayerContainer.addView(miniPlayerFrame,new FrameLayout.LayoutParams(MATCH_PARENT,Ui.dp(this,235),Gravity.TOP));
        setContentView(miniPlayerContainer);
        fullscreenBtn.setOnClickListener(v->{ if(playerFullscreen) exitPlayerFullscreen(); else enterPlayerFullscreen(); });
        // Returning false leaves the touch to the WebView, so a tap in fullscreen both reaches the
        // page and brings the button back.
        web.setOnTouchListener((v,e)->{ if(playerFullscreen && e.getAction()==MotionEvent.ACTION_DOWN) showFullscreenControlTemporarily(); return false; });

        WebSettings ws=web.getSettings();
        ws.setJavaScriptEnabled(true); ws.setDomStorageEnabled(true); ws.setDatabaseEnabled(true); ws.setMediaPlaybackRequiresUserGesture(false);
        ws.setSupportMultipleWindows(false); ws.setJavaScriptCanOpenWindowsAutomatically(false);
        ws.setUseWideViewPort(true); ws.setLoadWithOverviewMode(true);
        ws.setUserAgentString("Mozilla/5.0 (Linux; Android 13; Mobile) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/131.0.0.0 Mobile Safari/537.36");
        ws.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        CookieManager cm=CookieManager.getInstance(); cm.setAcceptCookie(true); cm.setAcceptThirdPartyCookies(web,true);

        // An intent without media_id reads and later saves progress under id 0.
        final Intent in=getIntent(); mediaId=in.getIntExtra("media_id",0); startedAt=SystemClock.elapsedRealtime(); lastSec=WatchProgress.seconds(this,mediaId); lastDur=WatchProgress.duration(this,mediaId);
        String direct=orEmpty(in.getStringExtra("player_url")); String playerSource=orEmpty(in.getStringExtra("player_source")); String rawPage=orEmpty(in.getStringExtra("page_url")); String playerType=orEmpty(in.getStringExtra("player_type")); String playerName=orEmpty(in.getStringExtra("player_name"));
        final String first=resolvePlayableUrl(direct, playerSource, rawPage);
        allowedPlayerHost=hostOf(first);

        web.setWebViewClient(new WebViewClient(){
            // Returns true to hold a main-frame URL. A URL that has no host or fails to parse is
            // held, while allowed player hosts and the app's own domain with its subdomains pass.
            private boolean blockMain(String url){
                try{
                    String h=hostOf(url);
                    if(h.isEmpty()) return true;
                    if(isAllowedPlayerHost(h)) return false;
                    // Main frame hanya boleh di host player yang diizinkan atau domain aplikasi sendiri; selain itu ditahan.
                    if(h.equals("streamhub.example") || h.endsWith(".streamhub.example")) return false;
                    return true;
                }catch(Exception e){ return true; }
            }
            @Override public boolean shouldOverrideUrlLoading(WebView view,String url){ if(blockMain(url)){ Toast.makeText(PlayerActivity.this,"🛡️ Perlindungan STREAMHUB aktif",Toast.LENGTH_SHORT).show(); return true; } return false; }
            // Only requests for the main frame can be held by this overload.
            @Override public boolean shouldOverrideUrlLoading(WebView view,WebResourceRequest request){ if(request.isForMainFrame() && blockMain(request.getUrl().toString())){ Toast.makeText(PlayerActivity.this,"🛡️ Perlindungan STREAMHUB aktif",Toast.LENGTH_SHORT).show(); return true; } return false; }
            // This runs on every finished page. startProgressPolling drops any pending tick first,
            // so reloads do not stack polling loops. The resume toast appears once the saved
            // position reaches 15 seconds.
            @Override public void onPageFinished(WebView v,String u){ super.onPageFinished(v,u); if(lastSec>=15) Toast.makeText(PlayerActivity.this,"Lanjut dari "+WatchProgress.clock(lastSec),Toast.LENGTH_SHORT).show(); startProgressPolling(); }
        });

        web.setWebChromeClient(new WebChromeClient(){
            // Returning false tells WebView that no window was created, so the popup does not
            // open.
            @Override public boolean onCreateWindow(WebView view,boolean isDialog,boolean isUserGesture,Message resultMsg){
                // Proteksi ringan: popup/iklan provider tidak membuka tab baru.
                Toast.makeText(PlayerActivity.this,"🛡️ Perlindungan STREAMHUB aktif",Toast.LENGTH_SHORT).show(); return false;
            }
            // Fullscreen is entered first so the frame is already full size when the video view
            // enters the overlay and the WebView is hidden.
            @Override public void onShowCustomView(View view,CustomViewCallback cb){ custom=view; callback=cb; enterPlayerFullscreen(); full.addView(view,new FrameLayout.LayoutParams(MATCH_PARENT,MATCH_PARENT)); full.setVisibility(View.VISIBLE); web.setVisibility(View.GONE); }
            @Override public void onHideCustomView(){ hideCustom(); }
        });

        // When resolvePlayableUrl finds no candidate, the activity closes without loading
        // anything.
        if(first.isEmpty()){ Toast.makeText(this,"Link player tidak valid / masih menuju halaman utama host",Toast.LENGTH_LONG).show(); finish(); return; }

        // The isAbyssUrl test comes before the turbo test, so a URL matching both is loaded
        // through loadAbyssWrapped. Every other URL loads directly with the app's domain as
        // Referer.
        if(isAbyssUrl(first)) loadAbyssWrapped(web, first);
        else if(isTurboPlayer(playerName, playerType, first)) loadTurboWrapped(web, first);
        else { Map<String,String> h=new HashMap<>(); h.put("Referer","https://www.streamhub.example/"); web.loadUrl(first,h); }

        if(in.getBooleanExtra("start_fullscreen",false)){ web.postDelayed(this::enterPlayerFullscreen,250); }
    }

    /**
     * The first tick comes 4 seconds after a page finishes, and removing the callback first keeps
     * only one tick pending.
     */
    private void startProgressPolling(){ uiHandler.removeCallbacks(progressTick); uiHandler.postDelayed(progressTick,4000); }
    private String orEmpty(String s){ return s==null?"":s; }

    /**
     * Undoes onShowCustomView: it detaches the video view, shows the WebView, reports the hide
     * through the callback, and then leaves player fullscreen.
     */
    private void hideCustom(){ if(custom!=null){ full.removeView(custom); custom=null; } full.setVisibility(View.GONE); web.setVisibility(View.VISIBLE); if(callback!=null){ callback.onCustomViewHidden(); callback=null; } exitPlayerFullscreen(); }
    /**
     * Back steps out one level at a time: HTML5 fullscreen first, then player fullscreen, then
     * WebView history, and only after that it closes the activity.
     */
    @Override public void onBackPressed(){ if(custom!=null){ hideCustom(); return; } if(playerFullscreen){ exitPlayerFullscreen(); return; } if(web.canGoBack()) web.goBack(); else super.onBackPressed(); }
    /**
     * Saves a final position, falling back to elapsed seconds if no position was ever read. All
     * pending tasks are removed before the WebView is destroyed, so no tick or fade can run
     * against it.
     */
    @Override protected void onDestroy(){ long elapsed=(SystemClock.elapsedRealtime()-startedAt)/1000L; WatchProgress.save(this,mediaId,lastSec>0?lastSec:elapsed,lastDur); uiHandler.removeCallbacksAndMessages(null); if(web!=null){ web.stopLoading(); web.destroy(); } super.onDestroy(); }

        /**
         * The immersive sticky flags hide both system bars, and a swipe shows them only briefly
         * without ending the mode.
         */
        private void applyFullscreen(){ getWindow().setStatusBarColor(Color.BLACK); getWindow().setNavigationBarColor(Color.BLACK); getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_FULLSCREEN|View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY); }

    /**
     * Reapplies the current mode whenever the window regains focus, and an open custom view counts
     * as fullscreen.
     */
    @Override public void onWindowFocusChanged(boolean hasFocus){ super.onWindowFocusChanged(hasFocus); if(hasFocus){ if(playerFullscreen || custom!=null) applyFullscreen(); else applyMiniPlayerMode(); } }
    /**
     * Returns to the 235 dp strip with free orientation and visible bars; exitPlayerFullscreen
     * restores the button, not this method.
     */
    private void applyMiniPlayerMode(){
            playerFullscreen=false;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            getWindow().setStatusBarColor(Color.BLACK); getWindow().setNavigationBarColor(Color.BLACK);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            if(miniPlayerFrame!=null){ miniPlayerFrame.setLayoutParams(new FrameLayout.LayoutParams(MATCH_PARENT,Ui.dp(this,235),Gravity.TOP)); }
        }
    /**
     * Forces sensor landscape, hides the bars and stretches the frame over the window, then shows
     * the button and starts its hide timer.
     */
    private void enterPlayerFullscreen(){ playerFullscreen=true; setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE); applyFullscreen(); if(miniPlayerFrame!=null){ miniPlayerFrame.setLayoutParams(new FrameLayout.LayoutParams(MATCH_PARENT,MATCH_PARENT)); } showFullscreenControlTemporarily(); }

/**
 * The pending fade is cancelled first so that a queued hide cannot remove the button once it is
 * back in the strip.
 */
private void exitPlayerFullscreen(){ uiHandler.removeCallbacks(hideFullscreenControl); if(fullscreenBtn!=null){ fullscreenBtn.setVisibility(View.VISIBLE); fullscreenBtn.setAlpha(1f); } applyMiniPlayerMode(); }
    /**
     * Each call restarts the 2.6 second timer; outside fullscreen the button simply stays visible.
     */
    private void showFullscreenControlTemporarily(){ if(fullscreenBtn==null) return; fullscreenBtn.setVisibility(View.VISIBLE); fullscreenBtn.setAlpha(1f); uiHandler.removeCallbacks(hideFullscreenControl); if(playerFullscreen) uiHandler.postDelayed(hideFullscreenControl,2600); }
    /**
     * Tries the direct URL, then player_source, then page_url, and returns the first one that
     * normalizes to an http(s) URL and is not a bare landing page; it returns empty when none
     * qualify.
     */
    private String resolvePlayableUrl(String direct,String playerSource,String page){ String[] cands=new String[]{direct,playerSource,page}; for(String c:cands){ String x=normalizePlayerUrl(c); if(x.isEmpty()) continue; if(isAbyssLandingUrl(x)) continue; return x; } return ""; }

    private String normalizePlayerUrl(String raw){ if(raw==null) return ""; String s=raw.trim(); if(s.isEmpty()) return ""; Matcher m=Pattern.compile("(?i)<iframe[^>]+src\\s*=\\s*[\"']([^\"']+)[\"']").matcher(s); if(m.find()) s=m.group(1); s=s.replace("&amp;","&").trim(); if(s.startsWith("//")) s="https:"+s; if(!s.startsWith("http://")&&!s.startsWith("https://")) return ""; try{ Uri u=Uri.parse(s); String h=u.getHost()==null?"":u.getHost().toLowerCase(Locale.US); String p=u.getEncodedPath()==null?"":u.getEncodedPath(); String q=u.getEncodedQuery(); if((h.equals("play.abyssplayer.com")||h.equals("player.abyssplayer.com")) && p.length()>1){ StringBuilder re=new StringBuilder("https://abyssplayer.com").append(p); if(q!=null&&!q.isEmpty()) re.append("?").append(q); return re.toString(); } }catch(Exception ignored){} return s; }

    /**
     * True only for a host in this domain family whose path is empty or / and whose query is
     * empty, meaning there is nothing to play.
     */
    private boolean isAbyssLandingUrl(String url){ try{ Uri u=Uri.parse(url); String h=u.getHost()==null?"":u.getHost().toLowerCase(Locale.US); if(!(h.equals("abyssplayer.com")||h.endsWith(".abyssplayer.com")||h.equals("abyss.to")||h.endsWith(".abyss.to"))) return false; String path=u.getPath()==null?"":u.getPath().trim(); String q=u.getQuery()==null?"":u.getQuery().trim(); return (path.isEmpty()||path.equals("/")) && q.isEmpty(); }catch(Exception e){ return false; } }

    /**
     * A case-insensitive substring test, so a player named Turbo HD matches whatever its URL is.
     */
    private boolean isTurboPlayer(String name,String type,String url){
        String n=name==null?"":name.toLowerCase(Locale.US);
        String t=type==null?"":type.toLowerCase(Locale.US);
        String h=hostOf(url);
        String u=url==null?"":url.toLowerCase(Locale.US);
        return n.contains("turbo") || t.contains("turbo") || h.contains("turbo") || u.contains("/turbo") || u.contains("turbo.");
    }

    /**
     * The base URL gives the wrapper page the app's own domain as its origin; htmlEscape keeps the
     * URL inside the src attribute.
     */
    private void loadTurboWrapped(WebView view, String url){
        String html = "<!doctype html><html><head><meta name='viewport' content='width=device-width,initial-scale=1,maximum-scale=1,user-scalable=no'>" +
                "<style>html,body{margin:0;padding:0;width:100%;height:100%;background:#000;overflow:hidden}iframe{border:0;width:100%;height:100%;display:block;background:#000}</style></head>" +
                "<body><iframe src=\"" + htmlEscape(url) + "\" allow=\"autoplay; fullscreen; picture-in-picture; encrypted-media\" allowfullscreen></iframe></body></html>";
        view.loadDataWithBaseURL("https://www.streamhub.example/", html, "text/html", "UTF-8", null);
    }

        /**
         * Checks the same domain family as isAbyssLandingUrl, matching the exact domain or any
         * subdomain, with no path check.
         */
        private boolean isAbyssUrl(String url){ String h=hostOf(url); return h.equals("abyssplayer.com")||h.endsWith(".abyssplayer.com")||h.equals("abyss.to")||h.endsWith(".abyss.to"); }
    /**
     * The ampersand is replaced first so entities added later are not escaped twice: a&b"c becomes
     * a&amp;b&quot;c.
     */
    private String htmlEscape(String s){ return s==null?"":s.replace("&","&amp;").replace("\"","&quot;").replace("<","&lt;").replace(">","&gt;"); }
    /**
     * Builds the same wrapper page as loadTurboWrapped.
     */
    private void loadAbyssWrapped(WebView view,String url){
        String html = "<!doctype html><html><head><meta name='viewport' content='width=device-width,initial-scale=1,maximum-scale=1,user-scalable=no'>" +
                "<style>html,body{margin:0;padding:0;width:100%;height:100%;background:#000;overflow:hidden}iframe{border:0;width:100%;height:100%;display:block;background:#000}</style></head>" +
                "<body><iframe src=\"" + htmlEscape(url) + "\" allow=\"autoplay; fullscreen; picture-in-picture; encrypted-media\" allowfullscreen></iframe></body></html>";
        view.loadDataWithBaseURL("https://www.streamhub.example/",html,"text/html","UTF-8",null);
    }
    /**
     * Returns the lowercased host, or empty for null, hostless or unparseable input.
     */
    private String hostOf(String url){ try{ Uri u=Uri.parse(url==null?"":url); String h=u.getHost(); return h==null?"":h.toLowerCase(Locale.US); }catch(Exception e){ return ""; } }
    /**
     * A host passes when it equals the allowed host or ends with a dot plus it. With cdn.example
     * allowed, v.cdn.example passes but xcdn.example does not. The fixed provider list below is
     * matched the same way.
     */
    private boolean isAllowedPlayerHost(String h){
        if(h==null||h.isEmpty()) return false;
        String allow=allowedPlayerHost==null?"":allowedPlayerHost;
        if(!allow.isEmpty() && (h.equals(allow)||h.endsWith("."+allow))) return true;
        // Whitelist provider umum untuk redirect internal/subdomain player.
        String[] ok=new String[]{"abyssplayer.com","abyss.to","hydrax.net","vidhide.com","vidhidepro.com","videonode.com","putarin.com"};
        for(String o:ok) if(h.equals(o)||h.endsWith("."+o)) return true;
        return false;
    }
}
