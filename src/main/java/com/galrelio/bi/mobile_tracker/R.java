package com.galrelio.bi.mobile_tracker;

/**
 * Resource identifiers used by this library's dependencies.
 */
public final class R {

	private R() {
		// never initialized
	}

	/**
	 * Attribute arrays and their indexes.
	 */
	public static final class styleable {

		private styleable() {
			// never initialized
		}

		public static final int[] LoadingImageView = { 0x7f04007d, 0x7f040124,
				0x7f040125 };
		/**
		 * The index of the circleCrop XML attribute in the LoadingImageView array.
		 */
		public static final int LoadingImageView_circleCrop = 0;
		/**
		 * The index of the imageAspectRatio XML attribute in the LoadingImageView array.
		 */
		public static final int LoadingImageView_imageAspectRatio = 1;
		/**
		 * The index of the imageAspectRatioAdjust XML attribute in the LoadingImageView array.
		 */
		public static final int LoadingImageView_imageAspectRatioAdjust = 2;

		public static final int[] AdsAttrs = { 0x7f040022, 0x7f040023,
				0x7f040024 };
		/**
		 * The index of the adSize XML attribute in the AdsAttrs array.
		 */
		public static final int AdsAttrs_adSize = 0;
		/**
		 * The index of the adSizes XML attribute in the AdsAttrs array.
		 */
		public static final int AdsAttrs_adSizes = 1;

		/**
		 * The index of the adUnitId XML attribute in the AdsAttrs array.
		 */
		public static final int AdsAttrs_adUnitId = 2;
	}

	/**
	 * The id class defines resource identifiers for UI elements.
	 */
	public static final class id {

		private id() {
			// never initialized
		}

		public static final int adjust_height = 0x7f090041;
		public static final int adjust_width = 0x7f090042;
		public static final int none = 0x7f0901b4;

	}

	/**
	 * The integer class defines integer values.
	 */
	public static final class integer {

		private integer() {
			// never initialized
		}

		public static final int google_play_services_version = 0x7f0a000f;
	}

	/**
	 * The string class defines string resources.
	 */
	public static final class string {

		private string() {
			// never initialized
		}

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

		public static final int common_open_on_phone = 0x7f0f00d7;
	}

	/**
	 * The drawable class contains drawable resources.
	 */
	public static final class drawable {

		private drawable() {
			// never initialized
		}

		public static final int common_full_open_on_phone = 0x7f0800f0;
	}

	/**
	 * The style class contains style resources.
	 */
	public static final class style {

		private style() {
			// never initialized
		}

		public static final int Theme_IAPTheme = 0x7f100180;
	}

	/**
	 * The attr class contains custom XML attributes.
	 */
	public static final class attr {

		private attr() {
			// never initialized
		}

		public static final int circleCrop = 0x7f04007d;

		public static final int imageAspectRatio = 0x7f040124;

		public static final int imageAspectRatioAdjust = 0x7f040125;
		public static final int adSize = 0x7f040022;
		public static final int adSizes = 0x7f040023;
		public static final int adUnitId = 0x7f040024;

	}
}
