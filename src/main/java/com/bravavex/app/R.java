package com.bravavex.app;

public final class R {
    private R(){}
    public static final class string { public static int app_name = 0x7f040000; private string(){} }
    public static final class xml { public static int file_paths = 0x7f060000; private xml(){} }
    public static final class mipmap { public static int ic_launcher = 0x7f030000; public static int ic_launcher_round = 0x7f030001; private mipmap(){} }
    public static final class drawable {
        public static int tv_banner = 0x7f020012; public static int bravavex_logo = 0x7f020000;
        public static int card_normal = 0x7f020004; public static int card_focused = 0x7f020003; public static int button_red = 0x7f020002; public static int button_normal = 0x7f020001; public static int input_bg = 0x7f020007; public static int input_focused = 0x7f020008; public static int rank_badge = 0x7f020011; public static int episode_badge = 0x7f020005;
        public static int grid_card_selected = 0x7f020006;
        public static int premium_pill = 0x7f020010;
        public static int premium_card = 0x7f02000f;
        public static int premium_bottom_nav = 0x7f02000e;
        public static int license_background = 0x7f020009;
        public static int license_bottom_info = 0x7f02000b;
        public static int license_benefits_overlay = 0x7f02000a;
        public static int license_card_overlay = 0x7f02000c;
        public static int license_cinema_bg = 0x7f02000d;
        private drawable(){}
    }
    public static final class color { public static int black = 0x7f010000; public static int panel = 0x7f010002; public static int panel2 = 0x7f010003; public static int red = 0x7f010004; public static int red2 = 0x7f010005; public static int white = 0x7f010006; public static int muted = 0x7f010001; private color(){} }
    public static final class style { public static int Theme_BSSTUDIOTV = 0x7f050000; private style(){} }
}
