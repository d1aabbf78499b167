/*
 * Lists stats groups in a RecyclerView as one flat list. Each group becomes a header row followed
 * by one row per value. The adapter gives SectionedData the group and value counts and objects
 * through the datasource callbacks. SectionedData then turns each flat position into a view type
 * and an object. getItemCount refreshes the counts that SectionedData keeps, so the other position
 * lookups depend on it having run.
 */
package com.lormeren.gamestats;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lormeren.gamestats.model.GameStatsGroup;
import com.lormeren.gamestats.model.GameStatsValue;

import java.util.List;

/**
* Adapter that populate a RecyclerView with the data loaded and generated
* for the stats.
*/
class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.RecyclerViewHolder>
	implements SectionedData.SectionnedDatasource {
	
	/**
	 * Maps flat list positions to a group or a value, using the counts cached by its last
	 * numberOfRows call.
	 */
	private SectionedData sectionedData;
	
	private List<GameStatsGroup> groups;
	
	/**
	 * Initialize the adapter with the groups that will be
	 * used to generate the views.  
	 * @param groups - Groups and values that will be used to
	 * generate the views 
	 */
	public RecyclerAdapter(List<GameStatsGroup> groups) {
		this.groups = groups;
		// Passes this adapter as the datasource, so the mapping reads the same groups list.
		this.sectionedData = new SectionedData(this);
		GameStatsActivity.log(this.getClass(), "contructor callend with groups...");
	}
	
	@Override
	public RecyclerViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		RecyclerViewHolder holder;
		// viewType comes from getItemViewType, so header positions get a section_view holder and
		// all other positions get a row_view holder.
		if (viewType == SectionedData.SECTION_TYPE) {
			holder = new SectionViewHolder(LayoutInflater.from(viewGroup.getContext())
					.inflate(R.layout.section_view, viewGroup, false));
		} else {
			holder = new RowViewHolder(LayoutInflater.from(viewGroup.getContext())
				.inflate(R.layout.row_view, viewGroup, false));
		}
		GameStatsActivity.log(this.getClass(), "oncreate view holder viewtype " + viewType);
		return holder;
	}
	
	@Override
	public void onBindViewHolder(RecyclerViewHolder holder, int index) {
		// Works out the type again from the position, and the casts below depend on it matching
		// the holder built in onCreateViewHolder.
		if (this.sectionedData.viewTypeForPosition(index) == SectionedData.SECTION_TYPE) {
			SectionViewHolder sectionHolder = (SectionViewHolder) holder;
			GameStatsGroup group = (GameStatsGroup) this.sectionedData.objectForPosition(index);
			sectionHolder.textView.setText(group.name);
			GameStatsActivity.log(this.getClass(), "onbind view holder sectiontype for position " + index);
		} else {
			RowViewHolder rowHolder = (RowViewHolder) holder;
			GameStatsValue stats = (GameStatsValue) this.sectionedData.objectForPosition(index);
			rowHolder.titleTextView.setText(stats.getName());
			rowHolder.valueTextView.setText(stats.getStringValue());
			GameStatsActivity.log(this.getClass(), "onbind view holder rowtype for position " + index);
		}
	}
	
	@Override
	public int getItemViewType(int position) {
		GameStatsActivity.log(this.getClass(), "get view type for position " + position);
		return this.sectionedData.viewTypeForPosition(position);
	}
	
	@Override
	public int getItemCount() {
		GameStatsActivity.log(this.getClass(), "get item count " + this.sectionedData.numberOfRows());
		// Also refreshes SectionedData's cached counts. For groups with 2 and 1 values the total
		// is (2+1)+(1+1)=5: position 0 is the first header, 1 and 2 are its values, 3 is the
		// second header and 4 is its value.
		return this.sectionedData.numberOfRows();
	}
	
	@Override
	public int numberOfSections() {
		GameStatsActivity.log(this.getClass(), "number of sections " + this.groups.size());
		return this.groups.size();
	}
	
	@Override
	public int numberOfRowInSection(int section) {
		GameStatsActivity.log(this.getClass(), "number of rows in section " + section);
		// Counts only value rows; SectionedData adds the header row itself.
		return this.groups.get(section).values.size();
	}
	
	@Override
	public Object objectForSection(int section) {
		GameStatsActivity.log(this.getClass(), "object for section " + section);
		return this.groups.get(section);
	}
	
	@Override
	public Object objectForRowInSection(int section, int row) {
		GameStatsActivity.log(this.getClass(), "object for row " + row + " in section " + section);
		// The row index is zero-based within the group, not a position in the flat list.
		return this.groups.get(section).values.get(row);
	}
	
	/**
	 * Group title header view holder (layout/section_view.xml).
	 */
	class SectionViewHolder extends RecyclerViewHolder {
		
		/**
		 * Displays the group's name.
		 */
		public TextView textView;
		
		public SectionViewHolder(View itemView) {
			super(itemView);
			this.textView = (TextView) itemView.findViewById(R.id.title_text_view);
		}
	}
	
	/**
	 * Stats row view holder (layout/row_view.xml).
	 */
	class RowViewHolder extends RecyclerViewHolder {
		
		/**
		 * Row label taken from the stat's getName.
		 */
		public TextView titleTextView;
		/**
		 * Formatted value taken from the stat's getStringValue.
		 */
		public TextView valueTextView;
		
		public RowViewHolder(View itemView) {
			super(itemView);
			this.titleTextView = (TextView) itemView.findViewById(R.id.key_text_view);
			this.valueTextView = (TextView) itemView.findViewById(R.id.value_text_view);
		}
	}
	
	/**
	 * Base view holder.
	 */
	class RecyclerViewHolder extends RecyclerView.ViewHolder {
		
		/**
		 * Common base type, so that one adapter can hand out both header and row holders.
		 */
		public RecyclerViewHolder(View itemView) {
			super(itemView);
		}
	}
}
