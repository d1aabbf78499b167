/*
 * Inflates the loading_progress layout into this FrameLayout, which callers toggle with show and
 * hide; hide uses GONE, so the view also gives up its layout space.
 */
package com.galrelio.buraco;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

public class LoadingSpinView extends FrameLayout {
	
	public LoadingSpinView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.loading_progress, this, true);
	}

	public void show() {
		this.setVisibility(View.VISIBLE);
	}

	public void hide() {
		this.setVisibility(View.GONE);
	}
}
