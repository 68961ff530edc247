/*
 * Tracks whether the bio field differs from the bio the activity started with, writing the result
 * into the activity's bioChanged flag on every text change; the before and after hooks do nothing.
 */
package com.telrerix.eventsential.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

/*
 * Used in ProfileEditBioActivity. Reacts to changes to bio field.
 */
class BioTextWatcher implements TextWatcher {

    final ProfileEditBioActivity activity;

    BioTextWatcher(final ProfileEditBioActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(final Editable editable) {
        // Not used
    }


    @Override
    public void beforeTextChanged(final CharSequence sequence,
            final int start, final int count, final int after) {
        // Not used
    }


    @Override
    public void onTextChanged(final CharSequence sequence,
            final int start, final int before, final int count) {
        // When both the field and the original bio (null or "") are empty, the else branch sets
        // unchanged; without it, "" compared with a null original would count as changed. Example:
        // original "Hi" and text "" gives changed.
        if (!TextUtils.isEmpty(sequence)
                || !TextUtils.isEmpty(activity.originalBio)) {
            activity.bioChanged = !sequence.toString().equals(activity.originalBio);
        } else {
            activity.bioChanged = false;
        }
    }
}
