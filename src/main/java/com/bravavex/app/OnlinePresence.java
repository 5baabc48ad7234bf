package com.bravavex.app;

/** What the user is doing now in the app, such as "Menonton" and the title. */
public final class OnlinePresence {
    public static volatile String status = "", detail = "";
    private OnlinePresence() {}

    public static void update(String newStatus, String newDetail) { status = newStatus == null ? "" : newStatus; detail = newDetail == null ? "" : newDetail; }
}
