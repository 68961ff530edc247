/*
 * Animator listener that sets the owner's newActivityButtonContainer to GONE when an animation
 * ends, so the container stops taking layout space. Android calls onAnimationEnd after
 * onAnimationCancel too, so a cancelled animation also hides it.
 */
package com.telrerix.eventsential.fragment;

import android.animation.Animator;
import android.view.View;

class HideOnAnimationEndListener implements Animator.AnimatorListener
{
  final TimelineFragment owner;
  
  HideOnAnimationEndListener(TimelineFragment owner)
  {
    this.owner = owner;
  }
  
  @Override
  public void onAnimationCancel(Animator animation)
  {}

  @Override
  public void onAnimationEnd(Animator animation)
  {
    owner.newActivityButtonContainer.setVisibility(View.GONE);
  }

  @Override
  public void onAnimationRepeat(Animator animation)
  {}

  @Override
  public void onAnimationStart(Animator animation)
  {}
}
