package com.bravavex.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravavex.stubs.ApiServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Runs the app's activities under Robolectric against the API stand-in from stubs/. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected ApiServer server;

    @Before public void startServer() throws Exception { server = ApiServer.start(0, "stubs/catalog.json"); System.setProperty(ApiClient.BASE_PROPERTY, server.base()); }
    @After public void stopServer() { server.stop(); }

    protected static <T extends Activity> T open(Class<T> type, Intent intent) { return Robolectric.buildActivity(type, intent).setup().get(); }
    protected static <T extends Activity> T open(Class<T> type) { return open(type, new Intent(RuntimeEnvironment.getApplication(), type)); }
    /** Opens the activity that the last click started, as Android would. */
    protected static <T extends Activity> T follow(Activity from, Class<T> type) { Intent next = shadowOf(from).getNextStartedActivity(); assertTrue(type.getName().equals(next.getComponent().getClassName())); return open(type, next); }

    protected static void waitFor(BooleanSupplier done) { waitFor(done, null); }
    private static void waitFor(BooleanSupplier done, Activity shown) {
        long end = System.currentTimeMillis() + 10000;
        while (true) { shadowOf(Looper.getMainLooper()).idle(); if (done.getAsBoolean()) return; assertTrue("timed out" + (shown == null ? "" : " on " + texts(shown)), System.currentTimeMillis() < end); try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); } }
    }
    protected static void waitForText(Activity a, String s) { waitFor(() -> view(a, s) != null, a); }

    /** The views of a type on the screen, in order. */
    protected static <T extends View> List<T> views(Activity a, Class<T> type) { List<T> out = new ArrayList<>(); collect(a.getWindow().getDecorView(), type, out); return out; }
    /** Every text on the screen, in order. */
    protected static List<String> texts(Activity a) { List<String> out = new ArrayList<>(); for (TextView t : views(a, TextView.class)) out.add(t.getText().toString()); return out; }
    /** The view whose text is s, else the first whose text starts with s, or null. */
    protected static TextView view(Activity a, String s) { TextView first = null; for (TextView t : views(a, TextView.class)) { String text = t.getText().toString(); if (text.equals(s)) return t; if (first == null && text.startsWith(s)) first = t; } return first; }
    /** Clicks the view showing s, or the card that holds it. */
    protected static void click(Activity a, String s) { View v = view(a, s); assertTrue("no view " + s + " in " + texts(a), v != null); while (!v.hasOnClickListeners()) v = (View) v.getParent(); v.performClick(); shadowOf(Looper.getMainLooper()).idle(); }
    protected static DetailsActivity details(int id, String title) { DetailsActivity a = open(DetailsActivity.class, new Intent(RuntimeEnvironment.getApplication(), DetailsActivity.class).putExtra("id", id)); waitForText(a, title); return a; }

    private static <T extends View> void collect(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v)) out.add(type.cast(v));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), type, out);
    }

    /** Registers a user with the API stand-in and keeps the session, as LoginActivity does. */
    protected static void loggedIn() throws Exception { JSONObject r = ApiClient.register("Sari", "sari@example.com", "rahasia"); AccountSession.save(RuntimeEnvironment.getApplication(), r.getString("token"), r.getJSONObject("user")); }
}
