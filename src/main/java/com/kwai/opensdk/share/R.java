package com.kwai.opensdk.share;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int kwai_circle_loading = 2131165665;
        public static final int kwai_loading01 = 2131165697;
        public static final int kwai_loading02 = 2131165698;
        public static final int kwai_loading03 = 2131165699;
        public static final int kwai_loading04 = 2131165700;
        public static final int kwai_loading05 = 2131165701;
        public static final int kwai_loading06 = 2131165702;
        public static final int kwai_loading07 = 2131165703;
        public static final int kwai_loading08 = 2131165704;
        public static final int kwai_loading09 = 2131165705;
        public static final int kwai_loading10 = 2131165706;
        public static final int kwai_loading11 = 2131165707;
        public static final int kwai_loading12 = 2131165708;
        public static final int kwai_loading_background = 2131165709;

        private drawable() {
        }
    }

    public static final class id {
        public static final int label = 2131231202;
        public static final int loading = 2131231249;
        public static final int progress = 2131231314;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_loading = 2131361829;

        private layout() {
        }
    }

    public static final class string {
        public static final int loading = 2131624791;
        public static final int loading_activity_handler = 2131624792;

        private string() {
        }
    }

    public static final class style {
        public static final int NoTitleTranslucent = 2131689641;
        public static final int dialog_style = 2131689841;

        private style() {
        }
    }
}
