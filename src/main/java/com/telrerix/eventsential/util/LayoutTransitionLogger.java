/*
 * Writes a debug log line each time an AnimatedLayoutTransition starts animating a view, naming
 * the transition type.
 */
package com.telrerix.eventsential.util;

import android.animation.LayoutTransition;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

class LayoutTransitionLogger implements LayoutTransition.TransitionListener {
        final AnimatedLayoutTransition owner;

        LayoutTransitionLogger(AnimatedLayoutTransition owner) {
            this.owner = owner;
        }

        @Override
        public void startTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
            String type;
            // Maps the five LayoutTransition constants to their names; any other value is logged
            // as its number.
            switch (transitionType) {
                case LayoutTransition.APPEARING:
                    type = "APPEARING";
                    break;
                case LayoutTransition.CHANGE_APPEARING:
                    type = "CHANGE_APPEARING";
                    break;
                case LayoutTransition.CHANGE_DISAPPEARING:
                    type = "CHANGE_DISAPPEARING";
                    break;
                case LayoutTransition.DISAPPEARING:
                    type = "DISAPPEARING";
                    break;
                case LayoutTransition.CHANGING:
                    type = "CHANGING";
                    break;
                default:
                    type = String.valueOf(transitionType);
                    break;
            }

            // The view's tag identifies it in the log; an untagged view prints as null.
            Log.d("SimpleLayoutTransition", view.getTag() + " started " + type);
        }

        /**
         * Left empty, so only transition starts appear in the log.
         */
        @Override
        public void endTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
        }
    }
