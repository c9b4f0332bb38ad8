package com.kwai.opensdk.ffmpeg;

public final class R {

    private R() {
    }

    public static final class string {
        public static final int app_name = 2131624011;
        private string() {
        }
    }

}
