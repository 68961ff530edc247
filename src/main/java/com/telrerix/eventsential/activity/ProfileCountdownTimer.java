/*
 * Waits the given duration and then calls uploadSocialStatus once on the profile screen. Ticks do
 * nothing, so the interval has no visible effect.
 */
package com.telrerix.eventsential.activity;

import android.os.CountDownTimer;

class ProfileCountdownTimer extends CountDownTimer {
    final ProfileActivity activity;

    ProfileCountdownTimer(ProfileActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        //nothing to do
    }

    @Override
    public void onFinish() {
        activity.uploadSocialStatus();
    }
}
