/*
 * Shows stored game stats in a tabbed pager and lets the user wipe them. onCreate inflates the
 * layout, then sets up the toolbar, then builds the pager from data loaded through
 * GameStatsManager, with one RecyclerFragment per tab. The clear menu item opens a confirmation
 * dialog. Confirming it clears the loaded data, saves it and rebuilds the pager from storage. The
 * static log switch is shared by the package, and RecyclerAdapter logs through it.
 */
package com.lormeren.gamestats;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.lormeren.gamestats.model.GameStatsData;
import com.lormeren.gamestats.model.GameStatsManager;
import com.lormeren.gamestats.model.GameStatsTab;
import com.google.android.material.tabs.TabLayout;

/**
 * Activity were the Game Stats are showed, it prepare the environment,
 * like the build of the header, the tabs and alert messages.
 */
public class GameStatsActivity extends AppCompatActivity {
	
	/**
	 * Package-wide switch read by log; it stays false until setLogEnabled is called.
	 */
	static boolean logEnabled;
	static void setLogEnabled(boolean logEnabled) {
		GameStatsActivity.logEnabled = logEnabled;
	}
	
	/**
	 * Prints the calling class's full name in parentheses before the message, for example
	 * "(com.lormeren.gamestats.RecyclerAdapter) get item count 5".
	 */
	static void log(Class<?> context, String message) {
		if (logEnabled) System.out.println(String.format("(%s) %s", context.getName(), message));
	}
	
	/**
	 * Holds the object loaded by the latest setupViewPager call; the clear dialog changes and
	 * saves this same instance.
	 */
	private GameStatsData statsData;
	
	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set first, because both setup methods look up views in it.
		setContentView(R.layout.activity_stats);
		this.setupActionBar();
		this.setupViewPager();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.stats_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	private void setupActionBar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setTitle(R.string.header);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
	}
	
	/**
	 * Prepare all the data for the pager view, with the fragments.
	 */
	private void setupViewPager() {
		// Reloads from storage on every call, so a rebuild after clearing shows what was actually
		// saved.
		this.statsData = (GameStatsData) GameStatsManager.load(this.getApplicationContext());
		ViewPager viewPager = (ViewPager) this.findViewById(R.id.view_pager);
		// Clears the old pages before a new adapter is attached when the pager is rebuilt.
		viewPager.removeAllViews();
		
		ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
		for (int i = 0; i < this.statsData.tabs.size(); i++) {
			GameStatsTab tab = this.statsData.tabs.get(i);
			RecyclerFragment fragment = new RecyclerFragment();
			// The fragment gets its groups by direct field assignment, not through arguments.
			fragment.groups = tab.groups;
			adapter.addFrag(fragment, tab.name);
		}
		viewPager.setAdapter(adapter);
		
		TabLayout tabLayout = (TabLayout) this.findViewById(R.id.tab_layout);
		tabLayout.setupWithViewPager(viewPager);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int pressedId = item.getItemId();
		if (pressedId == R.id.menu_clear) {
			this.showConfirmationDialog();
			return true;
		} else if (pressedId == android.R.id.home) {
			this.finish();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * Shows an alert to confirm if you want remove the stored game stats
	 * or not.
	 */
	private void showConfirmationDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(GameStatsActivity.this);
		builder.setTitle(R.string.dialog_confirm_clear);
		builder.setMessage(R.string.dialog_confirm_clear_text);
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton(R.string.clear_stats, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
				// Clear stats.
				statsData.clearData();
				
				// Save cleared data.
				GameStatsManager.save(getApplicationContext(), statsData);
				// Rebuilds the pager so the tabs show the cleared stats.
				setupViewPager();
			}
			
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
}
