/*
 * Callback interface that receives a width and a height when a size changes.
 */
package com.telrerix.eventsential.util;

public interface SizeChangeListener {
  void onSizeChanged (int wResult, int hResult);
}
