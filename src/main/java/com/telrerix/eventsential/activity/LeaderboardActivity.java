/*
 * Shows a ranked list of sessions, exhibitors or contributors for the selected event, built from a
 * JSON payload passed in the starting intent. onCreate reads the "id", "ContentType" and "Content"
 * extras, uses the id to pick the toolbar title, maps the type name to ItemType and then calls one
 * of three builders. Each builder parses the content, looks the ranked ids up in the local DAO
 * tables for the selected event, and fills the shared items list in the payload's order.
 * LeaderboardAdapter then renders that list. It relies on the itemType field to know which class
 * each element is, so the type must be set before any adapter is created.
 */
package com.telrerix.eventsential.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrerix.eventsential.Exhibitor2;
import com.telrerix.eventsential.R;
import com.telrerix.eventsential.Session2;
import com.telrerix.eventsential.Session;
import com.telrerix.eventsential.dao.ExhibitorDao;
import com.telrerix.eventsential.dao.SessionDao;
import com.telrerix.eventsential.dao.SocialProfileDao;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LeaderboardActivity extends InnerActivity {

    //members
    private ListView listView;
    private TextView emptyView;
    private LeaderboardAdapter adapter;
    /**
     * Backing list for the adapter. Each builder clears and refills it, and it holds Session2,
     * Exhibitor2 or ContributorScore objects depending on itemType.
     */
    private ArrayList<Object> items = new ArrayList<>();
    /**
     * Raw JSON text from the "Content" extra. It is set in onCreate before any builder parses it.
     */
    private String content;
    /**
     * Chosen once in onCreate. The adapter's getView reads it to decide which class to cast each
     * list element to.
     */
    ItemType itemType;

    enum ItemType {
        SESSION, EXHIBITOR, CONTRIBUTOR
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leaderboard);
        // If the base activity reports that the event failed to load, the activity closes before
        // it looks up views or reads data.
        if (eventLoadFailed) {
            finish();
            return;
        }

        //get layout elements
        listView = (ListView) findViewById(R.id.listView);
        emptyView = (TextView) findViewById(R.id.noItems);

        //get data passed in
        Intent intent = getIntent();
        final String id = intent.getStringExtra("id");
        final String typeName = intent.getStringExtra("ContentType");
        content = intent.getStringExtra("Content");

        //get colors
        int defaultColour = ContextCompat.getColor(this, R.color.ESBlue);
        // Uses the selected event's branding colour when both the event and its colour are
        // non-null; otherwise it falls back to the ESBlue resource.
        int colour = getSessionId().getSelectedEvent() == null || getSessionId().getSelectedEvent().getBrandingColor() == null
                ? defaultColour
                : getSessionId().getSelectedEvent().getBrandingColor();

        //setup the toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        ActionBar actionBar = setupToolbar(toolbar, colour, false);

        //set incoming title text
        if (actionBar!=null&&!TextUtils.isEmpty(id)) {
            // Substring tests run in this order and the first match wins. An id matching none of
            // them leaves the toolbar title unchanged.
            if (id.contains("MostSelectedSession"))
                actionBar.setTitle(getString(R.string.DashboardCardTitleMostSelectedSession));
            else if (id.contains("MostDiscussedSession"))
                actionBar.setTitle(getString(R.string.DashboardCardTitleMostDiscussedSession));
            else if (id.contains("MostLikedSessions"))
                actionBar.setTitle(getString(R.string.DashboardCardTitleMostLikedSession));
            else if (id.contains("MostSelectedExhibitor"))
                actionBar.setTitle(getString(R.string.DashboardCardTitleMostSelectedExhibitor));
            else if (id.contains("TopContributor"))
                actionBar.setTitle(getString(R.string.DashboardCardTitleTopContributor));
        }

        //read the item type
        if (TextUtils.isEmpty(typeName)) {
            // A missing or empty type closes the activity, because no builder or adapter cast
            // could be chosen without it.
            Log.e("LeaderboardAct", "Item type is required.");
            finish();
            return;
        }
        // Matching is exact and case-sensitive, so "session" is rejected as unrecognized and the
        // activity finishes.
        if (typeName.equals("Session")) itemType = ItemType.SESSION;
        else if (typeName.equals("Exhibitor")) itemType = ItemType.EXHIBITOR;
        else if (typeName.equals("Contributor")) itemType = ItemType.CONTRIBUTOR;
        else {
            Log.e("LeaderboardAct", "Item type was unrecognized: " + typeName);
            finish();
            return;
        }

        //add listener to the list of items
        listView.setOnItemClickListener(new LeaderboardItemClickListener(this));

        //build the correct content for the correct type of items
        switch (itemType) {
            // Each case fills items and attaches a new adapter; the three methods differ only in
            // the JSON key, the DAO queried and the item class.
            case SESSION:
                enableBeaconScanning();
                break;
            case EXHIBITOR:
                reprocessKnownRegions();
                break;
            case CONTRIBUTOR:
                sendBeaconMessages();
                break;
        }
    }

    /**
     * Builds the session leaderboard from the "items" array of the content, each entry carrying an
     * "id". The ids are looked up among Session2 rows of the selected event.
     */
    private void enableBeaconScanning() {

        //gather the ids for the client-requested items
        List<Long> ids = new ArrayList<>();
        JSONArray jsonItems = null;
        try {
            JSONObject jsonObject = new JSONObject(content);
            jsonItems = jsonObject.optJSONArray("items");
        } catch (Exception ex) {
            Log.e("LeaderboardAct", "Could not parse JSON content: " + ex.getMessage());
        }
        // A missing, empty or unparseable array shows the empty view. ids then stays empty, so the
        // list gets no sessions.
        if (jsonItems==null||jsonItems.length()==0) {
            launchAnnouncements();
        } else for (int k=0; k<jsonItems.length(); k++) {
            JSONObject obj = jsonItems.optJSONObject(k);
            // optLong returns 0 when "id" is absent, so such an entry still adds an id of 0.
            // Entries that are not objects are skipped.
            if (obj!=null)
                ids.add(obj.optLong("id"));
        }

        //rebuild a list of the sessions requested by the client
        List<Session2> sessions = getSessionId().getDaoSession().getSessionDao().queryBuilder().where(
                SessionDao.Properties.EventId.eq(getSessionId().getSelectedEvent().getId()),
                SessionDao.Properties.Id.in(ids)
        ).list();
        // The nested loops keep the payload's ranking rather than the query's order. For example,
        // ids [7, 3] with query results [3, 7] give items [session 7, session 3]. An id with no
        // matching row is dropped, and a repeated id adds the same session twice.
        items.clear();
        for (Long id : ids)
            for (Session2 session : sessions)
                if (session.getId().equals(id)) {
                    items.add(session);
                    break;
                }

        //setup the ui
        adapter = new LeaderboardAdapter(this, R.layout.listitem_leaderboard, items);
        listView.setAdapter(adapter);
    }

    /**
     * Same steps as the session builder, but the ids are looked up among Exhibitor2 rows of the
     * selected event, so rank order, dropped ids and the empty-view case behave the same way.
     */
    private void reprocessKnownRegions() {

        //gather the ids for the client-requested items
        List<Long> ids = new ArrayList<>();
        JSONArray jsonItems = null;
        try {
            JSONObject jsonObject = new JSONObject(content);
            jsonItems = jsonObject.optJSONArray("items");
        } catch (Exception ex) {
            Log.e("LeaderboardAct", "Could not parse JSON content: " + ex.getMessage());
        }
        if (jsonItems==null||jsonItems.length()==0) {
            launchAnnouncements();
        } else for (int k=0; k<jsonItems.length(); k++) {
            JSONObject obj = jsonItems.optJSONObject(k);
            if (obj!=null)
                ids.add(obj.optLong("id"));
        }

        //rebuild a list of the exhibitors requested by the client
        List<Exhibitor2> exhibitors = getSessionId().getDaoSession().getExhibitorDao().queryBuilder().where(
                ExhibitorDao.Properties.EventId.eq(getSessionId().getSelectedEvent().getId()),
                ExhibitorDao.Properties.Id.in(ids)
        ).list();
        // Rebuilds items in payload order. For example, ids [5, 9, 2] where 9 has no row gives
        // [exhibitor 5, exhibitor 2].
        items.clear();
        for (Long id : ids)
            for (Exhibitor2 exhibitor : exhibitors)
                if (exhibitor.getId().equals(id)) {
                    items.add(exhibitor);
                    break;
                }

        //setup the ui
        adapter = new LeaderboardAdapter(this, R.layout.listitem_leaderboard, items);
        listView.setAdapter(adapter);
    }

    /**
     * Builds the contributor leaderboard from the "leaders" array. Each leader's "poster" object
     * gives a "userID" and the leader gives a "score"; matching social profiles are then attached.
     */
    private void sendBeaconMessages() {

        //gather the ids for the client-requested items
        List<String> ids = new ArrayList<>();
        List<ContributorScore> contributors = new ArrayList<>();
        JSONArray jsonItems = null;
        try {
            JSONObject jsonObject = new JSONObject(content);
            jsonItems = jsonObject.optJSONArray("leaders");
        } catch (Exception ex) {
            Log.e("LeaderboardAct", "Could not parse JSON content: " + ex.getMessage());
        }
        if (jsonItems==null||jsonItems.length()==0) {
            launchAnnouncements();
        } else for (int k=0; k<jsonItems.length(); k++) {
            JSONObject obj = jsonItems.optJSONObject(k);
            if (obj!=null) {
                // A leader without a poster object is skipped entirely, so it is neither ranked
                // nor queried.
                JSONObject poster = obj.optJSONObject("poster");
                if (poster!=null) {
                    String id = poster.optString("userID");
                    ids.add(id);
                    // The profile starts null and is filled in below only when a stored profile
                    // with the same user id exists.
                    contributors.add(new ContributorScore(id, null, obj.optInt("score")));
                }
            }
        }

        //attach the social profiles of the contributors requested by the client
        List<Session> profiles = getSessionId().getDaoSession().getSocialProfileDao().queryBuilder().where(
                SocialProfileDao.Properties.EventId.eq(getSessionId().getSelectedEvent().getId()),
                SocialProfileDao.Properties.UserId.in(ids)
        ).list();
        items.clear();
        // Unlike sessions and exhibitors, every parsed contributor is kept, in payload order, even
        // without a profile. The adapter shows such rows with the unknown-item title.
        for (ContributorScore score : contributors) {
            for (Session profile : profiles) {
                if (profile.getUserId().equals(score.userId)) {
                    score.profile = profile;
                    break;
                }
            }
        }
        items.addAll(contributors);

        //setup the ui
        adapter = new LeaderboardAdapter(this, R.layout.listitem_leaderboard, items);
        listView.setAdapter(adapter);
    }

    /**
     * Hides the list and shows the "noItems" text. It is the only path that reveals the empty
     * view.
     */
    private void launchAnnouncements() {
        listView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * The toolbar's home arrow closes the screen; other items go to the base class.
     */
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
     * Custom list adapter for displaying the leaderboard items.
     */
    private class LeaderboardAdapter extends ArrayAdapter<Object> {

        //members
        private LayoutInflater inflater;
        private final int itemLayout;
        private DateFormat dateFormat, timeFormat, dayFormat;
        /**
         * One builder is shared by all rows and reset at the start of each getView call, so
         * subtitle text never carries over between rows.
         */
        private StringBuilder builder;

        /**
         * Initialize the adapter and set the members to the parameters passed in.
         */
        public LeaderboardAdapter(Context context, int itemLayoutResource, ArrayList<Object> data) {
            super(context, itemLayoutResource, data);

            this.itemLayout = itemLayoutResource;
            this.inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.builder = new StringBuilder();
            // Short date and time formats follow the device locale. The three formats below are
            // set to the event's time zone, so times show in event time whatever the device zone
            // is.
            this.dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
            this.timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
            // The "E" pattern gives the abbreviated day name, such as "Mon", used at the start of
            // session subtitles.
            this.dayFormat = new SimpleDateFormat("E");
            dateFormat.setTimeZone(getSessionId().getSelectedEvent().getTimeZone());
            timeFormat.setTimeZone(getSessionId().getSelectedEvent().getTimeZone());
            dayFormat.setTimeZone(getSessionId().getSelectedEvent().getTimeZone());

        }

        /**
         * Generates a view for the leaderboard item at the position passed in.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            //generate a new row for this item
            RelativeLayout row;
            builder.setLength(0);
            // A fresh row is a RelativeLayout with the item layout inflated into it; a recycled
            // row is cast back to that same wrapper.
            if (convertView == null) {
                row = new RelativeLayout(getContext());
                inflater.inflate(itemLayout, row, true);

            } else {
                row = (RelativeLayout) convertView;
            }

            //get the specific object
            Session2 session = null;
            Exhibitor2 exhibitor = null;
            ContributorScore contributor = null;
            try {
                // The cast follows itemType, so exactly one of the three locals becomes non-null
                // for a well-formed list.
                switch (itemType) {
                    case SESSION: session = (Session2)getItem(position); break;
                    case EXHIBITOR: exhibitor = (Exhibitor2)getItem(position); break;
                    case CONTRIBUTOR: contributor = (ContributorScore)getItem(position); break;
                    default: throw new IllegalArgumentException("Item was not a recognized type.");
                }
            } catch (Exception ex) {
                Log.e("LeaderboardAct&Adpt", "Exception while trying to cast leaderboard item: " + ex.getMessage());
                // On a failed cast the row is returned as it is, so a recycled row keeps whatever
                // content it last showed.
                return row;
            }

            //get the holder for the row buttons
            TextView title = (TextView)row.findViewById(R.id.title);
            TextView subtitle = (TextView)row.findViewById(R.id.subtitle);
            FrameLayout iconContainer = (FrameLayout)row.findViewById(R.id.iconContainer);
            ImageView icon = (ImageView)row.findViewById(R.id.icon);

            //configure the row
            if (session != null) {

                //configure the basic session button properties
                title.setText(session.getName());
                // Gives text such as "Mon 6/3/19 9:00 AM – 10:00 AM; Track A". The builder's
                // content is parsed as HTML, so "&ndash;" renders as a dash.
                builder.append(dayFormat.format(session.getStartTime())).append(" ").append(dateFormat.format(session.getStartTime())).append(" ");
                builder.append(timeFormat.format(session.getStartTime())).append(" &ndash; ").append(timeFormat.format(session.getEndTime()));
                // A location stored as the literal text "null" is treated like an empty one, and
                // the "; location" suffix is omitted.
                if (!TextUtils.isEmpty(session.getLocation()) && !session.getLocation().equals("null")) {
                    builder.append("; ").append(session.getLocation());
                }
                subtitle.setText(Html.fromHtml(builder.toString()));

                //mark the row with the session id
                row.setTag(R.id.itemId, session.getId());

            } else if (exhibitor != null) {  //configure the row

                //configure the basic exhibitor button properties
                title.setText(exhibitor.getName());
                // The subtitle is cleared explicitly so a recycled row does not keep an earlier
                // exhibitor's booth.
                if (TextUtils.isEmpty(exhibitor.getBooth())||exhibitor.getBooth().equals("null")) {
                    subtitle.setText("");
                } else {
                    String boothFormat = getString(R.string.ExhibitorBooth);
                    subtitle.setText(boothFormat.replace("[booth]", exhibitor.getBooth()));
                }

                //mark the row with the exhibitor id
                row.setTag(R.id.itemId, exhibitor.getId());

            } else if (contributor != null) {

                //configure the contributor
                if (contributor.profile != null)
                    title.setText(contributor.profile.getGivenName() + " " + contributor.profile.getFamilyName());
                else title.setText(getString(R.string.LeaderboardUnknownItem));
                // The "[n]" placeholder is swapped for the score; a score of 12 gives the resource
                // text with "12" in its place.
                subtitle.setText(getString(R.string.LeaderboardScoreLikes).replace("[n]", String.valueOf(contributor.score)));

                //mark the row with the contributor's user id
                row.setTag(R.id.itemId, contributor.userId);
            }

            //set the icon
            if (position==0) {
                // Only positions 0, 1 and 2 get the first, second and third icons. The final else
                // hides the container so a recycled row from the top three doesn't keep its icon.
                iconContainer.setVisibility(View.VISIBLE);
                icon.setImageResource(R.drawable.leaderboard_first);
            }
            else if (position==1) {
                iconContainer.setVisibility(View.VISIBLE);
                icon.setImageResource(R.drawable.leaderboard_second);
            }
            else if (position==2) {
                iconContainer.setVisibility(View.VISIBLE);
                icon.setImageResource(R.drawable.leaderboard_third);
            }
            else iconContainer.setVisibility(View.GONE);

            //return the new row
            return row;
        }
    }

    /**
     * Pairs a contributor's user id and score from the payload with the matching social profile,
     * which stays null when none is stored.
     */
    private class ContributorScore {
        public String userId;
        public Session profile;
        public int score;
        public ContributorScore(String id, Session profile, int score) {
            this.userId = id;
            this.profile = profile;
            this.score = score;
        }
    }
}
