/*
 * Row kinds; each row subclass passes one of these to BaseListRow.
 */
package com.lormeren.social.model.list_row;

public enum ListRowType {
	TITLE, ONLINE_FRIEND, OFFLINE_FRIEND, INVITABLE_FRIEND, HAS_NO_FRIENDS
}
