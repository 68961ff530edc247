/*
 * A linear layout that records its latest nonzero size and reports each size change to an optional
 * listener, so other code can react to the layout's dimensions or query them after layout.
 */
package com.telrerix.eventsential.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class NotifyingLinearLayout extends LinearLayout {

  private SizeChangeListener onSizeChangedListener;
  private int lastMeasuredWidth = 0;
  private int lastMeasuredHeight = 0;

  public NotifyingLinearLayout(Context context) {
    super(context);
  }

  public NotifyingLinearLayout(Context context, AttributeSet attrs) {
      super(context, attrs);
  }

  public NotifyingLinearLayout(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
  }

  @Override
  protected void onSizeChanged(int width, int height, int oldwidth, int oldheight) {
    super.onSizeChanged(width, height, oldwidth, oldheight);

    // A zero width or height is ignored, so the stored size keeps the last nonzero values and the
    // listener is not told about a collapsed layout.
    if (width == 0 || height == 0) {
      return;
    }

    // The size is stored before notifying, so the listener can read the same values through the
    // getters.
    this.lastMeasuredWidth = width;
    this.lastMeasuredHeight = height;

    if (this.onSizeChangedListener != null) {
      this.onSizeChangedListener.onSizeChanged(width, height);
    }
  }

  public SizeChangeListener getOnSizeChangedListener() {
    return onSizeChangedListener;
  }

  public void setOnSizeChangedListener(SizeChangeListener onSizeChangedListener) {
    this.onSizeChangedListener = onSizeChangedListener;
  }

  public int getLastMeasuredWidth() {
    return lastMeasuredWidth;
  }

  public void setLastMeasuredWidth(int lastMeasuredWidth) {
    this.lastMeasuredWidth = lastMeasuredWidth;
  }

  public int getLastMeasuredHeight() {
    return lastMeasuredHeight;
  }

  public void setLastMeasuredHeight(int lastMeasuredHeight) {
    this.lastMeasuredHeight = lastMeasuredHeight;
  }
}
