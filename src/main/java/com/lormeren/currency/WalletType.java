/*
 * Currency kinds; their names double as the JSON keys of saved wallets.
 */
package com.lormeren.currency;

public enum WalletType {

	HEART,
	COIN,
	RUBY
}
