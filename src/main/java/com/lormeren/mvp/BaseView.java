package com.lormeren.mvp;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the MVP views. The constructor builds the view's layout: inflated into the fragment's
 * container (not attached, the fragment returns it) when the loader is a FragmentLoader, otherwise
 * set as the activity's content. Then initViews runs, so subclasses must not rely on their own
 * field initialisers there.
 */
public abstract class BaseView {

    private ActivityLoader activityLoader;
    private View rootView;

    public BaseView(ActivityLoader activityLoader) {
        this.activityLoader = activityLoader;

        if (activityLoader instanceof FragmentLoader) {
            FragmentLoader fragmentLoader = (FragmentLoader) activityLoader;
            ViewGroup container = fragmentLoader.loadViewContainer();
            // attachToRoot is false: the container only supplies layout params, and the fragment
            // attaches the view by returning it.
            rootView = fragmentLoader.loadInflater().inflate(getLayoutResId(), container, false);
        } else {
            Activity activity = activityLoader.loadActivity();
            activity.setContentView(getLayoutResId());
            ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
            // The layout's root is the first child of the content frame that setContentView just
            // filled.
            rootView = content.getChildAt(0);
        }

        // Runs from this constructor, before a subclass's constructor body and field initialisers.
        initViews();
    }

    protected abstract int getLayoutResId();

    protected abstract void initViews();

    public Activity getActivity() {
        return activityLoader.loadActivity();
    }

    public View getRootView() {
        return rootView;
    }

    public View findViewById(int id) {
        return rootView.findViewById(id);
    }

    public String getString(int resId) {
        return getActivity().getString(resId);
    }
}
