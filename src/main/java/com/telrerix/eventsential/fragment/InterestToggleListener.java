/*
 * Runs the same three-level interest cycle on the exhibitor detail screen. It reads the database
 * id and level from the view's tags, stores the new level through the fragment's setInterestLevel,
 * then swaps in one of the fragment's preloaded drawables and updates the level tag.
 */
package com.telrerix.eventsential.fragment;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.telrerix.eventsential.R;

class InterestToggleListener implements View.OnClickListener {
    final ExhibitorDetailFragment fragment;
    final String exhibitorId;

    InterestToggleListener(ExhibitorDetailFragment fragment, String exhibitorId) {
        this.fragment = fragment;
        this.exhibitorId = exhibitorId;
    }

    public void onClick(View v) {
        try {
            Long exhibitorDBId = (Long) v.getTag(R.id.exhibitorListItemExhibitorId);
            Integer interestLevel = (Integer) v.getTag(R.id.exhibitorListItemInterestLevel);
            // When either tag is missing the tap does nothing: no level is stored and the icon
            // stays as it is.
            if (!(interestLevel == null || exhibitorDBId == null)) {
                // Cycle the interest level: 0 -> 1 -> 2 -> 0
                if (interestLevel >= 2) {
                    interestLevel = 0;
                } else if (interestLevel >= 0) {
                    interestLevel += 1;
                } else {
                    // Example: level 1 steps to 2, level 2 wraps to 0, and a negative level such
                    // as -1 is reset to 0.
                    interestLevel = 0;
                }
                // The level is persisted before the icon changes, so if setInterestLevel throws,
                // the icon and tag keep the old level.
                this.fragment.setInterestLevel(exhibitorDBId, this.exhibitorId, interestLevel);
                switch (interestLevel) {
                    case 1:
                        ((ImageView) v).setImageDrawable(this.fragment.selectedInterestDrawable);
                        break;
                    case 2:
                        ((ImageView) v).setImageDrawable(this.fragment.visitedInterestDrawable);
                        break;
                    default:
                        ((ImageView) v).setImageDrawable(this.fragment.unselectedInterestDrawable);
                        break;
                }
                // The next tap reads this tag, so it must hold the level that was just stored.
                v.setTag(R.id.exhibitorListItemInterestLevel, interestLevel);
                v.performHapticFeedback(1);
            }
        } catch (Exception e) {
            Log.e("ExhibitorDetailFragment", "Exception caught while attempting to update exhibitor selection: " + e.getMessage());
            if (e.getMessage() == null) {
                e.printStackTrace();
            }
        }
    }
}
