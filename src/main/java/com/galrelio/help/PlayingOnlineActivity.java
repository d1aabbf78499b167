package com.galrelio.help;

import com.galrelio.buraco.R;

/**
 * Help on playing online against other people, a page that ships with the app.
 */
public class PlayingOnlineActivity extends WebPageActivity
{
	@Override
	protected String getPageUrl()
	{
		return "file:///android_asset/jogando-online.html";
	}

	@Override
	protected CharSequence getPageTitle()
	{
		return getString(R.string.help_playing_online_title);
	}
}
