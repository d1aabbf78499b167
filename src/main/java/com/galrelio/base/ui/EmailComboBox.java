package com.galrelio.base.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Spinner;

/**
 * Implementacao do widget Combo Box utilizando o widget Spinner
 */
public class EmailComboBox extends Spinner {

	private boolean errorOccurred = false;
	private View.OnClickListener onCLickError = null;

	public EmailComboBox(Context context) {
		super(context);
	}

	public EmailComboBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EmailComboBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * quando houver um erro, o clique na combo box nao abre a lista e chama o onclick passado para o
	 * setErrorOccurred
	 */
	@Override
	public boolean performClick() {
		if (this.errorOccurred) {
			// chama o onclick do listener qd tiver erro
			if (this.onCLickError != null) {
				this.onCLickError.onClick(this);
			}
			// Returning true marks the click as handled, so the dropdown never opens while the
			// flag is set.
			return true;
		} else
			return super.performClick();
	}

	public final boolean isErrorOccurred() {
		return this.errorOccurred;
	}

	public final void setErrorOccurred(boolean errorOccurred, final View.OnClickListener pOnClick) {
		this.errorOccurred = errorOccurred;
		this.onCLickError = pOnClick;
	}
}
