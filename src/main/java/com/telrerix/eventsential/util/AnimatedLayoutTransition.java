/*
 * Sets up a layout transition in which the four appear and disappear types and the CHANGING type
 * all run for 500 ms with one shared fast-out-slow-in interpolator. The one-argument constructor
 * delegates with logging off, and the two-argument one can attach a listener that logs each
 * transition start.
 */
package com.telrerix.eventsential.util;

import android.animation.LayoutTransition;
import android.content.Context;
import android.support.v4.view.animation.FastOutSlowInInterpolator;

public class AnimatedLayoutTransition extends LayoutTransition {

    public AnimatedLayoutTransition(Context context) {
        this(context, false);
    }

    public AnimatedLayoutTransition(Context context, boolean logTransitions) {
        super();

        long length = 500;
        setDuration(LayoutTransition.APPEARING, length);
        setDuration(LayoutTransition.CHANGE_APPEARING, length);
        setDuration(LayoutTransition.CHANGE_DISAPPEARING, length);
        setDuration(LayoutTransition.DISAPPEARING, length);

        FastOutSlowInInterpolator interpolator = new FastOutSlowInInterpolator();
        setInterpolator(LayoutTransition.APPEARING, interpolator);
        setInterpolator(LayoutTransition.CHANGE_APPEARING, interpolator);
        setInterpolator(LayoutTransition.CHANGE_DISAPPEARING, interpolator);
        setInterpolator(LayoutTransition.DISAPPEARING, interpolator);

        // CHANGING is off by default in LayoutTransition, so it must be enabled here or its
        // duration and interpolator would have no effect.
        super.enableTransitionType(CHANGING);
        super.setDuration(LayoutTransition.CHANGING, length);
        super.setInterpolator(LayoutTransition.CHANGING, interpolator);

        if (logTransitions) {
            this.addTransitionListener(new LayoutTransitionLogger(this));
        }
    }
}
