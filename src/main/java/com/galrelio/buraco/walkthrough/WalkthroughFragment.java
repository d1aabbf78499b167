/*
 * Renders one walkthrough page. newInstance places the page description in the fragment's
 * arguments as a Serializable, and onCreateView reads it back to fill in the inflated layout's
 * background, its top and bottom HTML texts with their colour, and the centre icon. It also sets
 * the alert text and starts an icon animation when the page has them.
 */
package com.galrelio.buraco.walkthrough;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galrelio.buraco.R;

public class WalkthroughFragment extends Fragment {
    private static final String ARG_WALKTHROUGH_PAGE = "walkthroughPage";
    
    public static WalkthroughFragment newInstance(WalkthroughPage walkthroughPage) {
        
        WalkthroughFragment fragment = new WalkthroughFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_WALKTHROUGH_PAGE, walkthroughPage);
        fragment.setArguments(args);
        return fragment;
    }
    
    /**
     * An empty public constructor lets the system recreate the fragment; its state comes back
     * through the arguments, not through fields.
     */
    public WalkthroughFragment() {
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_walkthrough, container, false);
    
        TextView textViewTop = (TextView) rootView.findViewById(R.id.walkthroughTextTop);
        TextView textViewBottom = (TextView) rootView.findViewById(R.id.walkthroughTextBottom);
        TextView textViewAlertBottom = (TextView) rootView.findViewById(R.id.walkthroughTextAlertBottom);
        ImageView imageView = (ImageView) rootView.findViewById(R.id.walkthroughImageIcon);
        WalkthroughPage walkthroughPage = (WalkthroughPage) getArguments().getSerializable(ARG_WALKTHROUGH_PAGE);
        
        // Without a page in the arguments, the layout is returned unfilled.
        if (walkthroughPage != null) {
            rootView.setBackgroundResource(walkthroughPage.getColorBgResId());
            
            textViewTop.setText(Html.fromHtml(getString(walkthroughPage.getTextTopResId())));
            textViewBottom.setText(Html.fromHtml(getString(walkthroughPage.getTextBottomResId())));
            
            textViewTop.setTextColor(getResources().getColor(walkthroughPage.getDefaultTextColorResId()));
            textViewBottom.setTextColor(getResources().getColor(walkthroughPage.getDefaultTextColorResId()));
            
            imageView.setBackgroundResource(walkthroughPage.getCenterIconResId());
            
            // Zero is the unset value left by the four-argument WalkthroughPage constructor, so
            // pages without an alert leave the alert view as the layout defines it.
            if (walkthroughPage.getTextBottomAlertResId() != 0) {
                textViewAlertBottom.setText(Html.fromHtml(getString(walkthroughPage.getTextBottomAlertResId())));
            }

            // The icon is set as a background, so an animated drawable resource has to be started
            // here before it plays.
            Drawable drawable = imageView.getBackground();
            if (drawable instanceof AnimationDrawable) {
                ((AnimationDrawable) drawable).start();
            }
        }
        
        return rootView;
    }
}
