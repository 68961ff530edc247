/*
 * Switches between the schedule list and a no-results message after each filter pass, based on how
 * many items the filter kept.
 */
package com.telrerix.eventsential.activity;

import android.view.View;
import android.widget.Filter;

import com.telrerix.eventsential.R;

/*
 * Used in SessionPickerActivity. Displays a no-results message when the
 * filter finds nothing.
 */
class SessionFilterCompleteListener implements Filter.FilterListener {
    
    final SessionPickerActivity activity;
    
    SessionFilterCompleteListener(final SessionPickerActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onFilterComplete(final int count) {
        // count is the number of items left after filtering; a search matching nothing gives 0.
        if (count == 0) {
            activity.noItemsText.setText(R
                    .string.ScheduleNoResults);
            activity.noItemsText.setVisibility(View.VISIBLE);
            activity.scheduleList.setVisibility(View.GONE);
        } else {
            // Both views are set in this branch too, so an earlier empty result is undone when a
            // later filter finds items.
            activity.noItemsText.setVisibility(View.GONE);
            activity.scheduleList.setVisibility(View.VISIBLE);
        }
    }
}
