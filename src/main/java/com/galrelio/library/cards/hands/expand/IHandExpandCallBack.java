/*
 * Callback interface notified when a hand expands or compresses.
 */
package com.galrelio.library.cards.hands.expand;

public interface IHandExpandCallBack {
	
	public void onExpand();
	public void onCompress();

}
