/*
 * Click handler that calls the owner's insertNewActivity on every tap, with no checks of its own.
 */
package com.telrerix.eventsential.fragment;

import android.view.View;

class RetryClickListener4 implements View.OnClickListener
{
  final TimelineFragment owner;
  
  RetryClickListener4(TimelineFragment owner)
  {
    this.owner = owner;
  }

  @Override
  public void onClick(View v)
  {
    owner.insertNewActivity();
  }
}
