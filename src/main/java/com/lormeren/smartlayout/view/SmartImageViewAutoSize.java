package com.lormeren.smartlayout.view;

import android.content.Context;
import android.util.AttributeSet;

import com.loopj.android.image.SmartImageView;

/**
 * SmartImageView whose fixed size, given in reference-screen pixels, is scaled to the screen when
 * it is attached (see SmartLayout).
 */
public class SmartImageViewAutoSize extends SmartImageView {

    /**
     * One flag per view, so reattaching does not scale twice.
     */
    private final AutoSize autoSize = new AutoSize();

    public SmartImageViewAutoSize(Context context) {
        super(context);
    }

    public SmartImageViewAutoSize(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmartImageViewAutoSize(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onAttachedToWindow() {
        // Params are read only after super, once the parent has given them.
        super.onAttachedToWindow();
        autoSize.adjust(this);
    }
}
