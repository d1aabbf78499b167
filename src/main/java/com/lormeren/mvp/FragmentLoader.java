/*
 * Extends ActivityLoader with the inflater and container view a fragment needs.
 */
package com.lormeren.mvp;

import android.view.LayoutInflater;
import android.view.ViewGroup;

public interface FragmentLoader extends ActivityLoader {
    LayoutInflater loadInflater();
    ViewGroup loadViewContainer();
}
