/*
 * Cycles an exhibitor row's interest icon through three levels on each tap. The exhibitor's
 * database id and current level are read from the image view's tags. The new level is reported to
 * the fragment's logInterestChange along with the exhibitor id string, and the icon and level tag
 * are then updated so the next tap continues from there.
 */
package com.telrerix.eventsential.fragment;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.telrerix.eventsential.R;

class InterestImageClickListener implements View.OnClickListener {
    final ExhibitorsFragment.ExhibitorAdapter adapter;
    final String exhibitorId;

    InterestImageClickListener(ExhibitorsFragment.ExhibitorAdapter adapter, String exhibitorId) {
        this.adapter = adapter;
        this.exhibitorId = exhibitorId;
    }

    public void onClick(View v) {
        try {
            Long exhibitorDBId = (Long) v.getTag(R.id.exhibitorListItemExhibitorId);
            Integer interestLevel = (Integer) v.getTag(R.id.exhibitorListItemInterestLevel);
            // Cycle the interest level: 0 -> 1 -> 2 -> 0
            if (interestLevel.intValue() >= 2) {
                interestLevel = Integer.valueOf(0);
            } else if (interestLevel.intValue() >= 0) {
                interestLevel = Integer.valueOf(interestLevel.intValue() + 1);
            } else {
                // A negative level such as -3 resets to 0 instead of being incremented to -2.
                interestLevel = Integer.valueOf(0);
            }
            this.adapter.fragment.logInterestChange(exhibitorDBId, this.exhibitorId, interestLevel);
            // Levels 1 and 2 get their own drawables, and 0 or any other value shows the
            // unselected icon.
            switch (interestLevel.intValue()) {
                case 1:
                    ((ImageView) v).setImageResource(R.drawable.exhibitor_selected);
                    break;
                case 2:
                    ((ImageView) v).setImageResource(R.drawable.exhibitor_visited);
                    break;
                default:
                    ((ImageView) v).setImageResource(R.drawable.exhibitor_unselected);
                    break;
            }
            // Storing the new level on the view is what lets the next tap read it; without this
            // each tap would start from the old level.
            v.setTag(R.id.exhibitorListItemInterestLevel, interestLevel);
            v.performHapticFeedback(1);
        } catch (Exception e) {
            // A missing level tag, or a view that is not an ImageView, throws above. In that case
            // the tap is only logged; the icon is unchanged and, if the throw came before
            // logInterestChange, nothing is reported.
            Log.e("ExhibitorsFrag$Adpt", "Exception caught while attempting to update exhibitor selection: " + e.getMessage());
            if (e.getMessage() == null) {
                e.printStackTrace();
            }
        }
    }
}
