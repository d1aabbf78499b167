/*
 * Callbacks a view uses to report its pause and destroy events.
 */
package com.lormeren.mvp;

public interface ViewLifecycle {
    void onViewPaused();
    void onViewDestroyed();
}
