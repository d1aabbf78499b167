package com.galrelio.library.cards;

public final class R {
	
	private R() {
		// Non-instantiable.
	}
}
