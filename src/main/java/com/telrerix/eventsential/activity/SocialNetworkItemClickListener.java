/*
 * Handles a tap on a social-network row using the auth, name and provider tags stored on the row
 * view. When both auth and name are set, it queries the local DAO store for the single external
 * identity matching both. If that identity exists, the account is linked and the unlink dialog
 * opens. If not, the login activity chosen by the auth string (compared case-insensitively)
 * starts. Only HLLoginActivity also gets the provider and an auto-link flag.
 */
package com.telrerix.eventsential.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.telrerix.eventsential.Contact;
import com.telrerix.eventsential.R;
import com.telrerix.eventsential.dao.UserExternalIdentityDao;

/*
 * Click listener that is setup on the ProfileSocialNetworksActivity.
 */
class SocialNetworkItemClickListener implements AdapterView.OnItemClickListener {

    final ProfileSocialNetworksActivity activity;

    SocialNetworkItemClickListener(
            final ProfileSocialNetworksActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onItemClick(final AdapterView<?> parent, final View view,
            final int position, final long id) {
        
        // All three tags may be null; each is read as a String.
        String auth = (String) view.getTag(R.id.auth);
        String name = (String) view.getTag(R.id.name);
        String provider = (String) view.getTag(R.id.provider);
        Contact identity = null;
        // An empty auth or name skips the query, so identity stays null and the login branch
        // decides.
        if (!TextUtils.isEmpty(auth) && !TextUtils.isEmpty(name)) {
            // greenDAO's unique() returns null when no row matches and throws DaoException when
            // more than one does.
            try {
                identity = (Contact) activity.getSessionId()
                        .getDaoSession()
                        .getUserExternalIdentityDao()
                        .queryBuilder()
                        .where(UserExternalIdentityDao.Properties.Auth
                                .eq(auth), UserExternalIdentityDao.Properties.Name
                                .eq(name)).unique();
            } catch (de.greenrobot.dao.DaoException exception) {
                Log.e("ProfileSocNetAct", "User provider "
                        + "record was not unique: "
                        + exception.getMessage());
                // When more than one row matches, neither the dialog nor a login screen is shown.
                return;
            }
        }
        // The identity's name, not the row's tag, is handed to the dialog.
        if (identity != null) {
            activity.showUnlinkDialog(identity.getName());
        } else if (auth != null) {
            //Account not linked to Contact
            if (auth.equalsIgnoreCase("HigherLogic")) {
                Intent intent = new Intent(activity, 
                        HLLoginActivity.class);
                // Only this path sends extras; the other login activities start with a bare
                // intent.
                intent.putExtra("Provider", provider);
                intent.putExtra("AutoLinkProfile", true);
                activity.startActivity(intent);
            } else if (auth.equalsIgnoreCase("Twitter")) {
                Intent intent = new Intent(activity, 
                TwitterLoginActivity.class);
                activity.startActivity(intent);
            } else if (auth.equalsIgnoreCase("Facebook")) {
                Intent intent = new Intent(activity, 
                        FacebookLoginActivity.class);
                activity.startActivity(intent);
            } else if (auth.equalsIgnoreCase("LinkedIn")) {
                Intent intent  = new Intent(activity, 
                        LinkedInLoginActivity.class);
                activity.startActivity(intent);
            }
        }
    }
}
