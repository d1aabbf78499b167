/*
 * Callbacks for the outcome of a wallet conversion: success or cancel.
 */
package com.galrelio.billing;

public interface StoresActivityListener {
	public void onWalletConversionSuccess();
	
	public void onWalletConversionCancel();
}
