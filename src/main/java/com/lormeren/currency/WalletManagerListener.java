/*
 * Callback fired after a response whose version isn't the expected next one.
 */
package com.lormeren.currency;

public interface WalletManagerListener {

    void onWalletUpdated();
}
