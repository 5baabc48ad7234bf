/*
 * Static helpers that build styled views in code for any Activity. dp converts density-independent
 * sizes to pixels and is used for nearly every size here. text is the base label builder that nav,
 * mobileCard, sectionHeader and emptyState style further. mobileCard assembles a poster card and
 * hands the poster view to ImageLoader to be filled.
 */
package com.bravavex.app;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Ui {
    /**
     * Scales by screen density and adds 0.5 to round to the nearest pixel: 14dp at density 2.75
     * gives 38.5 + 0.5, which truncates to 39.
     */
    public static int dp(Activity a, int v){ return (int)(v * a.getResources().getDisplayMetrics().density + .5f); }
    public static TextView text(Activity a, String s, float sp, int color, boolean bold){ TextView t=new TextView(a); t.setText(s); t.setTextSize(sp); t.setTextColor(color); if(bold)t.setTypeface(Typeface.DEFAULT,Typeface.BOLD); t.setGravity(Gravity.CENTER_VERTICAL); return t; }
    /**
     * The spans cover only the label, making it 2.15 times larger and bold, while the newline and
     * the second-line text keep the base 11.5sp size.
     */
    public static TextView nav(Activity a, String icon, String label){ SpannableString ss = new SpannableString(label + "\n" + icon); int split = label.length(); ss.setSpan(new RelativeSizeSpan(2.15f), 0, split, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); ss.setSpan(new StyleSpan(Typeface.BOLD), 0, split, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); TextView t=text(a,"",11.5f,0xFFB9B9C2,true); t.setText(ss); t.setGravity(Gravity.CENTER); t.setLineSpacing(dp(a,1),1f); t.setPadding(dp(a,2),dp(a,5),dp(a,2),dp(a,5)); t.setClickable(true); t.setBackgroundColor(Color.TRANSPARENT); return t; }
    /**
     * The poster is 52dp shorter than posterHeight, for example 194 gives 142dp, leaving room for
     * the title and meta rows. The meta line adds " • " only when both year and rating are
     * present: "2021" with "7.5" gives "2021 • ★ 7.5", an empty year gives "★ 7.5", and an empty
     * rating gives just "2021". rating must not be null because isEmpty is called on it.
     */
    public static LinearLayout mobileCard(Activity a, MediaItem it, int width, int posterHeight){ LinearLayout card=new LinearLayout(a); card.setOrientation(LinearLayout.VERTICAL); card.setBackgroundResource(R.drawable.premium_card); card.setPadding(dp(a,3),dp(a,3),dp(a,3),dp(a,6)); card.setClickable(true);                         ImageView poster=new ImageView(a); poster.setScaleType(ImageView.ScaleType.CENTER_CROP); poster.setBackgroundColor(0xFF1B1B22); ImageLoader.load(it.poster,poster);                         card.addView(poster,new LinearLayout.LayoutParams(MATCH_PARENT,dp(a,posterHeight-52)));                  TextView title=text(a,it.title,11.8f,0xFFFFFFFF,true); title.setMaxLines(1); title.setEllipsize(TextUtils.TruncateAt.END);     LinearLayout.LayoutParams tp=new LinearLayout.LayoutParams(MATCH_PARENT,dp(a,24)); tp.topMargin=dp(a,4);                        card.addView(title,tp);  String metaText=it.year+(it.rating.isEmpty()?"":(it.year.isEmpty()?"":" • ")+"★ "+it.rating);         TextView meta=text(a,metaText,9.5f,0xFF9F9FAA,false); meta.setMaxLines(1);                    card.addView(meta,new LinearLayout.LayoutParams(MATCH_PARENT,dp(a,18)));                                   return card; }
    /**
     * subtitle may be null; the subtitle row is added only when it has non-blank text, so the
     * header then holds just the accent bar and the title row.
     */
    public static LinearLayout sectionHeader(Activity a, String title, String subtitle){ LinearLayout h=new LinearLayout(a); h.setOrientation(LinearLayout.VERTICAL); h.setPadding(dp(a,2),dp(a,14),dp(a,2),dp(a,8));                        LinearLayout row=new LinearLayout(a); row.setOrientation(LinearLayout.HORIZONTAL); row.setGravity(Gravity.CENTER_VERTICAL);                                  View mark=new View(a); mark.setBackgroundColor(0xFFE50914); LinearLayout.LayoutParams mp=new LinearLayout.LayoutParams(dp(a,4),dp(a,22)); mp.setMargins(0,0,dp(a,9),0);        row.addView(mark,mp); row.addView(text(a,title,18,0xFFFFFFFF,true),new LinearLayout.LayoutParams(0,dp(a,30),1));                  h.addView(row,new LinearLayout.LayoutParams(MATCH_PARENT,dp(a,30)));     if(subtitle!=null&&!subtitle.trim().isEmpty()){ TextView sub=text(a,subtitle,11.5f,0xFF9F9FAA,false); sub.setPadding(dp(a,13),dp(a,2),0,0); h.addView(sub,new LinearLayout.LayoutParams(MATCH_PARENT,dp(a,24))); }            return h; }
    /**
     * A centred, padded grey message used when a list has nothing to show.
     */
    public static TextView emptyState(Activity a,String s){ TextView tv=text(a,s,14,0xFF9F9FAA,false); tv.setGravity(Gravity.CENTER); tv.setPadding(dp(a,20),dp(a,26),dp(a,20),dp(a,26)); return tv; }
    /**
     * setAllCaps(false) keeps the label exactly as passed, and the red background comes from a
     * drawable.
     */
    public static Button redButton(Activity a, String s){ Button b=new Button(a); b.setText(s); b.setTextColor(Color.WHITE); b.setTextSize(15); b.setAllCaps(false); b.setBackgroundResource(R.drawable.button_red); return b; }
}
