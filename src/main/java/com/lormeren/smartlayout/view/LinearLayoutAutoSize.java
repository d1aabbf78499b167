package com.lormeren.smartlayout.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout whose fixed size, given in reference-screen pixels, is scaled to the screen when it
 * is attached (see SmartLayout).
 */
public class LinearLayoutAutoSize extends LinearLayout {

    /**
     * One flag per view instance, so every view is scaled once.
     */
    private final AutoSize autoSize = new AutoSize();

    public LinearLayoutAutoSize(Context context) {
        super(context);
    }

    public LinearLayoutAutoSize(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinearLayoutAutoSize(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * This four-argument LinearLayout constructor needs API 21.
     */
    public LinearLayoutAutoSize(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    @Override
    protected void onAttachedToWindow() {
        // Layout params come from the parent when the view is added. They exist by attach time,
        // not in the constructor.
        super.onAttachedToWindow();
        autoSize.adjust(this);
    }
}
