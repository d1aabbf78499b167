package com.lormeren.spiad;

public final class R {
    private R() {}

    public static final class attr {
        public static final int adSize = 0x7f040022;
        public static final int adSizes = 0x7f040023;
        public static final int adUnitId = 0x7f040024;
        public static final int circleCrop = 0x7f04007d;
        public static final int imageAspectRatio = 0x7f040124;
        public static final int imageAspectRatioAdjust = 0x7f040125;
        private attr() {}
    }

    public static final class id {
        public static final int adjust_height = 0x7f090041;
        public static final int adjust_width = 0x7f090042;
        public static final int none = 0x7f0901b4;
        private id() {}
    }

    public static final class integer {
        public static final int google_play_services_version = 0x7f0a000f;
        private integer() {}
    }

    public static final class string {
        public static final int common_google_play_services_unknown_issue = 0x7f0f00d0;
        private string() {}
    }

    public static final class style {
        public static final int Theme_IAPTheme = 0x7f100180;
        private style() {}
    }

    public static final class styleable {
        public static final int[] AdsAttrs = { 0x7f040022, 0x7f040023, 0x7f040024 };
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int[] LoadingImageView = { 0x7f04007d, 0x7f040124, 0x7f040125 };
        public static final int LoadingImageView_circleCrop = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;
        private styleable() {}
    }
}
