package com.evvilin.sandyoceanlwp2026;

public final class R {

    private R() {}

    public static final class id {
        private id() {}

        public static int ivBackdrop = 2131230989;
        public static int scrim = 2131231144;

        public static int adView = 2131230790;
        public static int tvTitle = 2131231255;
        public static int buttonRow = 2131230832;
        public static int btnPreview = 2131230829;
        public static int btnSettings = 2131230830;
        public static int btnBack = 2131230827;
        public static int btnOpenPreview = 2131230828;
        public static int settings_container = 2131231165;
    }

    public static final class layout {
        private layout() {}
        public static int activity_main = 2131427356;
        public static int activity_preview = 2131427357;
        public static int activity_settings = 2131427358;
    }

    public static final class raw {
        private raw() {}
        public static int present_shader = 2131623936;
        public static int vertex_shader = 2131623937;
    }

    public static final class string {
        private string() {}
        public static int app_name = 2131689503;

        public static int admob_app_id = 2131689499;
        public static int admob_banner_id = 2131689500;
        public static int admob_interstitial_id = 2131689501;

        public static int wallpaper_desc = 2131689697;

        public static int main_title = 2131689573;
        public static int btn_settings = 2131689513;
        public static int btn_preview = 2131689512;
        public static int preview_title = 2131689679;
        public static int btn_open_system_preview = 2131689511;
    }

    public static final class color {
        private color() {}
        public static int black = 2131034145;
        public static int white = 2131034905;
        public static int purple_500 = 2131034888;
        public static int purple_700 = 2131034889;
        public static int teal_200 = 2131034902;
    }

    public static final class style {
        private style() {}
        public static int Theme_TouchOceanWaves = 2131755669;
    }

    public static final class xml {
        private xml() {}
        public static int wallpaper = 2131886082;
        public static int prefs = 2131886081;
    }

    public static final class drawable {
        private drawable() {}
        public static int app_icon = 2131165306;
        public static int ocean_bg = 2131165438;
        public static int ocean_bg_previous_backup = 2131165439;
        public static int ocean_bg_treasure_backup = 2131165440;
        public static int light_sprite = 2131165365;
        public static int bump_map = 2131165317;
    }
}
