package com.lormeren.gamestats;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lormeren.gamestats.model.GameStatsGroup;

import java.util.List;

/**
 * One page of the stats screen: the groups of one tab, each group a header followed by its rows.
 */
public class RecyclerFragment extends Fragment {

	/**
	 * Set by GameStatsActivity before the page is shown.
	 */
	public List<GameStatsGroup> groups;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Built in code with no layout file, filling the whole page.
		RecyclerView recyclerView = new RecyclerView(inflater.getContext());
		recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// Vertical by the LinearLayoutManager default, groups listed top to bottom.
		recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
		recyclerView.setAdapter(new RecyclerAdapter(groups));
		// A null list is logged as zero groups.
		GameStatsActivity.log(this.getClass(), "view created with " + (groups == null ? 0 : groups.size()) + " groups");
		return recyclerView;
	}
}
