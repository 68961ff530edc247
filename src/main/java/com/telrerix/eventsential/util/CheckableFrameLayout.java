/*
 * Makes a frame layout checkable by passing its check state to a CheckedTextView child with id
 * checkedTextView. The row's check mark then follows setChecked and toggle calls made on the
 * layout itself.
 */
package com.telrerix.eventsential.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;

import com.telrerix.eventsential.R;

public class CheckableFrameLayout extends FrameLayout implements Checkable {

  private CheckedTextView checkedTextView = null;

  public CheckableFrameLayout(Context context) {
    super(context);
  }

  public CheckableFrameLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public CheckableFrameLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  public void setChecked(boolean checked) {
    this.ensureCheckedTextView();

    if (this.checkedTextView != null) {
      this.checkedTextView.setChecked(checked);
    }
  }

  @Override
  public boolean isChecked() {
    this.ensureCheckedTextView();

    // Without the child, the layout reports unchecked, and set or toggle calls do nothing.
    return (this.checkedTextView == null) ? false : this.checkedTextView.isChecked();
  }

  @Override
  public void toggle() {
    this.ensureCheckedTextView();

    if (this.checkedTextView != null) {
      this.checkedTextView.toggle();
    }
  }

  private void ensureCheckedTextView() {
    // The child is looked up on first use and cached once found; a failed lookup is retried on the
    // next call.
    if (this.checkedTextView == null) {
      this.checkedTextView = (CheckedTextView)this.findViewById(R.id.checkedTextView);
    }
  }
}
