package com.lormeren.gamestats;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the stats screen, one fragment per tab, with the tab names as page titles.
 */
class ViewPagerAdapter extends FragmentPagerAdapter {

	private final List<Fragment> fragments = new ArrayList<>();
	private final List<String> titles = new ArrayList<>();

	public ViewPagerAdapter(FragmentManager manager) {
		// FragmentPagerAdapter keeps each visited page's fragment in memory, which fits a few
		// fixed tabs.
		super(manager);
	}

	/**
	 * Pages appear in the order they are added.
	 */
	public void addFrag(Fragment fragment, String title) {
		// Add every page before the adapter is set on the pager; getCount reads the list size.
		fragments.add(fragment);
		titles.add(title);
	}

	@Override
	public Fragment getItem(int position) {
		// Position indexes both lists in step; addFrag keeps them the same length.
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles.get(position);
	}
}
