package com.telrerix.eventsential.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telrerix.eventsential.Notice;
import com.telrerix.eventsential.R;
import com.telrerix.eventsential.account.AccountManager;
import com.telrerix.eventsential.dao.MutedUserDao;
import com.telrerix.eventsential.dialogs.ConfirmDialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the user's active muted users and lets each one be unmuted after confirmation.
 */
public class MutedUsersActivity extends BaseActivity {

    //members
    private ListView listView;
    private MutedUsersAdapter adapter = null;
    private ArrayList<Notice> users;

    static void access$3000(MutedUsersActivity activity, String userId) {
        activity.confirmUnmute(userId);
    }

    static void access$3200(MutedUsersActivity activity, String userId) {
        activity.unmuteUser(userId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mutedusers);
        setupToolbar((Toolbar)findViewById(R.id.toolbar), ContextCompat.getColor(this, R.color.ESOrange), false);

        //get layout elements
        listView = (ListView)findViewById(R.id.listView);

        //set listeners
        listView.setOnItemClickListener(new MutedUserItemClickListener(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is reloaded on every resume, so changes made elsewhere show up on return.
        enableBeaconScanning();
    }

    private void enableBeaconScanning() {

        //load the active muted users, ordered by name
        List<Notice> notices = getSessionId().getDaoSession().getMutedUserDao().queryBuilder().where(
                MutedUserDao.Properties.IsActive.eq(true)
        ).orderAsc(MutedUserDao.Properties.Name).list();

        // The same list instance is reused because the adapter keeps a reference to it. Replacing
        // the list would leave the adapter showing stale data.
        if (users == null)
            users = new ArrayList<>(notices);
        else {
            users.clear();
            users.addAll(notices);
        }

        //check if we need to create the adapter
        if (adapter == null) {
            adapter = new MutedUsersAdapter(this, R.layout.listitem_muted_user, users);
            listView.setAdapter(adapter);
        } else adapter.notifyDataSetChanged();
    }

    void confirmUnmute(String userId) {

        //configure the dialog
        ConfirmDialogFragment dialog = ConfirmDialogFragment.newInstance();
        Bundle args = new Bundle();
        // An icon id of 0 is passed for the dialog's "iconId" argument.
        args.putInt("iconId", 0);
        args.putString("title", getString(R.string.SocialProfileUnmuteDialogTitle));
        args.putString("message", getString(R.string.SocialProfileUnmuteDialogMessage));
        args.putString("yesButtonText", getString(R.string.SocialProfileUnmuteDialogYesButton));
        args.putString("noButtonText", getString(android.R.string.cancel));
        dialog.setArguments(args);
        // The callback carries the user id, so confirming unmutes that user.
        dialog.setListener(new MutedUsersConfirmCallback(this, userId));

        //show the dialog
        dialog.show(getSupportFragmentManager(), "YesNoDialogFragment");

    }

    /**
     * Updates the mute state, then reloads the list from the database so the user drops out of the
     * active list.
     */
    void unmuteUser(String userId) {
        AccountManager.getInstance().setUserMuted(userId, null, false);
        enableBeaconScanning();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        //get the selected item id
        int id = item.getItemId();

        //delegate to the correct handler
        if (id == android.R.id.home) {
            finish();
            return true;
        } else return super.onOptionsItemSelected(item);

    }

    /**
     * Custom list adapter for displaying the muted users.
     */
    private class MutedUsersAdapter extends ArrayAdapter<Notice> {

        //members
        private Context context;
        private LayoutInflater inflater;
        private final int itemLayoutId;

        /**
         * Initialize the adapter and set the members to the parameters passed in.
         */
        public MutedUsersAdapter(Context context, int layoutResourceId, ArrayList<Notice> data) {
            super(context, layoutResourceId, data);
            this.context = context;
            this.itemLayoutId = layoutResourceId;
            this.inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Generates a view for the muted user at the position passed in.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            //generate a view for the muted user
            View row;
            Notice item = this.getItem(position);
            // A null item gets a blank placeholder view instead of a row.
            if (item==null) row = new View(context);
            else {

                //generate a new row for this user
                FrameLayout layout;
                if (convertView == null) {
                    layout = new FrameLayout(getContext());
                    row = layout;
                    inflater.inflate(itemLayoutId, layout, true);

                } else {
                    // Assumes any recycled view is the FrameLayout made here, and never the blank
                    // placeholder.
                    layout = (FrameLayout) convertView;
                    row = layout;
                }

                //get the holder for the row buttons
                TextView message = (TextView)layout.findViewById(R.id.name);

                //load properties onto the row components
                message.setText(item.getName());

                //mark the row with the user id
                layout.setTag(R.id.userId, item.getUserId());
            }

            //return the new row
            return row;
        }
    }
}
