/*
 * Title-style row typed HAS_NO_FRIENDS that also stores an int layout, which is zero until set.
 */
package com.lormeren.social.model.list_row;

public class LittleKingListRow extends TitleListRow {

	private int layout;
	
	public LittleKingListRow() {
		super(ListRowType.HAS_NO_FRIENDS);
	}

	public int getLayout() {
		return layout;
	}

	public void setLayout(int layout) {
		this.layout = layout;
	}

}
