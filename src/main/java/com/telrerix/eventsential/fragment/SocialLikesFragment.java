/*
 * Shows the social profiles of a list of user IDs passed in the fragment arguments, limited to the
 * selected event and sorted by family name then given name, and opens a profile when a row is
 * tapped. onCreate reads the IDs, onCreateView inflates the list and empty-state views, and
 * onActivityCreated builds a query that is reused. onResume reruns the query through updateList.
 * updateList refills one shared item list that PersonAdapter renders. Each row stores its user ID
 * as the plain view tag, which LikesItemClickListener reads to call openProfile.
 */
package com.telrerix.eventsential.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telrerix.eventsential.R;
import com.telrerix.eventsential.Session;
import com.telrerix.eventsential.account.AccountManager;
import com.telrerix.eventsential.activity.SocialProfileActivity;
import com.telrerix.eventsential.dao.SocialProfileDao;
import com.telrerix.eventsential.util.AvatarLayout;

import java.util.ArrayList;

import de.greenrobot.dao.query.Query;

/**
 * SocialLikesFragment
 * <p/>
 * Displays the social profiles of a list of users.
 */
public class SocialLikesFragment extends BaseFragment {

    /**
     * Caches a row's four child views so findViewById runs only once per inflated row.
     */
    private static class ViewHolder {
        AvatarLayout avatarView;
        TextView nameView;
        TextView titleView;
        TextView companyView;
    }

    /**
     * The list view
     */
    private ListView listView;

    /**
     * The view used to show when no items are found
     */
    private TextView emptyView;

    /**
     * Default analytics tracker fetched in onActivityCreated.
     */
    private com.google.analytics.tracking.android.Tracker client;

    /**
     * The list of users ids to load up and display
     */
    private ArrayList<String> userIds;

    /**
     * The list adapter
     */
    private PersonAdapter adapter = null;

    /**
     * The list of items displayed in the list
     */
    private ArrayList<Session> items = null;

    /**
     * The query to load the items into a list
     */
    private Query<Session> query = null;

    /**
     * Flag to indicate if the list adapter needs to be rebuilt or not
     */
    private boolean needsRebuild = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(false);

        Bundle args = getArguments();
        if (args != null) {
            // The IDs arrive under the "UserID" key; with no arguments the field stays null.
            userIds = args.getStringArrayList("UserID");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView;

        // With no container, a plain View is returned and listView stays null, which makes
        // updateList return early.
        if (container == null) {
            // No container, so return an empty view
            rootView = new View(getActivity());
        } else {
            rootView = inflater.inflate(R.layout.fragment_likes, container, false);

            listView = (ListView) rootView.findViewById(R.id.listView);
            emptyView = (TextView) rootView.findViewById(R.id.noItems);
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Built once and rerun on every resume: it matches profiles whose user ID is in userIds
        // and whose event is the selected one, sorted by family name then given name.
        query = getAppManager().getDaoSession().getSocialProfileDao().queryBuilder()
                .where(SocialProfileDao.Properties.UserId.in(userIds),
                        SocialProfileDao.Properties.EventId.eq(getAppManager().getSelectedEvent().getId()))
                .orderAsc(SocialProfileDao.Properties.FamilyName, SocialProfileDao.Properties.GivenName)
                .build();

        client = com.google.analytics.tracking.android.GoogleAnalytics.getInstance(getActivity()).getDefaultTracker();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes on every resume so data changed in other screens shows up when the user
        // returns.
        updateList();
    }

    private void updateList() {
        // Without an activity or an inflated list there is nothing to fill, so the call returns.
        if (getActivity() == null || listView == null) {
            return;
        }

        if (items == null) {
            // After the first load the same list object is cleared and refilled rather than
            // replaced, because the adapter renders this exact list and only needs
            // notifyDataSetChanged.
            items = new ArrayList<Session>(query.list());
        } else {
            items.clear();
            items.addAll(query.list());
        }
        int itemCount = items.size();

        if (itemCount > 0) {
            // A new adapter is built on the first non-empty load or when needsRebuild is set;
            // otherwise the existing one is told its list changed.
            if (adapter == null || needsRebuild) {
                // Create the list adapter
                adapter = new PersonAdapter(getActivity(),
                                            R.layout.listitem_directory_person,
                                            items);

                listView.setAdapter(adapter);

                needsRebuild = false;
            } else {
                adapter.notifyDataSetChanged();
            }

            // Attached on every refresh; each call replaces the previous listener.
            listView.setOnItemClickListener(new LikesItemClickListener(this));

            // Exactly one of the two views is visible: the list when rows exist, the "no items"
            // text when the query returns nothing.
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the social profile screen for one user, passing the ID under "UserID"; called by
     * LikesItemClickListener.
     */
    final void openProfile(String userId) {
        Intent i = new Intent(getActivity(), SocialProfileActivity.class);
        i.putExtra("UserID", userId);
        startActivity(i);
    }

    /**
     * Renders Session rows from the fragment's shared items list, reusing recycled rows and their
     * cached child views.
     */
    private class PersonAdapter extends ArrayAdapter<Session> {
        private Context context;
        private LayoutInflater inflater;
        private final int itemLayoutId;

        public PersonAdapter(Context context, int itemLayoutId, ArrayList<Session> items) {
            super(context, itemLayoutId, items);
            this.context = context;
            this.itemLayoutId = itemLayoutId;
            // The inflater comes from the adapter's context and is used to fill new row
            // containers.
            this.inflater = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout rowView;
            Session item;
            try {
                // A failed lookup returns a blank View instead of a row; such a view has no tag,
                // so tapping it opens nothing.
                item = getItem(position);
            } catch (NullPointerException e) {
                Log.e("SocLikesFrag$Adapter", "List item was null (position: " + position + ")");

                com.crashlytics.android.Crashlytics.log(Log.ERROR,
                         "SocLikesFrag$Adapter",
                         "NullPointerException when attempting to load list item from backing array (position: " + position + ")");

                // Uses the application context when the fragment is detached, so a view can still
                // be built.
                return (getActivity() != null) ? new View(getActivity()) : new View(getAppManager().getApplicationContext());
            } catch (IndexOutOfBoundsException e) {
                Log.e("SocLikesFrag$Adapter", "Index out of bounds: " + e.getMessage());

                com.crashlytics.android.Crashlytics.log(Log.ERROR,
                        "SocLikesFrag$Adapter",
                        "IndexOutOfBoundsException when attempting to load list item from backing array (position: " + position + ", size: " + getCount() + ")");

                return (getActivity() != null) ? new View(getActivity()) : new View(getAppManager().getApplicationContext());
            } catch (Exception e) {
                Log.e("SocLikesFrag$Adapter", "Unknown exception: " + e.getMessage());
                // Prints a stack trace only when the exception has no message.
                if (e.getMessage() == null) {
                    e.printStackTrace();
                }

                com.crashlytics.android.Crashlytics.log(Log.ERROR,
                        "SocLikesFrag$Adapter",
                        "Unrecognized exception when attempting to load list item from backing array: " + e.getMessage());

                return (getActivity() != null) ? new View(getActivity()) : new View(getAppManager().getApplicationContext());
            }

            // New rows wrap the item layout in a LinearLayout; inflating with attachToRoot true
            // adds the layout as the wrapper's child, matching the cast used for recycled rows.
            if (convertView == null) {
                rowView = new LinearLayout(getContext());
                inflater.inflate(itemLayoutId, rowView, true);
            } else {
                rowView = (LinearLayout) convertView;
            }

            // Reuse the cached child views when present
            AvatarLayout avatarView;
            TextView nameView;
            TextView titleView;
            TextView companyView;
            // The holder is stored under the R.id.viewHolder key so it does not collide with the
            // plain tag, which holds the user ID.
            if (rowView.getTag(R.id.viewHolder) != null) {
                ViewHolder holder = (ViewHolder) rowView.getTag(R.id.viewHolder);

                avatarView = holder.avatarView;
                nameView = holder.nameView;
                titleView = holder.titleView;
                companyView = holder.companyView;
            } else {
                avatarView = (AvatarLayout) rowView.findViewById(R.id.avatar);
                nameView = (TextView) rowView.findViewById(R.id.name);
                titleView = (TextView) rowView.findViewById(R.id.title);
                companyView = (TextView) rowView.findViewById(R.id.company);

                ViewHolder holder = new ViewHolder();
                holder.avatarView = avatarView;
                holder.nameView = nameView;
                holder.titleView = titleView;
                holder.companyView = companyView;

                rowView.setTag(R.id.viewHolder, holder);
            }

            // Given name first, then family name, joined by a single space, for example "Ada
            // Lovelace".
            nameView.setText(item.getGivenName() + " " + item.getFamilyName());

            // Title and organization rows collapse when their text is null or empty, so a recycled
            // row never shows a previous item's value.
            if (!TextUtils.isEmpty(item.getTitle())) {
                titleView.setText(item.getTitle());
                titleView.setVisibility(View.VISIBLE);
            } else {
                titleView.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(item.getOrganization())) {
                companyView.setText(item.getOrganization());
                companyView.setVisibility(View.VISIBLE);
            } else {
                companyView.setVisibility(View.GONE);
            }

            int placeholderImage = -1;
            int failImage = -1;
            boolean isMale = AccountManager.getInstance().isFavoritePerson(item.getEmailAddress());
            avatarView.setAvatarUrlAndName(item.getPictureUrl(), item.getGivenName(), item.getFamilyName(), placeholderImage, failImage, isMale);

            // Overwritten on every bind so a recycled row always reports the user ID of the item
            // it now shows.
            rowView.setTag(item.getUserId());

            return rowView;
        }
    }
}
