package com.startapp.startappsdk;

public final class R {
    private R() {
    }

    public static final class id {
        private id() {
        }

        public static int io_start_banner_description = 2131230964;
        public static int io_start_banner_download = 2131230965;
        public static int io_start_banner_photo = 2131230966;
        public static int io_start_banner_rating = 2131230967;
        public static int io_start_banner_title = 2131230968;
        public static int io_start_fullscreen_info = 2131230969;
        public static int io_start_fullscreen_main = 2131230970;
        public static int io_start_list3d_close = 2131230971;
        public static int io_start_list3d_description = 2131230972;
        public static int io_start_list3d_download = 2131230973;
        public static int io_start_list3d_photo = 2131230974;
        public static int io_start_list3d_rating = 2131230975;
        public static int io_start_list3d_title = 2131230976;
        public static int io_start_navigation_bar = 2131230977;
        public static int io_start_navigation_bar_back = 2131230978;
        public static int io_start_navigation_bar_close = 2131230979;
        public static int io_start_navigation_bar_external = 2131230980;
        public static int io_start_navigation_bar_forward = 2131230981;
        public static int io_start_navigation_bar_progress = 2131230982;
        public static int io_start_navigation_bar_title = 2131230983;
        public static int io_start_navigation_bar_title_url = 2131230984;
        public static int io_start_video_main = 2131230985;
        public static int io_start_video_view = 2131230986;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int io_start_info = 2131165364;
    }
}
