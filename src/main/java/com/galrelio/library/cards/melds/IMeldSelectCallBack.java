package com.galrelio.library.cards.melds;

/**
 * Calls back events from MeldSprite.
 */
public interface IMeldSelectCallBack {
	
	/**
	 * Receives the selected sprite so the listener can act on that meld.
	 */
	public void onSelect(MeldSprite sprite);
	public void onMeldCompressed();

}
