/*
 * Holds a share option's clickable view together with its text label; both are set once in the
 * constructor and only read afterwards.
 */
package com.lormeren.social.v2.mvp.view.ticket_lobby;

import android.view.View;
import android.widget.TextView;

public class TicketShareOptionView {

	private View button;
	private TextView label;
	
	public TicketShareOptionView(View button, TextView label) {
		this.button = button;
		this.label = label;
	}

	public View getButton() {
		return this.button;
	}
	
	public TextView getLabel() {
		return this.label;
	}
	
}
