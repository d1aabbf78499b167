/*
 * Maps Buraco game variants to wire strings and display names, and maps strings back to variants.
 * getString and getName cover only the first three constants, so TRANCA and unmatched inputs yield
 * null, and getFromString never returns TRANCA.
 */
package com.lormeren.buraco.model;

import android.content.Context;

import com.galrelio.buraco.R;

public enum BuracoType {
	BURACO("BURACO"),
	BURACO_FECHADO("BURACO_FECHADO"),
	BURACO_FECHADO_STBL("BURACO_FECHADO_STBL"),
	TRANCA("");

	private String value;
	
	BuracoType(final String value) {
		this.value = value;
	}
	
	/**
	 * Numeric codes 1, 2 and 3 select BURACO, BURACO_FECHADO and BURACO_FECHADO_STBL; any other
	 * int, such as 0 or 4, returns null.
	 */
	public static String getString(final int value) {
		switch (value) {
			case 1:
				return BURACO.value;
			case 2:
				return BURACO_FECHADO.value;
			case 3:
				return BURACO_FECHADO_STBL.value;
		}
		return null;
	}
	
	public static String getString(final BuracoType value) {
		switch (value) {
			case BURACO:
				return BURACO.value;
			case BURACO_FECHADO:
				return BURACO_FECHADO.value;
			case BURACO_FECHADO_STBL:
				return BURACO_FECHADO_STBL.value;
		}
		return null;
	}

	public static String getName(final BuracoType value) {
		switch (value) {
		case BURACO:
			return "Buraco Aberto";
		case BURACO_FECHADO:
			return "Buraco Fechado";
		case BURACO_FECHADO_STBL:
			return "Buraco STBL";
		}
		return null;
	}

	/**
	 * Same mapping as getName above, but the labels come from the context's string resources; a
	 * null value throws on the switch.
	 */
	public static String getName(Context ctx, BuracoType value) {
		switch (value) {
			case BURACO:
				return ctx.getString(R.string.buraco_open);
			case BURACO_FECHADO:
				return ctx.getString(R.string.buraco_closed);
			case BURACO_FECHADO_STBL:
				return ctx.getString(R.string.buraco_stbl);
		}
		return null;
	}
	
	public static BuracoType getFromString(final String value) {
		if (value.equals(BURACO.value)) {
			return BURACO;
		}  else if (value.equals(BURACO_FECHADO.value)) {
			return BURACO_FECHADO;
		} else if (value.equals(BURACO_FECHADO_STBL.value)) {
			return BURACO_FECHADO_STBL;
		}
		return null;
	}
}
