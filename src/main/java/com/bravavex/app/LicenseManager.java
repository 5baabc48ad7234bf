package com.bravavex.app;

import android.content.Context;
import android.os.Build;

/** The licence stored on this device ("" when none) and the device's name. Nothing here activates a licence. */
public final class LicenseManager {
    private static final String PREF = "bs_license";
    private LicenseManager() {}

    public static String getLicense(Context context) { return context.getSharedPreferences(PREF, Context.MODE_PRIVATE).getString("license_key", ""); }

    public static String getDeviceName() { return (Build.MANUFACTURER + " " + Build.MODEL).trim(); }
}
