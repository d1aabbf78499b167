package com.galrelio.help;

import com.galrelio.buraco.R;

/**
 * Help on playing alone against the robots, a page that ships with the app.
 */
public class PlayingWithBotsActivity extends WebPageActivity
{
	@Override
	protected String getPageUrl()
	{
		return "file:///android_asset/jogar-sozinho.html";
	}

	@Override
	protected CharSequence getPageTitle()
	{
		return getString(R.string.help_playing_with_bots_title);
	}
}
