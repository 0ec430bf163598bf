package com.dralelix.ads.platform.admob;

public final class R {

    private R() {
    }


    public static final class integer {
        public static final int google_play_services_version=2131230724;

        private integer() {
        }
    }

    public static final class string {
        public static final int app_name=2131427358;
        public static final int common_google_play_services_unknown_issue=2131427391;
        public static final int s1=2131427411;
        public static final int s2=2131427412;
        public static final int s3=2131427413;
        public static final int s4=2131427414;
        public static final int s5=2131427415;
        public static final int s6=2131427416;
        public static final int s7=2131427417;

        private string() {
        }
    }

    public static final class styleable {
        public static final int AdsAttrs_adSize=0;
        public static final int AdsAttrs_adSizes=1;
        public static final int AdsAttrs_adUnitId=2;

        public static final int[] AdsAttrs={
                2130837538, 2130837539, 2130837540
        };

        private styleable() {
        }
    }
    public static final class style {
        public static final int Theme_IAPTheme=2131493156;

        private style() {
        }
    }
    public static final class attr {
        public static final int adSize=2130837538;
        public static final int adSizes=2130837539;
        public static final int adUnitId=2130837540;

        private attr() {
        }
    }
}
