package com.kwai.opensdk.voip;

public final class R {

    private R() {
    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 2131624011;
        public static final int user_live_running = 2131624840;
        public static final int user_videorecord_running = 2131624841;

    }
}
