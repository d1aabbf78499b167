/*
 * Row carrying an int title and a top-margin flag; the constructor that takes a type lets
 * subclasses reuse these fields under another row type.
 */
package com.lormeren.social.model.list_row;

public class TitleListRow extends BaseListRow {

	private int title;
	private boolean marginTop;
	/**
	 * Kept apart from getType: a TITLE row keeps that type while this field holds any ListRowType,
	 * and it is null until set.
	 */
	private ListRowType titleType;

	public TitleListRow(ListRowType type) {
		super(type);
	}

	public TitleListRow() {
		super(ListRowType.TITLE);
	}

	public int getTitle() {
		return title;
	}

	public void setTitle(int title) {
		this.title = title;
	}

	public boolean hasMarginTop() {
		return marginTop;
	}

	public void setMarginTop(boolean marginTop) {
		this.marginTop = marginTop;
	}

	public ListRowType getTitleType() {
		return titleType;
	}

	public void setTitleType(ListRowType titleType) {
		this.titleType = titleType;
	}

}
