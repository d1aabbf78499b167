package com.galrelio.ranking;

import android.net.Uri;

import com.galrelio.buraco.BackendHost;
import com.galrelio.buraco.BuracoUrlConstants;
import com.galrelio.buraco.R;
import com.galrelio.help.WebPageActivity;
import com.galrelio.player.GalrelioPlayerManager;

/**
 * The online ranking of one game type, a page of the portal. The caller names the game in the
 * extras: "gameName" is the game's code in the ranking, "gameHeader" the title shown.
 */
public class WebRankingActivity extends WebPageActivity
{
	public static final String EXTRA_GAME_NAME = "gameName";
	public static final String EXTRA_GAME_HEADER = "gameHeader";

	/**
	 * The ranking of four-player tables, the lobby's default table size.
	 */
	private static final String NUM_PLAYERS_RANKING = "4";

	@Override
	protected String getPageUrl()
	{
		String playerId = GalrelioPlayerManager.getPlayerId(getApplicationContext());
		String gameName = getIntent().getStringExtra(EXTRA_GAME_NAME);

		return BackendHost.resolve(String.format(BuracoUrlConstants.getRankingUrl(),
				Uri.encode(playerId != null ? playerId : ""),
				Uri.encode(gameName != null ? gameName : ""),
				NUM_PLAYERS_RANKING));
	}

	@Override
	protected CharSequence getPageTitle()
	{
		String header = getIntent().getStringExtra(EXTRA_GAME_HEADER);
		return header != null ? header : getString(R.string.ranking_title);
	}
}
