package com.galrelio.help;

import com.galrelio.buraco.BackendHost;
import com.galrelio.buraco.BuracoUrlConstants;
import com.galrelio.buraco.R;

/**
 * The rules of Buraco, a page of the portal.
 */
public class RulesActivity extends WebPageActivity
{
	@Override
	protected String getPageUrl()
	{
		return BackendHost.resolve(BuracoUrlConstants.getRulesUrl());
	}

	@Override
	protected CharSequence getPageTitle()
	{
		return getString(R.string.rules_title);
	}
}
