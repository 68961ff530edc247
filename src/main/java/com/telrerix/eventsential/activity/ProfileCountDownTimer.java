/*
 * Countdown that ignores its ticks and calls activity.reprocessKnownRegions once, when the full
 * duration given to the constructor has elapsed.
 */
package com.telrerix.eventsential.activity;

import android.os.CountDownTimer;

class ProfileCountDownTimer extends CountDownTimer {

  final ProfileActivity activity;

  ProfileCountDownTimer(ProfileActivity activity, long millisInFuture, long countDownInterval) {
    super(millisInFuture, countDownInterval);
    this.activity = activity;
  }

  @Override
  public void onTick(long millisUntilFinished) {
    // Do nothing
  }

  @Override
  public void onFinish() {
      activity.reprocessKnownRegions();
  }
  
}
