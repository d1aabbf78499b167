/*
 * Presenter contract: init with an ActivityLoader, then start and stop callbacks.
 */
package com.lormeren.mvp;

public interface BasePresenter {

    void init(ActivityLoader activityLoader);

    void onStart();

    void onStop();
}
