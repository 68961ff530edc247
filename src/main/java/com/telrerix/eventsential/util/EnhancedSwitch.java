/*
 * A Switch that can change its checked state without firing its change listener. It keeps its own
 * copy of the listener and detaches it around the change.
 */
package com.telrerix.eventsential.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

public class EnhancedSwitch extends Switch {

  private OnCheckedChangeListener checkedChangeListener = null;

  public EnhancedSwitch(Context context) {
    super(context);
  }

  public EnhancedSwitch(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
    // The listener is kept so that setCheckedWithoutNotify can reattach the same listener after
    // detaching it.
    this.checkedChangeListener = listener;

    super.setOnCheckedChangeListener(listener);
  }

  public void setCheckedWithoutNotify(boolean checked) {
    if (this.checkedChangeListener != null) {
      // Detaching through super leaves the stored copy intact, and that copy is what the reattach
      // step reads.
      this.setListenerEnabled(false);
      this.setChecked(checked);
      this.setListenerEnabled(true);
    } else {
      this.setChecked(checked);
    }
  }

  private void setListenerEnabled(boolean enabled) {
    if (enabled) {
      super.setOnCheckedChangeListener(checkedChangeListener);
    } else {
      super.setOnCheckedChangeListener(null);
    }
  }
}
