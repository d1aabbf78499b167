/*
 * Holds the ListRowType tag that every list row carries; the tag can be replaced after
 * construction.
 */
package com.lormeren.social.model.list_row;

public class BaseListRow {

	private ListRowType type;

	public BaseListRow(ListRowType type) {
		this.type = type;
	}

	public ListRowType getType() {
		return type;
	}

	public void setType(ListRowType type) {
		this.type = type;
	}
}
