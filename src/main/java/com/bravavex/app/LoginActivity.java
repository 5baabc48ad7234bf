/*
 * One form serves both sign-in and sign-up: email, password, an optional name, a status line, and
 * two buttons that call submit with a flag. submit checks the fields on the UI thread, then calls
 * ApiClient.login or register on a new thread. On success it hands the returned token and user
 * object to AccountSession and finishes with RESULT_OK. Errors appear in the status line: the
 * server's own text for an ApiException, and a fixed connection message for anything else.
 */
package com.bravavex.app;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

public class LoginActivity extends Activity {
    private LinearLayout root;
    private EditText name, email, password;
    private TextView status;

    @Override protected void onCreate(Bundle state) {
        super.onCreate(state);
        applyFullscreen();
        // root must exist before field is called, because field adds each input to it.
        root = new LinearLayout(this); root.setOrientation(LinearLayout.VERTICAL); root.setPadding(Ui.dp(this,16), Ui.dp(this,18), Ui.dp(this,16), Ui.dp(this,28)); root.setBackgroundColor(0xFF08080B);
        TextView back = Ui.text(this, "‹  Login / Daftar", 24, Color.WHITE, true); back.setOnClickListener(v -> finish());
        root.addView(back, new LinearLayout.LayoutParams(MATCH_PARENT, Ui.dp(this,50)));
        // These calls fix the on-screen order: email, then password, then name, all ahead of the
        // status line and buttons.
        email = field("Email", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        password = field("Kata sandi", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        name = field("Nama (untuk daftar)", InputType.TYPE_CLASS_TEXT);
        status = Ui.text(this, "Masuk dengan akun BRAVAVEX, atau isi nama untuk mendaftar.", 12, 0xFFA8A8B2, false); status.setGravity(Gravity.CENTER);
        root.addView(status, new LinearLayout.LayoutParams(MATCH_PARENT, Ui.dp(this,48)));
        Button login = Ui.redButton(this, "Masuk"); login.setOnClickListener(v -> submit(false));
        root.addView(login, new LinearLayout.LayoutParams(MATCH_PARENT, Ui.dp(this,48)));
        Button register = new Button(this); register.setText("Daftar"); register.setTextColor(Color.WHITE); register.setAllCaps(false); register.setBackgroundResource(R.drawable.button_normal); register.setOnClickListener(v -> submit(true));
        LinearLayout.LayoutParams rp = new LinearLayout.LayoutParams(MATCH_PARENT, Ui.dp(this,46)); rp.topMargin = Ui.dp(this,10); root.addView(register, rp);
        setContentView(root);
    }

    private EditText field(String hint, int type) {
        EditText e = new EditText(this); e.setHint(hint); e.setHintTextColor(0xFF777781); e.setTextColor(Color.WHITE); e.setSingleLine(true); e.setInputType(type); e.setBackgroundResource(R.drawable.input_bg); e.setPadding(Ui.dp(this,16), 0, Ui.dp(this,16), 0);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(MATCH_PARENT, Ui.dp(this,52)); lp.topMargin = Ui.dp(this,10); root.addView(e, lp);
        return e;
    }

    private void submit(boolean register) {
        // Name and email are trimmed, but the password is kept exactly as typed, so leading and
        // trailing spaces are sent.
        String n = name.getText().toString().trim(), em = email.getText().toString().trim(), pw = password.getText().toString();
        if (em.isEmpty() || pw.isEmpty()) { say("Email dan kata sandi wajib diisi.", 0xFFFFC857); return; }
        // The name is required only for sign-up; sign-in ignores it.
        if (register && n.isEmpty()) { say("Isi nama untuk mendaftar.", 0xFFFFC857); return; }
        say(register ? "Mendaftarkan akun..." : "Masuk...", 0xFFA8A8B2);
        // The request runs on its own thread because ApiClient blocks.
        new Thread(() -> {
            try {
                JSONObject r = register ? ApiClient.register(n, em, pw) : ApiClient.login(em, pw);
                // getString and getJSONObject throw JSONException if either key is missing. That
                // exception lands in the catch below and shows the connection message.
                String token = r.getString("token"); JSONObject user = r.getJSONObject("user");
                // Saving and finishing happen on the UI thread; RESULT_OK tells the caller that
                // the account is now signed in.
                runOnUiThread(() -> { AccountSession.save(this, token, user); setResult(RESULT_OK); finish(); });
            } catch (Exception e) {
                // Only an ApiException carries a message meant for display; every other exception
                // gets the fixed text.
                runOnUiThread(() -> say(e instanceof ApiClient.ApiException ? e.getMessage() : "Gagal terhubung. Periksa koneksi internet.", 0xFFFFC857));
            }
        }).start();
    }

    /**
     * Text and colour always change together: amber for problems, grey for progress.
     */
    private void say(String text, int color) { status.setText(text); status.setTextColor(color); }

    private void applyFullscreen(){
        getWindow().setStatusBarColor(Color.BLACK); getWindow().setNavigationBarColor(Color.BLACK);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_FULLSCREEN);
    }
    @Override public void onWindowFocusChanged(boolean focus){ super.onWindowFocusChanged(focus); if(focus)applyFullscreen(); }
}
