/*
 * Shows the terms of one taxonomy, named by the "taxonomy" and "title" intent extras, as a
 * scrollable three-column grid of tappable cells. load fetches the terms from
 * ApiClient.taxonomyTerms on a single background thread and hands the "terms" array to show on the
 * UI thread. show turns each usable entry into a cell that opens CategoryActivity in "catalog"
 * mode, passing the taxonomy, the term value and a combined title. Load errors and empty results
 * both place a single message inside the same grid.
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

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaxonomyActivity extends Activity {
    /**
     * Both default to "" and are never null, because orEmpty replaces missing extras; the equals
     * checks and string joins in show rely on that.
     */
    private String taxonomy = "", title = "";
    private GridLayout grid;
    private final ExecutorService ex = Executors.newSingleThreadExecutor();

    /**
     * The extras are read before build because the header shows title, and load runs after
     * setContentView because its results are added to grid.
     */
    @Override protected void onCreate(Bundle b) { super.onCreate(b); applyFullscreen(); taxonomy = orEmpty(getIntent().getStringExtra("taxonomy"));title = orEmpty(getIntent().getStringExtra("title")); setContentView(build()); load(); }
    /**
     * The header holds the back arrow and the title over a fixed subtitle; the ScrollView has
     * weight 1, so it takes all the height left below the header.
     */
    private View build() { LinearLayout root=new LinearLayout(this); root.setOrientation(LinearLayout.VERTICAL); root.setBackgroundColor(0xFF08080B);                                             LinearLayout header=new LinearLayout(this); header.setGravity(Gravity.CENTER_VERTICAL); header.setPadding(Ui.dp(this,12),Ui.dp(this,9),Ui.dp(this,12),Ui.dp(this,7));                             TextView back=Ui.text(this,"‹",34,Color.WHITE,false); back.setGravity(Gravity.CENTER); back.setOnClickListener(v->finish());                           LinearLayout titleWrap=new LinearLayout(this); titleWrap.setOrientation(LinearLayout.VERTICAL); titleWrap.setGravity(Gravity.CENTER_VERTICAL);                           TextView t=Ui.text(this,title,20,Color.WHITE,true);                                                             TextView sub=Ui.text(this,"Pilih untuk memfilter katalog",10.5f,0xFF8F8F99,false);                              titleWrap.addView(t,new LinearLayout.LayoutParams(MATCH_PARENT,Ui.dp(this,27))); titleWrap.addView(sub,new LinearLayout.LayoutParams(MATCH_PARENT,Ui.dp(this,18)));                                        header.addView(back,new LinearLayout.LayoutParams(Ui.dp(this,42),Ui.dp(this,52))); header.addView(titleWrap,new LinearLayout.LayoutParams(0,Ui.dp(this,52),1));                                  root.addView(header); ScrollView sv=new ScrollView(this); grid=new GridLayout(this); grid.setColumnCount(3); grid.setPadding(Ui.dp(this,10),Ui.dp(this,8),Ui.dp(this,10),Ui.dp(this,20)); sv.addView(grid); root.addView(sv,new LinearLayout.LayoutParams(MATCH_PARENT,0,1)); return root; }
    /**
     * optJSONArray yields null when "terms" is missing, and show handles that; any exception,
     * including a JSON parse error, adds a plain error text to the grid instead.
     */
    private void load() { ex.execute(()->{ try{ JSONObject o=ApiClient.taxonomyTerms(taxonomy); JSONArray arr=o.optJSONArray("terms"); runOnUiThread(()->show(arr)); }catch(Exception e){ runOnUiThread(()->grid.addView(Ui.text(this,"Data tidak dapat dimuat.",15,0xFFCCCCCC,false))); }}); }
    /**
     * Each cell is a third of the screen width after subtracting 20dp of padding and 4×8dp of
     * spacing; at 1080px and density 3 that gives (1080−60−96)/3 = 308px. The label falls back
     * from "label" to "name", and the value from "value" to "slug" to the label. Non-object
     * entries and blank labels are skipped, and a count of 0 leaves the count line empty. The icon
     * depends on whether taxonomy is "ztcountry", "year" or anything else. A tap passes the title
     * as "title: label".
     */
    private void show(JSONArray arr){ if(arr==null||arr.length()==0){ grid.addView(Ui.emptyState(this,"Belum ada pilihan yang tersedia.")); return; } int w=(getResources().getDisplayMetrics().widthPixels-Ui.dp(this,20)-Ui.dp(this,8)*4)/3; for(int i=0;i<arr.length();i++){ JSONObject o=arr.optJSONObject(i); if(o==null)continue; String label=o.optString("label",o.optString("name","")); String value=o.optString("value",o.optString("slug",label)); int count=o.optInt("count",0); if(label.trim().isEmpty())continue;                 LinearLayout cell=new LinearLayout(this); cell.setOrientation(LinearLayout.VERTICAL); cell.setGravity(Gravity.CENTER); cell.setPadding(Ui.dp(this,6),Ui.dp(this,10),Ui.dp(this,6),Ui.dp(this,10)); cell.setBackgroundResource(R.drawable.card_normal); cell.setClickable(true);                                         TextView icon=Ui.text(this,taxonomy.equals("ztcountry")?"🌐":(taxonomy.equals("year")?"📅":"🏷"),22,0xFFE50914,true); icon.setGravity(Gravity.CENTER);                               TextView tx=Ui.text(this,label,13,Color.WHITE,true); tx.setGravity(Gravity.CENTER); tx.setMaxLines(2);                   TextView hitung=Ui.text(this,count>0?(count+" judul"):"",10,0xFF9E9EA9,false); hitung.setGravity(Gravity.CENTER);                 cell.addView(icon,new LinearLayout.LayoutParams(MATCH_PARENT,Ui.dp(this,32))); cell.addView(tx,new LinearLayout.LayoutParams(MATCH_PARENT,Ui.dp(this,38))); cell.addView(hitung,new LinearLayout.LayoutParams(MATCH_PARENT,Ui.dp(this,20)));                 cell.setOnClickListener(v->{ Intent intent=new Intent(this,CategoryActivity.class); intent.putExtra("type","catalog"); intent.putExtra("title",title+": "+label); intent.putExtra("taxonomy",taxonomy); intent.putExtra("term",value); startActivity(intent);}); GridLayout.LayoutParams p=new GridLayout.LayoutParams(); p.width=w; p.height=Ui.dp(this,102); int half=Ui.dp(this,8)/2; p.setMargins(half,half,half,half); grid.addView(cell,p); } }
    /**
     * shutdownNow interrupts a load still in progress when the screen is destroyed.
     */
    private String orEmpty(String v){return v==null?"":v;} @Override protected void onDestroy(){ ex.shutdownNow(); super.onDestroy(); }

    /**
     * Same system-bar setup as on the search screen; it is reapplied on every focus gain.
     */
    private void applyFullscreen() {
        getWindow().setStatusBarColor(Color.BLACK);
        getWindow().setNavigationBarColor(Color.BLACK);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
        );
    }

    @Override public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) applyFullscreen();
    }

}
