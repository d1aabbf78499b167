/*
 * Single-method listener interface; implementers supply onAnimationEnd, taking and returning
 * nothing.
 */
package com.galrelio.library.cards.animation;

public interface IAnimationCallBack {
    void onAnimationEnd();
}
