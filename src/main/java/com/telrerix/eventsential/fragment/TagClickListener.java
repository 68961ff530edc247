/*
 * Builds a mailto URI from the clicked view's tag and starts an ACTION_VIEW activity for it. Any
 * failure is logged and shown as a toast.
 */
package com.telrerix.eventsential.fragment;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.telrerix.eventsential.R;

/**
 * Opens a new email message to the address that the clicked row carries in its tag.
 */
class TagClickListener implements View.OnClickListener {
    final HlProfileFragment detailFragment;

    TagClickListener(HlProfileFragment detailFragment) {
        this.detailFragment = detailFragment;
    }

    @Override
    public void onClick(View v) {
        try {
            // The tag is concatenated as a string, so a null tag gives "mailto:null".
            Uri uri = Uri.parse("mailto:" + v.getTag());
            detailFragment.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (Exception e) {
            Log.w("HLProfileFragment", "Unable to open a new email message: " + e.getMessage());
            Toast.makeText(detailFragment.getActivity(),
                    detailFragment.getString(R.string.ErrorUnableToLoadEmail),
                    Toast.LENGTH_SHORT).show();
        }
    }
}
