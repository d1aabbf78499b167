package com.lormeren.googleanalytics;

/**
 * Resource ids for the <code>GoogleAnalytics</code> library.
 */
public final class R {
	
	private R() {}
	
	public static final class attr {
		public static final int buttonSize = 0x7f040058;
		public static final int circleCrop = 0x7f04007d;
		public static final int colorScheme = 0x7f040099;
		public static final int imageAspectRatio = 0x7f040124;
		public static final int imageAspectRatioAdjust = 0x7f040125;
		public static final int scopeUris = 0x7f04018b;

		private attr() {}
	}

	public static final class color {
		public static final int common_google_signin_btn_text_dark = 0x7f06004c;
		public static final int common_google_signin_btn_text_dark_default = 0x7f06004d;
		public static final int common_google_signin_btn_text_dark_disabled = 0x7f06004e;
		public static final int common_google_signin_btn_text_dark_focused = 0x7f06004f;
		public static final int common_google_signin_btn_text_dark_pressed = 0x7f060050;
		public static final int common_google_signin_btn_text_light = 0x7f060051;
		public static final int common_google_signin_btn_text_light_default = 0x7f060052;
		public static final int common_google_signin_btn_text_light_disabled = 0x7f060053;
		public static final int common_google_signin_btn_text_light_focused = 0x7f060054;
		public static final int common_google_signin_btn_text_light_pressed = 0x7f060055;

		private color() {}
	}

	public static final class drawable {
		public static final int common_full_open_on_phone = 0x7f0800f0;
		public static final int common_google_signin_btn_icon_dark = 0x7f0800f1;
		public static final int common_google_signin_btn_icon_dark_focused = 0x7f0800f2;
		public static final int common_google_signin_btn_icon_dark_normal = 0x7f0800f3;
		public static final int common_google_signin_btn_icon_light = 0x7f0800f6;
		public static final int common_google_signin_btn_icon_light_focused = 0x7f0800f7;
		public static final int common_google_signin_btn_icon_light_normal = 0x7f0800f8;
		public static final int common_google_signin_btn_text_dark = 0x7f0800fa;
		public static final int common_google_signin_btn_text_dark_focused = 0x7f0800fb;
		public static final int common_google_signin_btn_text_dark_normal = 0x7f0800fc;
		public static final int common_google_signin_btn_text_light = 0x7f0800ff;
		public static final int common_google_signin_btn_text_light_focused = 0x7f080100;
		public static final int common_google_signin_btn_text_light_normal = 0x7f080101;
	
		private drawable() {}
	}

	public static final class id {
		public static final int adjust_height = 0x7f090041;
		public static final int adjust_width = 0x7f090042;
		public static final int auto = 0x7f090049;
		public static final int dark = 0x7f0900c2;
		public static final int icon_only = 0x7f090116;
		public static final int light = 0x7f09016d;
		public static final int none = 0x7f0901b4;
		public static final int standard = 0x7f090233;
		public static final int wide = 0x7f090310;

		private id() {}
	}

	public static final class integer {
		public static final int google_play_services_version = 0x7f0a000f;
		
		private integer() {}
	}

	public static final class string {
		public static final int app_name = 0x7f0f0060;
		public static final int common_google_play_services_enable_button = 0x7f0f00c8;
		public static final int common_google_play_services_enable_text = 0x7f0f00c9;
		public static final int common_google_play_services_enable_title = 0x7f0f00ca;
		public static final int common_google_play_services_install_button = 0x7f0f00cb;
		public static final int common_google_play_services_install_title = 0x7f0f00cd;
		public static final int common_google_play_services_notification_ticker = 0x7f0f00cf;
		public static final int common_google_play_services_unknown_issue = 0x7f0f00d0;
		public static final int common_google_play_services_unsupported_text = 0x7f0f00d1;
		public static final int common_google_play_services_update_button = 0x7f0f00d2;
		public static final int common_google_play_services_update_text = 0x7f0f00d3;
		public static final int common_google_play_services_update_title = 0x7f0f00d4;
		public static final int common_google_play_services_updating_text = 0x7f0f00d5;
		public static final int common_google_play_services_wear_update_text = 0x7f0f00d6;
		public static final int common_open_on_phone = 0x7f0f00d7;
		public static final int common_signin_button_text = 0x7f0f00d8;
		public static final int common_signin_button_text_long = 0x7f0f00d9;
		
		private string() {}
	}

	public static final class styleable {
		public static final int LoadingImageView_circleCrop = 0;

		public static final int LoadingImageView_imageAspectRatio = 1;

		public static final int LoadingImageView_imageAspectRatioAdjust = 2;
		public static final int SignInButton_buttonSize = 0;
		public static final int SignInButton_colorScheme = 1;

		public static final int SignInButton_scopeUris = 2;

		public static final int[] LoadingImageView = {
				0x7f04007d, 0x7f040124, 0x7f040125
		};

		public static final int[] SignInButton = {
				0x7f040058, 0x7f040099, 0x7f04018b
		};

		private styleable() {}
	}
}
