/*
 * Shows a set of ad views inside a borderless full-screen dialog that has one close button, and
 * passes each click on that button to every registered listener. Banner views can be handed over
 * before or after the layout is inflated: setBannerViews stores the list, and addAllBannerViews
 * attaches the views only once the container exists, so onCreateView picks up a list set earlier.
 * onDestroy drops all listeners and detaches the views from the container.
 */
package com.lormeren.smartads;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class SmartFullscreenAdFragment extends DialogFragment {

    /**
     * Manages events fired when close button is pressed
     */
    public interface OnCloseClickListener {
        void onCloseClicked(View button);
    }

    // === Private fields

    private ImageButton closeButton;
    private RelativeLayout adViewContainer;
    /**
     * Stays null until setBannerViews is called. Each element is cast to AdView when it is
     * attached, so an element of any other type throws ClassCastException there.
     */
    private List<Object> bannerViews = null;
    /**
     * The loop walks the live listener list, so a listener must not add or remove listeners from
     * inside its callback.
     */
    private View.OnClickListener closeOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Once clicked notifies all listeners that the close button was clicked
            for (OnCloseClickListener onClose : listeners) {
                onClose.onCloseClicked(v);
            }
        }
    };
    private List<OnCloseClickListener> listeners = new ArrayList<OnCloseClickListener>();


    // === Lifecycle methods

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A frameless style combined with a full-screen, no-title theme gives the dialog its
        // edge-to-edge look.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fullscreenad_fragment, container);
        this.closeButton = (ImageButton) v.findViewById(R.id.close_image_button);
        // The container must be assigned before addAllBannerViews runs, because that method does
        // nothing while the container is null.
        this.adViewContainer = (RelativeLayout) v.findViewById(R.id.ad_view_container);

        // Adds the banner view previously set if any
        this.addAllBannerViews();

        // Adds all listeners to the close button clicked event
        this.closeButton.setOnClickListener(this.closeOnClickListener);
        return v;
    }

    @Override
    public void onDestroy() {
        // Detaching the AdViews lets the same view objects be attached to another parent later,
        // since a View can have only one parent at a time.
        this.listeners.clear();
        if(this.adViewContainer != null) {
            this.adViewContainer.removeAllViews();
        }
        super.onDestroy();
    }

    // === Interface methods

    public void addOnCloseListener(OnCloseClickListener onClose) {
        // Duplicates are kept, so a listener added twice is called twice per click. A remove call
        // takes out only one occurrence.
        listeners.add(onClose);
    }

    public void removeOnCloseListener(OnCloseClickListener onClose) {
        listeners.remove(onClose);
    }

    public void clearOnCloseListeners() {
        listeners.clear();
    }

    /**
     * Old views are removed first so that a new list replaces the old one instead of stacking on
     * it. Passing null clears the container and leaves nothing to re-add.
     */
    public void setBannerViews(List<Object> views) {
        this.removeAllBannerViews();

        this.bannerViews = views;
        this.addAllBannerViews();
    }

    private void addAllBannerViews() {
        if(this.adViewContainer != null
                && this.bannerViews != null) {
            for(Object o : this.bannerViews) {
                // Every view fills the whole container, so with several views they overlap and the
                // last one added is drawn on top.
                this.adViewContainer.addView((AdView) o, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
    }

    /**
     * Only the container is emptied. The stored list is kept, so a later onCreateView attaches the
     * same views again.
     */
    public void removeAllBannerViews() {
        if(this.adViewContainer != null) {
            this.adViewContainer.removeAllViews();
        }
    }

}
