/*
 * Running mean: a mean of 4 over 2 values, plus 7, gives (8 + 7) / 3 = 5.
 */
package com.lormeren.customevents.model;

public class AvarageEvent {
	
	private double avarageValue;
	private int numEvents;
	
	public void addValue(double value) {		
		avarageValue = ( avarageValue * numEvents + value ) / ( numEvents + 1 ); 
		
		numEvents ++;
	}
}
