/*
 * Supplies starting counts per currency when initializeWallet finds no saved wallet.
 */
package com.lormeren.currency;

public interface WalletDefaultReceiver {

    int defaultWalletValue(WalletType type);
}
