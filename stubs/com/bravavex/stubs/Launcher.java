/*
 * Stand-in for the device's launcher: Robolectric is the Android host here. It starts the API stand-in on
 * localhost, points the app at it, opens the activity that the manifest names as launcher and prints the
 * texts that its screen shows. Run through Maven: mvn -q test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false
 */
package com.bravavex.stubs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test public void start() throws Exception {
        ApiServer server = ApiServer.start(0, "stubs/catalog.json");
        System.setProperty("bravavex.api", server.base());
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        System.out.println("BRAVAVEX started: " + screen.getClass().getSimpleName() + ", API stand-in at " + server.base());
        print(screen.getWindow().getDecorView());
        server.stop();
    }

    private static void print(View v) {
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) System.out.println("  " + ((TextView) v).getText().toString().replace('\n', ' '));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
    }
}
