/*
 * Exposes a static enable hook that LormerenApplication calls during onCreate.
 */
package br.com.lormeren.ln;

import android.app.Application;

public class SthetoUtil {

	public static void enable(Application app) {
	}
}
