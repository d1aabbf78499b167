/*
 * Replacement for loopj's android-smart-image-view (com.loopj.android.image.SmartImageView), which
 * no registry serves, written from its callers: an ImageView whose setImageUrl hands the loading
 * on to Picasso. As the original, a missing url leaves the current image as it is.
 */
package com.loopj.android.image;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public class SmartImageView extends ImageView {

    public SmartImageView(Context context) {
        super(context);
    }

    public SmartImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmartImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setImageUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Picasso.with(getContext()).load(url).into(this);
    }
}
