package com.galrelio.buraco.ai.type;

/***********************************************************
 * 
 *	<p>This type allows different AI algorithms to be created
 *	and optimized in different ways.</p>
 *
 *	<p>The <i>start()</i> function will allow the AI to prepare for
 *	the turn and start processing/retrieving actions if necessary.</p>
 *
 **********************************************************/

public interface IAIType {

	/* 
	 * ************************************************
	 * STATE FUNCTIONS
	 * ************************************************
	 */
	
	public void start();
	
	/**
	 * Returns the buying decision: 5 takes the discard pile, 6 draws from the stock, and 7 buys
	 * the closed pile's top card to meld it with AIManager.deck and AIManager.meld.
	 */
	public int decideBuyFrom();
	
	/**
	 * Returns 0 while processing, 2 for a new meld, 3 for adding to a meld, 4 to end the turn, or
	 * the discard result.
	 */
	public int decideActions();
	
	/**
	 * Returns 0 while processing, or 1 once AIManager.card holds the card to discard.
	 */
	public int decideDiscard();
	
	
}
