package com.galrelio.help;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.galrelio.buraco.BackendHost;
import com.galrelio.buraco.BuracoUrlConstants;
import com.galrelio.buraco.R;

import java.util.Locale;

/**
 * The frequently asked questions, a page of the portal for the device's language and the app's
 * version.
 */
public class FAQActivity extends WebPageActivity
{
	public static void start(Activity activity)
	{
		activity.startActivity(new Intent(activity, FAQActivity.class));
	}

	@Override
	protected String getPageUrl()
	{
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return BackendHost.resolve(String.format(BuracoUrlConstants.getFaqUrl(), Locale.getDefault().getLanguage(), version));
	}

	@Override
	protected CharSequence getPageTitle()
	{
		return getString(R.string.faq_title);
	}
}
