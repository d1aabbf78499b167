package com.lormeren.animations;

/**
 * Told when a CoreViewAnimation chain has played to its end (not when it is stopped).
 */
public interface IAnimationListener {
    /**
     * May run synchronously inside start when the chain has no animations.
     */
    void onAnimationEnd();
}
