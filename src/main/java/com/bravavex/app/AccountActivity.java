/*
 * Builds the account screen entirely in code inside a ScrollView. The profile card comes from
 * AccountSession, followed by either a login button or a 2x2 collection grid, the device license
 * card from LicenseManager, and purchase, logout and share buttons. The login state is read once
 * per onCreate and decides which sections exist. The screen therefore calls recreate() after a
 * successful login result or a logout, so everything is rebuilt from fresh state. When logged in,
 * a background thread fetches profile counts and writes them into the grid buttons it finds by
 * their "member_" tags.
 */
package com.bravavex.app;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.json.JSONObject;

public class AccountActivity extends Activity {
    /**
     * Used as the purchase target and also embedded in the share text and the web sharer URL, so
     * changing it changes all three.
     */
    private static final String APP_LINK = "https://app-vendor.example/license/buy.php";

    @Override protected void onCreate(Bundle state) {
        super.onCreate(state);
        applyFullscreen();

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(Ui.dp(this,16), Ui.dp(this,18), Ui.dp(this,16), Ui.dp(this,28));
        root.setBackgroundColor(0xFF08080B);

        TextView back = Ui.text(this,"‹  Profil",24,Color.WHITE,true);
        back.setGravity(Gravity.CENTER_VERTICAL);
        back.setOnClickListener(v -> finish());
        root.addView(back,new LinearLayout.LayoutParams(MATCH_PARENT,Ui.dp(this,50)));

        boolean loggedIn = AccountSession.loggedIn(this);
        String name = loggedIn ? AccountSession.name(this) : "Pengguna BRAVAVEX";
        String email = loggedIn ? AccountSession.email(this) : "Belum login";
        // Avatar letter is the first character of the trimmed name, uppercased; " dina " gives
        // "D". A logged-in session with no stored name yields "" from AccountSession, so this
        // falls back to "B".
        String initial = name != null && !name.trim().isEmpty() ? name.trim().substring(0,1).toUpperCase() : "B";

        LinearLayout profile = new LinearLayout(this);
        profile.setOrientation(LinearLayout.HORIZONTAL);
        profile.setGravity(Gravity.CENTER_VERTICAL);
        profile.setPadding(Ui.dp(this,14),Ui.dp(this,14),Ui.dp(this,14),Ui.dp(this,14));
        profile.setBackgroundResource(R.drawable.card_normal);
        TextView avatar = Ui.text(this,initial,28,Color.WHITE,true);
        avatar.setGravity(Gravity.CENTER);
        avatar.setBackgroundResource(R.drawable.rank_badge);
        profile.addView(avatar,new LinearLayout.LayoutParams(Ui.dp(this,62),Ui.dp(this,62)));
        LinearLayout info = new LinearLayout(this);
        info.setOrientation(LinearLayout.VERTICAL);
        info.setPadding(Ui.dp(this,14),0,0,0);
        info.addView(Ui.text(this,name,19,Color.WHITE,true));
        info.addView(Ui.text(this,email,12,0xFFA8A8B2,false));
        TextView memberState = Ui.text(this,loggedIn ? "● Member tersinkron" : "○ Login untuk sinkronisasi",11,loggedIn?0xFF61D095:0xFFA8A8B2,true);
        memberState.setPadding(0,Ui.dp(this,5),0,0);
        info.addView(memberState);
        // Zero width with weight 1 lets the text column take all width left beside the 62dp
        // avatar.
        profile.addView(info,new LinearLayout.LayoutParams(0,Ui.dp(this,70),1));
        root.addView(profile,new LinearLayout.LayoutParams(MATCH_PARENT,Ui.dp(this,94)));

        if (!loggedIn){
            Button login = Ui.redButton(this,"Login / Daftar");
            LinearLayout.LayoutParams loginLp=new LinearLayout.LayoutParams(MATCH_PARENT,Ui.dp(this,48));
            loginLp.topMargin=Ui.dp(this,10);
            root.addView(login,loginLp);
            // Request code 31 must match the check in onActivityResult, otherwise a successful
            // login would not rebuild the screen.
            login.setOnClickListener(v->startActivityForResult(new Intent(this,LoginActivity.class),31));
        }

        root.addView(Ui.sectionHeader(this,"Koleksi Saya",loggedIn?"Tersinkron dengan akun BRAVAVEX":"Login untuk menyinkronkan koleksi"));
        if (loggedIn){
            LinearLayout grid = new LinearLayout(this);
            grid.setOrientation(LinearLayout.VERTICAL);
            // Each pair is label then kind. The kind becomes the button tag suffix and the "kind"
            // extra. Labels begin with one symbol and two spaces, so substring(3) strips them: "♥
            // My List" gives the title "My List".
            String[][] items={{"♥  My List","my_list"},{"▶  Lanjut Nonton","continue"},{"◷  Riwayat","history"},{"♧  Following","following"}};
            // Index r*2+c walks the four items in row order: (0,0)->0, (0,1)->1, (1,0)->2,
            // (1,1)->3.
            for(int r=0;r<2;r++){
                LinearLayout row=new LinearLayout(this);
                row.setOrientation(LinearLayout.HORIZONTAL);
                for(int c=0;c<2;c++){
                    String[] item=items[r*2+c];
                    Button b=smallButton(item[0]);
                    b.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
                    b.setPadding(Ui.dp(this,12),0,Ui.dp(this,8),0);
                    // loadMemberCounts locates this button by the same "member_" + kind tag, so
                    // the kinds here must match the keys it uses.
                    b.setTag("member_" + item[1]);
                    b.setOnClickListener(v->openPersonal(item[1],item[0].substring(3)));
                    LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(0,Ui.dp(this,52),1);
                    lp.setMargins(Ui.dp(this,3),Ui.dp(this,3),Ui.dp(this,3),Ui.dp(this,3));
                    row.addView(b,lp);
                }
                grid.addView(row,new LinearLayout.LayoutParams(MATCH_PARENT,Ui.dp(this,58)));
            }
            root.addView(grid);
        }else{
            TextView info2 = Ui.text(this,"Login untuk mengakses My List, Lanjut Nonton, Riwayat, dan Following.",13,0xFFA8A8B2,false);
            info2.setPadding(Ui.dp(this,2),Ui.dp(this,5),Ui.dp(this,2),Ui.dp(this,8));
            root.addView(info2);
        }

        root.addView(Ui.sectionHeader(this,"Perangkat & Lisensi","Status lisensi pada perangkat ini"));
        String licenseKey = LicenseManager.getLicense(this);
        // An empty stored key is shown as trial; any other key is masked rather than printed in
        // full.
        String licenseState = licenseKey.isEmpty()?"Trial / Belum Aktivasi":maskKey(licenseKey);
        LinearLayout licenseCard = new LinearLayout(this);
        licenseCard.setOrientation(LinearLayout.VERTICAL);
        licenseCard.setPadding(Ui.dp(this,14),Ui.dp(this,12),Ui.dp(this,14),Ui.dp(this,12));
        licenseCard.setBackgroundResource(R.drawable.card_normal);
        licenseCard.addView(Ui.text(this,"Perangkat",11,0xFF8F8F99,false));
        licenseCard.addView(Ui.text(this,LicenseManager.getDeviceName(),15,Color.WHITE,true));
        TextView licenseTitle=Ui.text(this,"Lisensi",11,0xFF8F8F99,false);
        licenseTitle.setPadding(0,Ui.dp(this,10),0,0);
        licenseCard.addView(licenseTitle);
        // Amber when there is no key, green when a key is stored.
        licenseCard.addView(Ui.text(this,licenseState,15,licenseKey.isEmpty()?0xFFFFC857:0xFF61D095,true));
        root.addView(licenseCard,new LinearLayout.LayoutParams(MATCH_PARENT,Ui.dp(this,112)));

        Button buy = Ui.redButton(this,"Beli / Perpanjang Lisensi");
        buy.setOnClickListener(v->startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(APP_LINK))));
        LinearLayout.LayoutParams buyLp=new LinearLayout.LayoutParams(MATCH_PARENT,Ui.dp(this,48));
        buyLp.topMargin=Ui.dp(this,10);
        root.addView(buy,buyLp);

        if (loggedIn){
            Button logout = smallButton("Keluar dari Akun");
            LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(MATCH_PARENT,Ui.dp(this,46));
            lp.topMargin=Ui.dp(this,8);
            root.addView(logout,lp);
            logout.setOnClickListener(v->{
                // The token is read on the UI thread before the worker starts. A failed server
                // logout is swallowed, so the local session is cleared either way. recreate() must
                // be posted back to the UI thread.
                String token=AccountSession.token(this);
                new Thread(()->{
                    try{ApiClient.logout(token);}catch(Exception ignored){}
                    AccountSession.clear(this);
                    runOnUiThread(()->recreate());
                }).start();
            });
        }

        root.addView(Ui.sectionHeader(this,"Bagikan BRAVAVEX","Ajak teman menikmati BRAVAVEX"));
        LinearLayout share = new LinearLayout(this);
        Button wa=smallButton("WhatsApp");
        Button fb=smallButton("Facebook");
        Button other=smallButton("Lainnya");
        wa.setOnClickListener(v->shareWhatsApp());
        fb.setOnClickListener(v->shareFacebook());
        other.setOnClickListener(v->shareGeneric());
        // One LayoutParams instance is reused for all three buttons; weight 1 each splits the row
        // into equal thirds.
        LinearLayout.LayoutParams bp=new LinearLayout.LayoutParams(0,Ui.dp(this,46),1);
        bp.setMargins(Ui.dp(this,3),0,Ui.dp(this,3),0);
        share.addView(wa,bp); share.addView(fb,bp); share.addView(other,bp);
        root.addView(share);

        TextView note=Ui.text(this,"Lisensi perangkat hanya dapat dilepas/reset melalui Admin BRAVAVEX.",11,0xFF777780,false);
        note.setGravity(Gravity.CENTER);
        note.setPadding(0,Ui.dp(this,20),0,0);
        root.addView(note);

        ScrollView scroll=new ScrollView(this);
        scroll.setFillViewport(true);
        scroll.addView(root);
        setContentView(scroll);
        // Called after setContentView so the tagged grid buttons already exist in root when the
        // counts arrive.
        if (loggedIn) loadMemberCounts(root);
    }

    @Override protected void onActivityResult(int requestCode,int resultCode,Intent data){
        super.onActivityResult(requestCode,resultCode,data);
        // Only a successful result from the login request rebuilds the screen; a cancelled login
        // leaves it unchanged.
        if(requestCode==31 && resultCode==RESULT_OK) recreate();
    }

    private void openPersonal(String kind,String title){
        Intent intent=new Intent(this,PersonalActivity.class);
        intent.putExtra("kind",kind);
        intent.putExtra("title",title);
        startActivity(intent);
    }

    /**
     * Fetches the profile off the UI thread. If the response has no "counts" object or any
     * exception occurs, the buttons keep their plain labels. Otherwise each label is rebuilt with
     * its count, e.g. my_list = 5 gives "♥  My List   (5)". A missing key shows 0. The labels here
     * must stay identical to those built in onCreate.
     */
    private void loadMemberCounts(LinearLayout root){
        new Thread(()->{
            try{
                JSONObject counts=ApiClient.profile(AccountSession.token(this)).optJSONObject("counts");
                if(counts==null) return;
                runOnUiThread(()->{
                    String[][] items={{"my_list","♥  My List"},{"continue","▶  Lanjut Nonton"},{"history","◷  Riwayat"},{"following","♧  Following"}};
                    for(String[] item:items){
                        View view=root.findViewWithTag("member_" + item[0]);
                        // findViewWithTag returns null when no such button exists, and the
                        // instanceof test then skips it.
                        if(view instanceof Button) ((Button)view).setText(item[1]+"   ("+counts.optInt(item[0],0)+")");
                    }
                });
            }catch(Exception ignored){}
        }).start();
    }

    private Button smallButton(String text){
        Button button=new Button(this);
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setTextSize(12);
        // Keeps the mixed-case labels from being shown in all capitals.
        button.setAllCaps(false);
        button.setBackgroundResource(R.drawable.button_normal);
        return button;
    }

    private String shareText(){
        return "Nonton lebih nyaman dengan BRAVAVEX Mobile. Film & serial dalam satu aplikasi. Download di: " + APP_LINK;
    }

    /**
     * The intent is restricted to one installed package. If that app is absent, startActivity
     * throws and the user falls back to the chooser.
     */
    private void shareWhatsApp(){
        try{
            Intent i=new Intent(Intent.ACTION_SEND); i.setType("text/plain"); i.setPackage("com.whatsapp");
            i.putExtra(Intent.EXTRA_TEXT,shareText()); startActivity(i);
        }catch(Exception e){ shareGeneric(); }
    }

    private void shareFacebook(){
        try{
            // Opens the web sharer page with the app link URL-encoded as its parameter; if nothing
            // can handle the view intent, it falls back to the chooser.
            startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("https://www.facebook.com/sharer/sharer.php?u="+Uri.encode(APP_LINK))));
        }catch(Exception e){ shareGeneric(); }
    }

    private void shareGeneric(){
        Intent i=new Intent(Intent.ACTION_SEND); i.setType("text/plain"); i.putExtra(Intent.EXTRA_SUBJECT,"BRAVAVEX Mobile");
        // Wrapping in a chooser makes the system always show the app picker rather than a
        // remembered default.
        i.putExtra(Intent.EXTRA_TEXT,shareText()); startActivity(Intent.createChooser(i,"Bagikan BRAVAVEX"));
    }

    /**
     * Keys of 7 or fewer characters show only "Aktif". Longer keys show their first 7 characters
     * plus "****", e.g. "ABCD-1234-XYZ" becomes "ABCD-12****".
     */
    private String maskKey(String key){ if(key.length()<=7)return"Aktif"; return key.substring(0,Math.min(7,key.length()))+"****"; }

    private void applyFullscreen(){
        getWindow().setStatusBarColor(Color.BLACK); getWindow().setNavigationBarColor(Color.BLACK);
        // Hides the status bar while the stable-layout flag keeps content from jumping as the bars
        // appear and disappear.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_FULLSCREEN);
    }
    /**
     * Reapplied whenever the window regains focus, e.g. after the chooser or a dialog closes, so
     * the status bar returns to hidden.
     */
    @Override public void onWindowFocusChanged(boolean focus){ super.onWindowFocusChanged(focus); if(focus)applyFullscreen(); }
}
