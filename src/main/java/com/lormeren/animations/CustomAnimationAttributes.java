package com.lormeren.animations;

import android.util.Property;
import android.view.View;
import android.view.animation.Interpolator;

/**
 * A property change of a CustomAnimation: it names its own view and property, and may start later
 * than the rest of its animation (startDelay in milliseconds).
 */
public class CustomAnimationAttributes extends AnimationAttributes {

    private View view;
    /**
     * Any float property of the view, e.g. View.ROTATION_Y; the inherited from and to are in its
     * units.
     */
    private Property<View, Float> property;
    /**
     * Added to the chain's start delay when CoreViewAnimation adds this change; FlipAnimation uses
     * it to start the face after the back.
     */
    private long startDelay;

    public CustomAnimationAttributes(View view, Property<View, Float> property, float from, float to,
                                     long duration, long startDelay, Interpolator interpolator) {
        super(from, to, duration, interpolator);
        this.view = view;
        this.property = property;
        this.startDelay = startDelay;
    }

    public View getView() {
        return view;
    }

    public Property<View, Float> getProperty() {
        return property;
    }

    public long getStartDelay() {
        return startDelay;
    }
}
