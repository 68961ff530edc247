/*
 * A frame layout that lets a caller-supplied gesture detector watch touches heading for its
 * children, without taking those touches away from them.
 */
package com.telrerix.eventsential.util;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class FilterPanelContainer extends FrameLayout {

  private GestureDetectorCompat gestureDetector;

  public FilterPanelContainer(Context context) {
    super(context);
  }

  public FilterPanelContainer(Context context, AttributeSet attrs) {
      super(context, attrs);
  }

  public FilterPanelContainer(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
  }

  public GestureDetectorCompat getGestureDetector() {
    return gestureDetector;
  }

  public void setGestureDetector(GestureDetectorCompat gestureDetector) {
    this.gestureDetector = gestureDetector;
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    if (gestureDetector != null) {
      gestureDetector.onTouchEvent(ev);
    }

    // Returning false never intercepts, so children still receive every event; the detector sees
    // only the events the framework routes through interception.
    return false;
  }
}
