/*
 * Opens HLProfileActivity for the contact whose key and provider are stored as keyed tags on the
 * tapped view. Both values are passed through as intent extras, even when a tag is absent.
 */
package com.telrerix.eventsential.fragment;

import android.content.Intent;
import android.view.View;

import com.telrerix.eventsential.R;
import com.telrerix.eventsential.activity.HLProfileActivity;

class ProfileClickListener3 implements View.OnClickListener {

    final SocialProfileFragment fragment;

    ProfileClickListener3(SocialProfileFragment f) {
        fragment = f;
    }

    @Override
    public void onClick(View view) {
        // Open the profile for the contact tagged on the view
        String key = (String) view.getTag(R.id.key);
        // Both tags must be set on the view by the code that builds it; a missing tag yields a
        // null extra.
        String provider = (String) view.getTag(R.id.provider);

        Intent i = new Intent(fragment.getActivity(), HLProfileActivity.class);
        i.putExtra("ContactKey", key);
        i.putExtra("Provider", provider);

        fragment.startActivity(i);
    }
}
