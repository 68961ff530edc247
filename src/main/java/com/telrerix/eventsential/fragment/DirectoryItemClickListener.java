/*
 * Handles taps on directory rows using two tags stored on the row view: the userId tag, held as
 * displayName, and the directoryId tag, held as email. A special marker value opens conversations;
 * otherwise the profile opens, and on tablets the adapter first records which entry is selected.
 */
package com.telrerix.eventsential.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.telrerix.eventsential.R;

class DirectoryItemClickListener implements AdapterView.OnItemClickListener {
    
    final DirectoryFragment directoryFragment;
    
    DirectoryItemClickListener(DirectoryFragment directoryFragment) {
        this.directoryFragment = directoryFragment;
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String email = (String) view.getTag(R.id.directoryId);
        String displayName = (String) view.getTag(R.id.userId);
        
        if (displayName != null && displayName.equals("__ID_CONVERSATIONS")) {
            directoryFragment.onConversationsClicked();
        } else {
            
            // The selected id prefers the userId tag, falls back to the directoryId tag, and is
            // otherwise an empty string; the list is then redrawn to show the selection.
            if (directoryFragment.getAppManager().isTablet()) {
                if(!TextUtils.isEmpty(displayName)) {
                	directoryFragment.adapter.currentUserId = displayName;
                } else if(!TextUtils.isEmpty(email)) {
                	directoryFragment.adapter.currentUserId = email;
                } else {
                	directoryFragment.adapter.currentUserId = "";
                }
                directoryFragment.adapter.notifyDataSetChanged();
            }
            
            directoryFragment.openProfile(email, displayName);
        }
    }
}
