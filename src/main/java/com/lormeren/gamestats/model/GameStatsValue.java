/*
 * One named statistic kept two ways: a float in value and display text in valueStr. Numeric
 * updates rewrite both, formatting the number with the shared pattern. The string-only constructor
 * and update change only the text and leave value as it was.
 */
package com.lormeren.gamestats.model;

import java.io.Serializable;
import java.text.DecimalFormat;

public class GameStatsValue implements Serializable
{
	private static final long	serialVersionUID	= 1L;
	/**
	 * "#.#" prints at most one decimal and no trailing zero, so 3.0f shows as "3" and 1.5f as
	 * "1.5"; being static, it is not serialized with the value.
	 */
	public static DecimalFormat	format				= new DecimalFormat("#.#");
	public String				name				= "";
	public StringBuilder		valueStr			= new StringBuilder();
	public float				value				= 0.0f;

	public GameStatsValue(final String n, final float v) {
		name = n;
		value = v;
		valueStr.setLength(0);
		valueStr.append(format.format(v));
	}

	public GameStatsValue(final String n, final String v) {
		name = n;
		valueStr.setLength(0);
		valueStr.append(v);
	}

	public void update(final float v) {
		value = v;
		valueStr.setLength(0);
		valueStr.append(format.format(v));
	}

	public void update(final String v) {
		valueStr.setLength(0);
		valueStr.append(v);
	}

	/**
	 * Puts v1 before the formatted number, so ("x", 2.0f) gives "x2".
	 */
	public void update(final String v1, final float v2) {
		value = v2;
		valueStr.setLength(0);
		valueStr.append(v1).append(format.format(value));
	}

	public void update(final float v1, final String v2) {
		value = v1;
		valueStr.setLength(0);
		valueStr.append(format.format(value)).append(v2);
	}

	public void update(final String v1, final float v2, final String v3) {
		value = v2;
		valueStr.setLength(0);
		valueStr.append(v1).append(format.format(value)).append(v3);
	}

	/**
	 * Steps value by one and rebuilds the text from it, so text set by a string update is lost; a
	 * value of 4 becomes 5, shown as "5".
	 */
	public void increment() {
		value += 1.0f;
		valueStr.setLength(0);
		valueStr.append(format.format(value));
	}

	public void decrement() {
		value -= 1.0f;
		valueStr.setLength(0);
		valueStr.append(format.format(value));
	}

	public String getName() {
		return name;
	}

	public String getStringValue() {
		return valueStr.toString();
	}

	public float getValue() {
		return value;
	}

	public void clear() {
		value = 0.0f;
		valueStr.setLength(0);
		valueStr.append("0");
	}
}
