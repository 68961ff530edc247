/*
 * Lets the user pick one session of the selected event from a list sorted by start time, and hands
 * the chosen id and name back to the calling activity through returnSession. enableBeaconScanning
 * is the central reload. It turns the tags checked in the side filter panel into SQL conditions
 * and queries greenDAO for either the sessions with interest level 1 or all active sessions. It
 * then sorts them, feeds DrawerAdapter, and works out which row starts next and which jump button
 * to show. It does nothing while filterAdapter is null, so reprocessKnownRegions, which builds
 * that adapter from the event's tag groups, has to run before it, as onResume does. Menu state,
 * tab styling and the panel and snackbar animations are all recomputed from the shared fields
 * filterOpen, selectedTab and filterAdapter.selectedIds.
 */
package com.telrerix.eventsential.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.telrerix.eventsential.R;
import com.telrerix.eventsential.Session2;
import com.telrerix.eventsential.Tag;
import com.telrerix.eventsential.TagGroup;
import com.telrerix.eventsential.dao.SessionDao;
import com.telrerix.eventsential.dao.SessionTagDao;
import com.telrerix.eventsential.dao.TagDao;
import com.telrerix.eventsential.dao.TagGroupDao;
import com.telrerix.eventsential.model.ExhibitorItem;
import com.telrerix.eventsential.util.CheckableFrameLayout;
import com.telrerix.eventsential.util.CommonTools;
import com.telrerix.eventsential.util.FilterPanelContainer;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class SessionPickerActivity extends InnerActivity {

    /**
     * Built by enableBeaconScanning on the first non-empty load, and again whenever
     * needsAdapterReset is set. It stays null as long as no load has found a session.
     */
    DrawerAdapter sessionAdapter = null;
    FilterAdapter filterAdapter = null;
    /**
     * Sorted result of the last database load. Once it exists it is refilled in place rather than
     * reassigned. It is also the list DrawerAdapter was constructed around, so the adapter's
     * clear() and add() during text filtering rewrite this same list.
     */
    private ArrayList<Session2> sessions = null;
    /**
     * Flattened filter panel rows: for each tag group that has tags, one heading row followed by
     * its tag rows. reprocessKnownRegions clears and refills this list in place, and FilterAdapter
     * was built on it, so notifyDataSetChanged is enough to show the rebuilt rows.
     */
    private ArrayList<ExhibitorItem> filterItems = new ArrayList<>();
    private ScheduleUpdateReceiver scheduleReceiver = null;
    private Menu menu = null;
    private MenuItem searchItem = null;
    /**
     * Created in onCreate and passed with every search filter request, both from the search view
     * and from the re-filter after a reload.
     */
    Filter.FilterListener filterListener = null;
    GestureDetectorCompat gestureDetector = null;
    /**
     * 0 means My Schedule and 1 means All Sessions. At -1, enableBeaconScanning chooses the tab
     * itself, picking My Schedule when at least one of the user's sessions passes the filter.
     */
    private int selectedTab = -1;
    /**
     * Index in sessions of the first session that starts after the current time, or -1 when none
     * does. getView compares it with each row position to decide where to draw the up-next marker.
     */
    int upNextPosition = -1;
    /**
     * When true, the next non-empty load builds a new DrawerAdapter instead of refilling the
     * current one. onCreate sets it, so the first load always creates one.
     */
    boolean needsAdapterReset = false;
    /**
     * True from the moment the panel starts opening until hideFilterPanel starts closing it. The
     * fling handler, the filter menu item and updateMenuItems all read it.
     */
    boolean filterOpen = false;
    /**
     * Set by each completed enableBeaconScanning run from where upNextPosition lies relative to
     * the visible rows, and applied by sendBeaconMessages. Every such run leaves at most one of
     * the two true.
     */
    boolean showTopJump = true;
    boolean showBottomJump = true;
    /**
     * While true, sendBeaconMessages leaves both jump buttons exactly as they are.
     */
    private boolean jumpDisabled = false;
    private ToggleButton myScheduleTab;
    private ToggleButton allSessionsTab;
    ListView scheduleList;
    ListView filterList;
    TextView noItemsText;
    LinearLayout filterPanel;
    private FilterPanelContainer filterPanelContent;
    private Button filterCloseButton;
    private Button filterClearButton;
    View backdrop;
    private FrameLayout filterTopBar;
    private FrameLayout filterClearButtonContainer;
    private FrameLayout topJumpContainer;
    private TextView topJumpText;
    private ImageView topJumpButton;
    private View topJumpButtonBackground;
    private FrameLayout bottomJumpContainer;
    private TextView bottomJumpText;
    private ImageView bottomJumpButton;
    private View bottomJumpButtonBackground;
    LinearLayout snackbar;
    private TextView snackbarLabel;
    private Button snackbarButton;
    /**
     * These drawables are loaded once in onCreate and tinted with the accent color in every
     * onResume. getView reads selectedIcon and unselectedIcon for each row it draws, so rows drawn
     * after a resume pick up the current tint.
     */
    private Drawable unselectedIcon;
    private Drawable selectedIcon;
    private Drawable checkIcon;
    private Drawable arrowRightIcon;
    private Drawable skipUpIcon;
    private Drawable skipDownIcon;
    private Drawable comingUpArrowIcon;
    /**
     * Short time format in the selected event's time zone, used for the current-time labels on the
     * up-next marker and on both jump buttons.
     */
    private DateFormat timeFormat;
    private com.google.analytics.tracking.android.Tracker tracker;

    /**
     * Gesture callbacks for the filter panel content, installed in onResume through a new
     * GestureDetectorCompat.
     */
    private class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Returning true reports the down event as consumed, which is what lets the later move and
         * up events of the same gesture, and so a fling, reach the detector.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Only a mostly horizontal fling to the right closes the panel. With velocityX 1200
            // and velocityY -300 the test passes, while velocityX 400 with velocityY 900 fails
            // because the vertical speed dominates. Nothing happens when the panel is already
            // closed.
            if (velocityX > 0 && velocityX > Math.abs(velocityY) && filterOpen) {
                hideFilterPanel();
            }

            // The fling is reported as consumed even when it did not close the panel.
            return true;
        }
    }

    /**
     * Registered in onResume and unregistered in onPause, so updates that arrive while the
     * activity is paused are not seen here. It acts only on successful updates for the currently
     * selected event.
     */
    public class ScheduleUpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Nothing happens when no event is selected.
            if (getSessionId().getSelectedEvent() != null) {

                // A missing EventID extra reads as 0, which then matches only an event whose id is
                // 0.
                long eventID = intent.getLongExtra("EventID", 0);

                if (eventID == getSessionId().getSelectedEvent().getId()) {

                    Log.v("SessionPickerAct", "Received broadcast notification for schedule update");

                    // A missing Success extra counts as a failure, and nothing is reloaded.
                    if (intent.getBooleanExtra("Success", false)) {
                        // Reloads the sessions with the current tag selection first, then rebuilds
                        // the filter rows. Checks are kept through selectedIds.
                        enableBeaconScanning();
                        reprocessKnownRegions();
                    }
                }
            }
        }
    }

    /**
     * Cached child views of one schedule row, stored on the row under R.id.viewHolder so recycled
     * rows skip findViewById.
     */
    private static class SessionViewHolder {
        ImageView toggleIcon;
        TextView nameText;
        TextView dateText;
        TextView locationText;
        ImageView arrowIcon;
        TextView upNextTime;
        TextView upNextLabel;
        View upNextBar;
        View upNextDot;
        ImageView upNextTriangle;
        RelativeLayout upNextLayout;
        RelativeLayout contentLayout;
    }

    /**
     * Adapter for the session list. It keeps a clone of the latest sessions in allSessions as the
     * source for text filtering, while the adapter's own contents are replaced by each filter
     * result.
     */
    class DrawerAdapter extends ArrayAdapter<Session2> {
        private final int layoutId;
        /**
         * Source list for text search. enableBeaconScanning replaces it with a fresh clone each
         * time it reuses this adapter.
         */
        public ArrayList<Session2> allSessions;
        public ArrayList<Session2> filteredSessions;
        public DateFormat dateFormat;
        public DateFormat timeFormat;
        public DateFormat dayFormat;
        /**
         * One builder is reused for every row instead of a new one per row. That works because
         * ListView calls getView on the UI thread only.
         */
        public StringBuilder textBuilder;
        private Context context;
        private LayoutInflater inflater;
        private Filter filter;

        /**
         * The list passed in becomes the ArrayAdapter's backing list, while allSessions is a
         * shallow clone that later refills of that list do not touch. All three formats use the
         * selected event's time zone, so times appear in event local time rather than device time.
         * A selected event must exist when this runs.
         */
        public DrawerAdapter(Context context, int layoutId, ArrayList<Session2> sessions) {
            super(context, layoutId, sessions);

            this.context = context;
            this.layoutId = layoutId;
            this.allSessions = (ArrayList<Session2>) sessions.clone();
            this.filter = new SessionFilter();
            this.inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.textBuilder = new StringBuilder();
            this.dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
            this.timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
            // Pattern E gives the abbreviated weekday name in the default locale.
            this.dayFormat = new SimpleDateFormat("E");

            dateFormat.setTimeZone(getSessionId().getSelectedEvent().getTimeZone());
            timeFormat.setTimeZone(getSessionId().getSelectedEvent().getTimeZone());
            dayFormat.setTimeZone(getSessionId().getSelectedEvent().getTimeZone());
        }

        /**
         * Lookup failures are logged to Logcat and to Crashlytics, and answered with an empty
         * placeholder View so the list keeps drawing. The size logged for an out-of-range index is
         * that of allSessions, not of the adapter's current contents.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Session2 session = null;

            try {
                session = getItem(position);
            } catch (NullPointerException e) {
                Log.e("SessPickerFrag$Adap", "List item was null (position: " + position + ")");
                com.crashlytics.android.Crashlytics.log(android.util.Log.ERROR, "SessPickerFrag$Adap", "NullPointerException when attempting to load list item from backing array (position: " + position + ")");
                return new View(context);
            } catch (IndexOutOfBoundsException e) {
                Log.e("SessPickerFrag$Adap", "Index out of bounds: " + e.getMessage());
                com.crashlytics.android.Crashlytics.log(android.util.Log.ERROR, "SessPickerFrag$Adap", "IndexOutOfBoundsException when attempting to load list item from backing array (position: " + position + ", size: " + this.allSessions.size() + ")");
                return new View(context);
            } catch (Exception e) {
                Log.e("SessPickerFrag$Adap", "Unknown exception: " + e.getMessage());

                if (e.getMessage() == null) {
                    e.printStackTrace();
                }

                com.crashlytics.android.Crashlytics.log(android.util.Log.ERROR, "SessPickerFrag$Adap", "Unrecognized exception when attempting to load list item from backing array: " + e.getMessage());
                return new View(context);
            }

            View v;
            FrameLayout layout;

            // New rows are a FrameLayout wrapping the inflated item layout. A recycled row is cast
            // back to FrameLayout, which matches because this adapter creates every row the same
            // way.
            if (convertView == null) {
                v = new FrameLayout(getContext());
                layout = (FrameLayout) v;

                inflater.inflate(layoutId, layout, true);
            } else {
                layout = (FrameLayout) convertView;
                v = layout;
            }

            ImageView toggleIcon;
            TextView nameText;
            TextView dateText;
            TextView locationText;
            ImageView arrowIcon;
            TextView upNextTime;
            TextView upNextLabel;
            View upNextBar;
            View upNextDot;
            ImageView upNextTriangle;
            RelativeLayout upNextLayout;
            RelativeLayout contentLayout;

            // Only when a row is first built are its views looked up and its arrow and up-next
            // triangle drawables set. A recycled row keeps those drawables and just reads its
            // views from the cached holder.
            if (layout.getTag(R.id.viewHolder) != null) {
                SessionViewHolder holder = (SessionViewHolder) layout.getTag(R.id.viewHolder);
                toggleIcon = holder.toggleIcon;
                nameText = holder.nameText;
                dateText = holder.dateText;
                locationText = holder.locationText;
                arrowIcon = holder.arrowIcon;
                upNextTime = holder.upNextTime;
                upNextLabel = holder.upNextLabel;
                upNextBar = holder.upNextBar;
                upNextDot = holder.upNextDot;
                upNextTriangle = holder.upNextTriangle;
                upNextLayout = holder.upNextLayout;
                contentLayout = holder.contentLayout;
            } else {
                toggleIcon = (ImageView) layout.findViewById(R.id.sessionToggle);
                nameText = (TextView) layout.findViewById(R.id.sessionName);
                dateText = (TextView) layout.findViewById(R.id.sessionDate);
                locationText = (TextView) layout.findViewById(R.id.sessionLocation);
                arrowIcon = (ImageView) layout.findViewById(R.id.selectionArrow);

                arrowIcon.setImageDrawable(arrowRightIcon);

                upNextTime = (TextView) layout.findViewById(R.id.upNextTime);
                upNextLabel = (TextView) layout.findViewById(R.id.upNextLabel);
                upNextBar = layout.findViewById(R.id.upNextBar);
                upNextDot = layout.findViewById(R.id.upNextDot);
                upNextTriangle = (ImageView) layout.findViewById(R.id.upNextTriangle);

                upNextTriangle.setImageDrawable(comingUpArrowIcon);

                upNextLayout = (RelativeLayout) layout.findViewById(R.id.upNext);
                contentLayout = (RelativeLayout) layout.findViewById(R.id.content);

                SessionViewHolder holder = new SessionViewHolder();
                holder.toggleIcon = toggleIcon;
                holder.nameText = nameText;
                holder.dateText = dateText;
                holder.locationText = locationText;
                holder.arrowIcon = arrowIcon;
                holder.upNextTime = upNextTime;
                holder.upNextLabel = upNextLabel;
                holder.upNextBar = upNextBar;
                holder.upNextDot = upNextDot;
                holder.upNextTriangle = upNextTriangle;
                holder.upNextLayout = upNextLayout;
                holder.contentLayout = contentLayout;

                layout.setTag(R.id.viewHolder, holder);
            }

            // The selection arrow is always hidden in this picker. The toggle icon shows interest
            // level 1 as selected and any other level as unselected.
            arrowIcon.setVisibility(View.GONE);

            if (session.getInterestLevel() == 1) {
                toggleIcon.setImageDrawable(SessionPickerActivity.this.selectedIcon);
            } else {
                toggleIcon.setImageDrawable(SessionPickerActivity.this.unselectedIcon);
            }

            toggleIcon.setVisibility(View.VISIBLE);
            nameText.setText(session.getName());

            // Build the day, date and time range text in the shared StringBuilder
            textBuilder.setLength(0);
            textBuilder.append(dayFormat.format(session.getStartTime()));
            textBuilder.append(" ");
            textBuilder.append(dateFormat.format(session.getStartTime()));
            textBuilder.append(" ");
            textBuilder.append(timeFormat.format(session.getStartTime()));
            textBuilder.append(" &ndash; ");
            textBuilder.append(timeFormat.format(session.getEndTime()));

            // fromHtml turns the &ndash; entity into an en dash. The text takes the shape weekday,
            // short date, start time, dash, end time.
            dateText.setText(Html.fromHtml(textBuilder.toString()));

            // The location line is hidden both for empty text and for the literal text null.
            if (TextUtils.isEmpty(session.getLocation()) || session.getLocation().equals("null")) {
                locationText.setVisibility(View.GONE);
            } else {
                locationText.setText(session.getLocation());
                locationText.setVisibility(View.VISIBLE);
            }

            // Only the row whose position equals upNextPosition shows the marker. The marker is
            // tinted with the event's branding color when one is set, and its label shows the
            // current time, not the session time. Every other row must hide the marker explicitly,
            // because rows are recycled and may still show it from an earlier position.
            if (upNextPosition == position) {

                if (getSessionId().getSelectedEvent() != null && getSessionId().getSelectedEvent().getBrandingColor() != null) {
                    int color = getSessionId().getSelectedEvent().getBrandingColor();

                    upNextTime.setTextColor(color);
                    upNextLabel.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                    upNextBar.setBackgroundColor(color);
                    upNextDot.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                }

                upNextTime.setText(SessionPickerActivity.this.timeFormat.format(new Date()));
                upNextLayout.setVisibility(View.VISIBLE);

            } else {
                upNextLayout.setVisibility(View.GONE);
            }

            // The session id and name are stored on the row view itself, so code holding only the
            // row view can read them without going through the adapter.
            layout.setTag(R.id.scheduleListItemId, session.getId());
            layout.setTag(R.id.scheduleListItemName, session.getName());

            return v;
        }

        /**
         * Returns the single SessionFilter created in the constructor. The null check recreates it
         * only if it has been cleared.
         */
        @Override
        public Filter getFilter() {
            if (filter == null) {
                filter = new SessionFilter();
            }

            return filter;
        }

        private class SessionFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                String test = constraint.toString().toLowerCase();

                FilterResults result = new FilterResults();
                if (!TextUtils.isEmpty(test)) {

                    ArrayList<Session2> filteredList = new ArrayList<>();
                    ArrayList<Session2> allList = new ArrayList<>();

                    // The search loop runs over a local copy of allSessions, so it never iterates
                    // the shared list directly.
                    synchronized (this) {
                        allList.addAll(allSessions);
                    }

                    int count = allList.size();
                    for (int i = 0; i < count; i++) {
                        Session2 session = allList.get(i);

                        if (session.toString().contains(test)) {
                            filteredList.add(session);
                        }
                    }

                    result.count = filteredList.size();
                    result.values = filteredList;
                } else {
                    synchronized (this) {
                        result.values = allSessions;
                        result.count = allSessions.size();
                    }
                }

                return result;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                filteredSessions = (ArrayList<Session2>) results.values;
                notifyDataSetChanged();
                clear();

                int count = filteredSessions.size();
                for (int i = 0; i < count; i++) {
                    Session2 session = filteredSessions.get(i);
                    add(session);
                }

                notifyDataSetInvalidated();
            }
        }
    }

    /**
     * Cached heading and checkable views of one filter row.
     */
    private static class FilterViewHolder {
        TextView headingView;
        CheckedTextView itemCheck;
    }

    /**
     * Shows filterItems as heading rows and checkable tag rows. selectedIds maps each checked tag
     * id to its ExhibitorItem. It is the source that enableBeaconScanning, updateMenuItems and
     * reprocessKnownRegions read for the current tag selection.
     */
    class FilterAdapter extends ArrayAdapter<ExhibitorItem> {
        private final int layoutId;
        public HashMap<Long, ExhibitorItem> selectedIds;
        public ArrayList<ExhibitorItem> originalItems;
        private LayoutInflater inflater;
        private Context context;

        public FilterAdapter(Context context, int layoutId, ArrayList<ExhibitorItem> items) {
            super(context, layoutId, items);

            this.context = context;
            originalItems = (ArrayList<ExhibitorItem>) items.clone();
            selectedIds = new HashMap<>();
            this.layoutId = layoutId;
            this.inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        //Prevent 'heading'-type items from showing visual feedback
        @Override
        public boolean isEnabled(int position) {
            // The row is enabled only for type item. Headings and any other type stay disabled. A
            // lookup failure or a null type throws, is caught, and also leaves the row disabled.
            boolean isEnabled = false;

            try {
                ExhibitorItem item = getItem(position);
                isEnabled = item.getType().equals("item");
            } catch (Exception e) {
                Log.e("SchedFrag$FiltAdap", "Exception caught while attempting to retrieve list item: " + e.getMessage());

                if (e.getMessage() == null) {
                    e.printStackTrace();
                }
            }

            return isEnabled;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ExhibitorItem filterItem = null;

            try {
                filterItem = getItem(position);
            } catch (NullPointerException e) {
                Log.e("SchedFrag$FiltAdap", "List item was null (position: " + position + ")");
                com.crashlytics.android.Crashlytics.log(android.util.Log.ERROR, "SchedFrag$FiltAdap", "NullPointerException when attempting to load list item from backing array (position: " + position + ")");
                return new View(context);
            } catch (IndexOutOfBoundsException e) {
                Log.e("SchedFrag$FiltAdap", "Index out of bounds: " + e.getMessage());
                com.crashlytics.android.Crashlytics.log(android.util.Log.ERROR, "SchedFrag$FiltAdap", "IndexOutOfBoundsException when attempting to load list item from backing array (position: " + position + ", size: " + this.originalItems.size() + ")");
                return new View(context);
            } catch (Exception e) {
                Log.e("SchedFrag$FiltAdap", "Unknown exception: " + e.getMessage());

                if (e.getMessage() == null) {
                    e.printStackTrace();
                }

                com.crashlytics.android.Crashlytics.log(android.util.Log.ERROR, "SchedFrag$FiltAdap", "Unrecognized exception when attempting to load list item from backing array: " + e.getMessage());
                return new View(context);
            }

            View v;
            CheckableFrameLayout layout;

            if (convertView == null) {
                v = new CheckableFrameLayout(getContext());
                layout = (CheckableFrameLayout) v;

                inflater.inflate(layoutId, layout, true);
            } else {
                layout = (CheckableFrameLayout) convertView;
                v = layout;
            }

            TextView headingText;
            CheckedTextView itemText;

            if (layout.getTag(R.id.viewHolder) != null) {
                FilterViewHolder holder = (FilterViewHolder) layout.getTag(R.id.viewHolder);
                headingText = holder.headingView;
                itemText = holder.itemCheck;
            } else {
                headingText = (TextView) layout.findViewById(R.id.headingLabel);
                itemText = (CheckedTextView) layout.findViewById(R.id.checkedTextView);

                FilterViewHolder holder = new FilterViewHolder();
                holder.headingView = headingText;
                holder.itemCheck = itemText;
                layout.setTag(R.id.viewHolder, holder);
            }

            // A heading row shows only its title text, and an item row shows only its checked
            // text. A row with a null or unknown type keeps whatever visibility its recycled view
            // had before.
            if (filterItem.getType() != null) {
                if (filterItem.getType().equals("heading")) {
                    headingText.setVisibility(View.VISIBLE);
                    itemText.setVisibility(View.GONE);
                    headingText.setText(filterItem.getTitle());
                } else if (filterItem.getType().equals("item")) {
                    headingText.setVisibility(View.GONE);
                    itemText.setVisibility(View.VISIBLE);
                    itemText.setText(filterItem.getTitle());
                }
            }
            return v;
        }
    }

    /**
     * Raw Comparator over Session2 that orders sessions before display. compareSessions sorts by
     * start time and breaks ties by name, trimmed and lowercased. Two sessions starting at the
     * same moment named Zeta and alpha end up in the order alpha, Zeta. Start times and names must
     * be non-null, or the calls on them throw.
     */
    private class SessionDateComparator implements java.util.Comparator {
        @Override
        public int compare(Object e1, Object e2) {
            int result = compareSessions((Session2) e1, (Session2) e2);
            return (result);
        }

        public int compareSessions(Session2 session1, Session2 session2) {
            Date date1 = session1.getStartTime();
            String sortName1 = session1.getName().trim().toLowerCase();

            Date date2 = session2.getStartTime();
            String sortName2 = session2.getName().trim().toLowerCase();

            int result = 0;

            if (!date1.equals(date2)) {
                result = date1.compareTo(date2);
            } else {
                result = sortName1.compareTo(sortName2);
            }

            return result;
        }
    }

    /**
     * When the inherited eventLoadFailed flag is set, the activity finishes without touching its
     * views. Otherwise it binds views and wires listeners, and each listener class receives this
     * activity. The enableBeaconScanning call here only logs, because filterAdapter stays null
     * until onResume runs reprocessKnownRegions.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_session_picker);

        if (eventLoadFailed) {
            finish();
        } else {

            scheduleList = (ListView) findViewById(R.id.scheduleListView);
            myScheduleTab = (ToggleButton) findViewById(R.id.scheduleTabButtonMySchedule);
            allSessionsTab = (ToggleButton) findViewById(R.id.scheduleTabButtonAllSessions);
            noItemsText = (TextView) findViewById(R.id.scheduleNoItems);
            filterPanel = (LinearLayout) findViewById(R.id.filterPanel);
            filterPanelContent = (FilterPanelContainer) findViewById(R.id.filterPanelContent);
            filterList = (ListView) findViewById(R.id.filterListView);
            filterCloseButton = (Button) findViewById(R.id.filterCloseButton);
            filterClearButton = (Button) findViewById(R.id.filterClearButton);
            backdrop = findViewById(R.id.backdrop);
            filterTopBar = (FrameLayout) findViewById(R.id.filterTopBar);
            filterClearButtonContainer = (FrameLayout) findViewById(R.id.filterClearButtonContainer);
            topJumpContainer = (FrameLayout) findViewById(R.id.jumpToNowTop);
            topJumpText = (TextView) findViewById(R.id.jumpToNowTopText);
            topJumpButton = (ImageView) findViewById(R.id.jumpToNowTopButton);
            topJumpButtonBackground = findViewById(R.id.jumpToNowTopButtonBackground);
            bottomJumpContainer = (FrameLayout) findViewById(R.id.jumpToNowBottom);
            bottomJumpText = (TextView) findViewById(R.id.jumpToNowBottomText);
            bottomJumpButton = (ImageView) findViewById(R.id.jumpToNowBottomButton);
            bottomJumpButtonBackground = findViewById(R.id.jumpToNowBottomButtonBackground);
            snackbar = (LinearLayout) findViewById(R.id.snackbar);

            snackbarLabel = (TextView) snackbar.findViewById(R.id.label);
            snackbarButton = (Button) snackbar.findViewById(R.id.button);

            scheduleReceiver = new ScheduleUpdateReceiver();
            // Uses the event time zone, like the adapter's formats, so the jump and up-next labels
            // agree with the session times shown in the rows.
            timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());

            timeFormat.setTimeZone(getSessionId().getSelectedEvent().getTimeZone());

            // Load from settings, but default to ESBlue
            int accentColorInt = ContextCompat.getColor(this, R.color.ESBlue);
            if (getSessionId().getSelectedEvent() != null && getSessionId().getSelectedEvent().getBrandingColor() != null) {
                accentColorInt = getSessionId().getSelectedEvent().getBrandingColor();
            }

            // Set up toolbar
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setupToolbar(toolbar, accentColorInt, true);

            // Starts on All Sessions, so the first real load queries all active sessions rather
            // than choosing between the tabs.
            selectTab(1);

            // Forces the first non-empty load to build a fresh DrawerAdapter.
            needsAdapterReset = true;

            enableBeaconScanning();

            unselectedIcon = ContextCompat.getDrawable(this, R.drawable.schedule_unselected);
            selectedIcon = ContextCompat.getDrawable(this, R.drawable.schedule_selected);
            checkIcon = ContextCompat.getDrawable(this, R.drawable.check_simple);
            arrowRightIcon = ContextCompat.getDrawable(this, R.drawable.ic_arrow_right);
            skipUpIcon = ContextCompat.getDrawable(this, R.drawable.skip_up);
            skipDownIcon = ContextCompat.getDrawable(this, R.drawable.skip_down);
            comingUpArrowIcon = ContextCompat.getDrawable(this, R.drawable.schedule_comingup_arrow);

            myScheduleTab.setOnClickListener(new SessionFilterFirstToggleListener(this));
            allSessionsTab.setOnClickListener(new SessionFilterSecondToggleListener(this));

            // Disable automatic capitalization of the tab labels
            myScheduleTab.setTransformationMethod(null);
            allSessionsTab.setTransformationMethod(null);

            scheduleList.setOnItemClickListener(new SessionItemClickListener(this));
            scheduleList.setOnScrollListener(new SessionListScrollListener(this));

            filterCloseButton.setOnClickListener(new SessionHeaderClickListener(this));
            filterClearButton.setOnClickListener(new SessionClearChoicesClickListener(this));

            filterTopBar.setBackgroundColor(accentColorInt);
            filterClearButtonContainer.setBackgroundColor(accentColorInt);

            filterPanel.setOnTouchListener(new SessionListTouchListener(this));

            filterList.setOnItemClickListener(new SessionSelectItemClickListener(this));

            backdrop.setOnClickListener(new SessionFooterClickListener(this));

            snackbarLabel.setText(R.string.FilterPanelSnackbarLabel);
            snackbarButton.setText(R.string.SnackbarButtonReset);
            snackbarButton.setVisibility(View.VISIBLE);

            filterListener = new SessionFilterCompleteListener(this);

            topJumpContainer.setOnClickListener(new SessionJumpToPositionClickListener(this));
            bottomJumpContainer.setOnClickListener(new SessionJumpToPositionButtonListener(this));

            tracker = com.google.analytics.tracking.android.GoogleAnalytics.getInstance(this).getDefaultTracker();
        }
    }

    /**
     * Registers the receiver and rebuilds the gesture detector on every resume. The accent tint is
     * re-applied to the shared drawables and button backgrounds. reprocessKnownRegions must come
     * before enableBeaconScanning: it creates filterAdapter on the first resume, and the reload
     * does nothing without it.
     */
    @Override
    protected void onResume() {
        super.onResume();

        registerReceiver(scheduleReceiver, new IntentFilter("RD_Palermo_ScheduleUpdated"));

        gestureDetector = new GestureDetectorCompat(this, new SwipeGestureListener());
        filterPanelContent.setGestureDetector(gestureDetector);

        // Load from settings, but default to ESBlue
        int accentColorInt = ContextCompat.getColor(this, R.color.ESBlue);
        if (getSessionId().getSelectedEvent() != null && getSessionId().getSelectedEvent().getBrandingColor() != null) {
            accentColorInt = getSessionId().getSelectedEvent().getBrandingColor();
        }

        selectedIcon.setColorFilter(accentColorInt, PorterDuff.Mode.SRC_ATOP);
        checkIcon.setColorFilter(accentColorInt, PorterDuff.Mode.SRC_ATOP);
        arrowRightIcon.setColorFilter(accentColorInt, PorterDuff.Mode.SRC_ATOP);
        skipUpIcon.setColorFilter(accentColorInt, PorterDuff.Mode.SRC_ATOP);
        skipDownIcon.setColorFilter(accentColorInt, PorterDuff.Mode.SRC_ATOP);
        comingUpArrowIcon.setColorFilter(accentColorInt, PorterDuff.Mode.SRC_ATOP);
        topJumpText.getBackground().setColorFilter(accentColorInt, PorterDuff.Mode.SRC_ATOP);
        bottomJumpText.getBackground().setColorFilter(accentColorInt, PorterDuff.Mode.SRC_ATOP);
        topJumpButtonBackground.getBackground().setColorFilter(accentColorInt, PorterDuff.Mode.SRC_ATOP);
        bottomJumpButtonBackground.getBackground().setColorFilter(accentColorInt, PorterDuff.Mode.SRC_ATOP);

        topJumpButton.setImageDrawable(skipUpIcon);
        bottomJumpButton.setImageDrawable(skipDownIcon);

        reprocessKnownRegions();
        enableBeaconScanning();
    }

    /**
     * Unregisters the receiver registered in onResume. The two calls must stay paired, since
     * unregisterReceiver throws for a receiver that is not registered.
     */
    @Override
    protected void onPause() {
        unregisterReceiver(scheduleReceiver);
        super.onPause();
    }

    /**
     * Reloads the shown sessions from the database using the current tab and the checked tags. It
     * then refreshes the adapter, the empty text, upNextPosition, the jump buttons and the menu.
     * While filterAdapter is null, the whole reload is skipped and only a log line is written.
     */
    public void enableBeaconScanning() {
        SessionDao sessionDao = getSessionId().getDaoSession().getSessionDao();

        ArrayList<de.greenrobot.dao.query.WhereCondition> conditions = new ArrayList<>();
        if (filterAdapter == null) {
            Log.e("SessionPickerAct", "FilterPanelAdapter was null");
        } else {

            // Show or hide the footer snackbar depending on selected items
            if (filterAdapter.selectedIds.size() > 0) {
                // The snackbar animates only when its state changes, so repeated reloads with tags
                // checked do not replay the animation.
                if (snackbar.getVisibility() == View.GONE) {
                    showSnackbar();
                }
            } else {
                if (snackbar.getVisibility() == View.VISIBLE) {
                    hideSnackbar();
                }
            }

            // Group the selected tag ids by their tag group
            Set<Map.Entry<Long, ExhibitorItem>> idSet = filterAdapter.selectedIds.entrySet();
            // Example: tags 3 and 7 of group 10 plus tag 9 of group 20 give {10: [3, 7], 20: [9]}.
            Map<Long, List<Long>> filter = new HashMap<>();
            for (Map.Entry<Long, ExhibitorItem> entry : idSet) {
                Long itemId = entry.getKey();
                Long parentId = entry.getValue().getGroupId();

                if (filter.containsKey(parentId)) {
                    List<Long> children = filter.get(parentId);
                    children.add(itemId);
                } else {
                    List<Long> children = new ArrayList<>();
                    children.add(itemId);
                    filter.put(parentId, children);
                }
            }

            Set<Map.Entry<Long, List<Long>>> filterSet = filter.entrySet();

            // Both queries are built on every run, but only the one for the current tab is listed.
            // My Schedule also requires interest level 1 on top of the event and active checks.
            de.greenrobot.dao.query.QueryBuilder myScheduleQuery = sessionDao
                    .queryBuilder()
                    .where(
                            SessionDao.Properties.EventId.eq(getSessionId().getSelectedEvent().getId()),
                            SessionDao.Properties.InterestLevel.eq(Integer.valueOf(1)),
                            SessionDao.Properties.IsActive.eq(true)
                    );

            de.greenrobot.dao.query.QueryBuilder allSessionsQuery = sessionDao
                    .queryBuilder()
                    .where(
                            SessionDao.Properties.EventId.eq(getSessionId().getSelectedEvent().getId()),
                            SessionDao.Properties.IsActive.eq(true)
                    );

            // Tags of one group are combined with OR, the groups with AND
            for (Map.Entry<Long, List<Long>> e : filterSet) {
                ArrayList<de.greenrobot.dao.query.WhereCondition> innerConditions = new ArrayList<>();
                if (e.getValue() != null) {
                    List<Long> children = e.getValue();
                    int count = children.size();
                    for (int i = 0; i < count; i++) {
                        Long child = children.get(i);
                        // Sessions carrying this tag
                        de.greenrobot.dao.query.WhereCondition sub = new de.greenrobot.dao.query.WhereCondition.StringCondition(SessionDao.Properties.Id.columnName + " IN (SELECT "
                                + SessionTagDao.Properties.SessionId.columnName
                                + " FROM SESSION_TAG WHERE "
                                + SessionTagDao.Properties.TagId.columnName
                                + " = "
                                + child
                                + ")");
                        innerConditions.add(sub);
                    }
                }

                // greenDAO's or() takes two conditions plus varargs. So a single condition is used
                // alone, two are passed directly, and three or more pass the first two plus the
                // rest as an array. In the example, group 10 yields (tag 3 OR tag 7) and group 20
                // yields tag 9 alone.
                if (innerConditions.size() == 1) {
                    de.greenrobot.dao.query.WhereCondition condition = (de.greenrobot.dao.query.WhereCondition) innerConditions.get(0);
                    conditions.add(condition);
                } else if (innerConditions.size() == 2) {
                    de.greenrobot.dao.query.WhereCondition condition = allSessionsQuery.or((de.greenrobot.dao.query.WhereCondition) innerConditions.get(0), (de.greenrobot.dao.query.WhereCondition) innerConditions.get(1));
                    conditions.add(condition);
                } else if (innerConditions.size() >= 3) {
                    // The copy drops the first two conditions so they are not repeated in the
                    // varargs. With four tags in a group the call becomes or(c0, c1, [c2, c3]).
                    ArrayList<de.greenrobot.dao.query.WhereCondition> conditionList = (ArrayList<de.greenrobot.dao.query.WhereCondition>) innerConditions.clone();
                    conditionList.remove(0);
                    conditionList.remove(0);
                    de.greenrobot.dao.query.WhereCondition condition = allSessionsQuery.or((de.greenrobot.dao.query.WhereCondition) innerConditions.get(0),
                            (de.greenrobot.dao.query.WhereCondition) innerConditions.get(1),
                            conditionList.toArray(new de.greenrobot.dao.query.WhereCondition[0]));
                    conditions.add(condition);
                }
            }

            // where() likewise takes one condition plus varargs, and further where() calls are
            // ANDed with the base conditions. The same group conditions go to both queries, so
            // switching tabs keeps the tag filter. The example ends as (tag 3 OR tag 7) AND tag 9.
            // With no tags checked, both queries keep only their base conditions.
            if (conditions.size() == 1) {
                myScheduleQuery.where((de.greenrobot.dao.query.WhereCondition) conditions.get(0));
                allSessionsQuery.where((de.greenrobot.dao.query.WhereCondition) conditions.get(0));
            } else if (conditions.size() >= 2) {
                ArrayList<de.greenrobot.dao.query.WhereCondition> conditionList = (ArrayList<de.greenrobot.dao.query.WhereCondition>) conditions.clone();
                conditionList.remove(0);
                myScheduleQuery.where((de.greenrobot.dao.query.WhereCondition) conditions.get(0), conditionList.toArray(new de.greenrobot.dao.query.WhereCondition[0]));
                allSessionsQuery.where((de.greenrobot.dao.query.WhereCondition) conditions.get(0), conditionList.toArray(new de.greenrobot.dao.query.WhereCondition[0]));
            }

            // With no tab chosen yet, My Schedule wins when its filtered count is above zero;
            // otherwise All Sessions is used. In every branch, sessions is refilled in place once
            // it exists, so an adapter built on it sees the new rows.
            if (selectedTab == -1) {
                long myScheduleCount = myScheduleQuery.count();

                if (myScheduleCount > 0) {
                    if (sessions == null) {
                        sessions = new ArrayList<>(myScheduleQuery.list());
                    } else {
                        sessions.clear();
                        sessions.addAll(myScheduleQuery.list());
                    }

                    selectTab(0);
                } else {
                    if (sessions == null) {
                        sessions = new ArrayList<>(allSessionsQuery.list());
                    } else {
                        sessions.clear();
                        sessions.addAll(allSessionsQuery.list());
                    }

                    selectTab(1);
                }
            } else if (selectedTab == 0) {
                if (sessions == null) {
                    sessions = new ArrayList<>(myScheduleQuery.list());
                } else {
                    sessions.clear();
                    sessions.addAll(myScheduleQuery.list());
                }

                selectTab(0);
            } else {
                if (sessions == null) {
                    sessions = new ArrayList<>(allSessionsQuery.list());
                } else {
                    sessions.clear();
                    sessions.addAll(allSessionsQuery.list());
                }

                selectTab(1);
            }

            // The database order is replaced by start time, then name. The up-next search below
            // relies on this order.
            Collections.sort(sessions, new SessionDateComparator());

            if (sessions.size() > 0) {
                // A fresh adapter is built on first use or when needsAdapterReset is set. The
                // adapter clones the list as allSessions, and a reused adapter takes a new clone
                // of each refill, so the search filter sees the reloaded sessions.
                if (sessionAdapter == null || needsAdapterReset) {
                    sessionAdapter = new DrawerAdapter(this, R.layout.listitem_schedule, sessions);
                    scheduleList.setAdapter(sessionAdapter);
                    needsAdapterReset = false;

                    //Re-set filter to existing text
                    if (searchItem != null && MenuItemCompat.isActionViewExpanded(searchItem)) {
                        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

                        if (sessionAdapter != null) {
                            if (sessionAdapter.getFilter() != null) {
                                sessionAdapter.getFilter().filter(searchView.getQuery(), filterListener);
                            }
                        }
                    }
                } else {
                    // A reused adapter's backing list is sessions itself, already refilled above.
                    // Only the search source needs the new clone, and an active query is then
                    // re-run over it.
                    sessionAdapter.allSessions = (ArrayList<Session2>) sessions.clone();
                    if (searchItem != null && MenuItemCompat.isActionViewExpanded(searchItem)) {
                        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

                        sessionAdapter.getFilter().filter(searchView.getQuery(), filterListener);
                    }

                    sessionAdapter.notifyDataSetChanged();
                }

                noItemsText.setVisibility(View.GONE);
                scheduleList.setVisibility(View.VISIBLE);
            } else {
                // An empty result hides the list and shows the message for the current tab. The
                // adapter is left in place for the next non-empty load.
                if (selectedTab == 0) {
                    noItemsText.setText(getString(R.string.ScheduleNoItemsPersonal));
                } else {
                    noItemsText.setText(getString(R.string.ScheduleNoItemsAll));
                }

                scheduleList.setVisibility(View.GONE);
                noItemsText.setVisibility(View.VISIBLE);
            }

            // Because sessions is sorted by start time, the first session starting after now is
            // the next one up. With starts at 9:00, 10:00 and 11:00 and the clock at 9:30,
            // upNextPosition becomes 1. At 11:30 no session qualifies, and it stays -1.
            upNextPosition = -1;

            if (sessions != null && sessions.size() > 0) {
                Date currentDate = new Date();

                int size = sessions.size();
                for (int i = 0; i < size; i++) {
                    Session2 session = sessions.get(i);
                    Date sessionDate = session.getStartTime();

                    if (sessionDate != null) {
                        if (sessionDate.after(currentDate)) {
                            upNextPosition = sessions.indexOf(session);
                            break;
                        }
                    }
                }
            }

            // The visible range is read as the list was last laid out. For example, with rows 0 to
            // 5 visible, upNextPosition 12 shows only the bottom jump button and upNextPosition 2
            // shows neither.
            int firstVisible = scheduleList.getFirstVisiblePosition();
            int lastVisible = scheduleList.getLastVisiblePosition();

            if (upNextPosition == -1) {
                // We could not find an "up next" position (nothing starts later)
                showTopJump = false;
                showBottomJump = false;
            } else if (upNextPosition >= firstVisible && upNextPosition <= lastVisible) {
                // The up next position is visible
                showTopJump = false;
                showBottomJump = false;
            } else if (upNextPosition > lastVisible) {
                // The up next position is lower than what we can currently see
                showTopJump = false;
                showBottomJump = true;
            } else if (upNextPosition < firstVisible) {
                // The up next position is higher than what we currently can see
                showTopJump = true;
                showBottomJump = false;
            }

            // Applies the new jump flags, then updates the menu for the current filter state.
            sendBeaconMessages();
            updateMenuItems();
        }
    }

    /**
     * Rebuilds the filter panel rows from the selected event's session tag groups, in their sort
     * order, with each group's tags sorted by SessionNameComparator. Groups without tags get no
     * heading. Each tag row carries whether its id is already in selectedIds, so checks survive
     * the rebuild. The first call creates filterAdapter over filterItems; later calls only notify
     * it, because filterItems was refilled in place.
     */
    private void reprocessKnownRegions() {
        // Repeat with filter
        filterItems.clear();

        TagGroupDao tagGroupDao = getSessionId().getDaoSession().getTagGroupDao();
        de.greenrobot.dao.query.QueryBuilder tagGroupQuery = tagGroupDao
                .queryBuilder()
                .where(TagGroupDao.Properties.EventId.eq(getSessionId().getSelectedEvent().getId()),
                        TagGroupDao.Properties.ItemType.eq("session"));

        tagGroupQuery.orderAsc(TagGroupDao.Properties.SortOrder);
        List<TagGroup> tagGroups = tagGroupQuery.list();

        for (TagGroup tagGroup : tagGroups) {
            List<Tag> tags = getSessionId().getDaoSession().getTagDao().queryBuilder().where(TagDao.Properties.GroupId.eq(tagGroup.getId())).list();
            Collections.sort(tags, new SessionNameComparator(this));

            if (!tags.isEmpty()) {
                // Heading rows carry null ids, while each tag row carries its tag id and group id.
                filterItems.add(new ExhibitorItem(tagGroup.getName(), "heading", null, null));

                for (Tag tag : tags) {
                    filterItems.add(new ExhibitorItem(
                            tag.getName(),
                            "item",
                            tag.getId(),
                            tag.getGroupId(),
                            filterAdapter != null && filterAdapter.selectedIds.containsKey(tag.getId())));
                }
            }
        }

        if (filterAdapter == null) {
            filterAdapter = new FilterAdapter(this, R.layout.listitem_filter, filterItems);
            filterList.setAdapter(filterAdapter);
        } else {
            filterAdapter.notifyDataSetChanged();
        }

        updateMenuItems();
    }

    /**
     * Ends the picker with RESULT_OK and the chosen session's id and name in the SessionID and
     * SessionName extras. Leaving through the home button instead finishes without setting a
     * result.
     */
    final void returnSession(long sessionId, String sessionName) {
        Intent intent = new Intent();
        intent.putExtra("SessionID", sessionId);
        intent.putExtra("SessionName", sessionName);

        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Shows or hides each jump button to match showTopJump and showBottomJump. A button animates
     * in only on the change from GONE: it is labelled with the current time, then slides in over
     * 500 ms from 80 dp to the right while fading in from transparent. Hiding is immediate.
     */
    final void sendBeaconMessages() {
        if (!jumpDisabled) {
            int visibility = topJumpContainer.getVisibility();

            if (showTopJump && visibility == View.GONE) {
                topJumpText.setText(timeFormat.format(new Date()));
                topJumpContainer.setVisibility(View.VISIBLE);

                float start = CommonTools.dipToPixels(this, 80);
                float end = 0;
                ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(topJumpContainer, View.TRANSLATION_X, start, end);
                ObjectAnimator fadeAnimator = ObjectAnimator.ofFloat(topJumpContainer, View.ALPHA, 0f, 1f);
                AnimatorSet set = new AnimatorSet();
                set.playTogether(translateAnimator, fadeAnimator);
                set.setDuration(500);
                set.start();
            } else if (!showTopJump && visibility == View.VISIBLE) {
                topJumpContainer.setVisibility(View.GONE);
            }

            visibility = bottomJumpContainer.getVisibility();

            if (showBottomJump && visibility == View.GONE) {
                bottomJumpText.setText(timeFormat.format(new Date()));
                bottomJumpContainer.setVisibility(View.VISIBLE);

                float start = CommonTools.dipToPixels(this, 80);
                float end = 0;
                ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(bottomJumpContainer, View.TRANSLATION_X, start, end);
                ObjectAnimator fadeAnimator = ObjectAnimator.ofFloat(bottomJumpContainer, View.ALPHA, 0f, 1f);
                AnimatorSet set = new AnimatorSet();
                set.playTogether(translateAnimator, fadeAnimator);
                set.setDuration(500);
                set.start();
            } else if (!showBottomJump && visibility == View.VISIBLE) {
                bottomJumpContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Styles the two tab toggles and records the tab, without reloading sessions. The chosen tab
     * gets the accent background tint and white bold text. The other tab loses its tint and gets
     * the unselected color in normal weight. Any value other than 0 or 1 changes only selectedTab.
     * A selected event must exist.
     */
    final void selectTab(int tab) {
        // Get unselected color
        int unselectedColor = getResources().getColor(R.color.TabUnselected);

        // Accent color, defaulting to ESBlue
        Integer eventColor = getSessionId().getSelectedEvent().getBrandingColor();
        int accentColor = eventColor != null ? eventColor : ContextCompat.getColor(this, R.color.ESBlue);

        switch (tab) {
            case 0: //My Schedule
                myScheduleTab.setChecked(true);
                allSessionsTab.setChecked(false);

                myScheduleTab.getBackground().setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);
                allSessionsTab.getBackground().setColorFilter(null);

                myScheduleTab.setTextColor(Color.WHITE);
                myScheduleTab.setTypeface(null, Typeface.BOLD);

                allSessionsTab.setTextColor(unselectedColor);
                allSessionsTab.setTypeface(null, Typeface.NORMAL);

                break;
            case 1: //All Sessions
                myScheduleTab.setChecked(false);
                allSessionsTab.setChecked(true);

                allSessionsTab.getBackground().setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);
                myScheduleTab.getBackground().setColorFilter(null);

                allSessionsTab.setTextColor(Color.WHITE);
                allSessionsTab.setTypeface(null, Typeface.BOLD);

                myScheduleTab.setTextColor(unselectedColor);
                myScheduleTab.setTypeface(null, Typeface.NORMAL);

                break;
        }

        // enableBeaconScanning reads the recorded tab on the next reload to choose which query to
        // list.
        selectedTab = tab;
    }

    @Override
    public boolean onSearchRequested() {
        boolean result;

        //We're not currently passing off search results, so we'll treat onSearchRequested as an 'expand' call for our SearchView.
        if (searchItem != null) {
            MenuItemCompat.expandActionView(searchItem);

            result = true;
        } else {
            result = super.onSearchRequested();
        }

        return result;
    }

    /**
     * Opens the filter panel. It shows the panel and backdrop, refreshes the filter rows, sets
     * filterOpen and hides search. Then, over 200 ms, it slides the panel in from 256 dp off to
     * the right and fades the backdrop up to 0.5625 alpha. The menu must already exist, since
     * setSearchVisible uses it.
     */
    private void launchAnnouncements() {
        float width = CommonTools.dipToPixels(this, 256);

        filterPanel.setVisibility(View.VISIBLE);
        backdrop.setVisibility(View.VISIBLE);

        if (filterAdapter != null) {
            filterAdapter.notifyDataSetChanged();
        }

        filterOpen = true;
        setSearchVisible(false);

        filterPanel.setTranslationX(width);

        // translate from x=width to 0
        ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(filterPanel, View.TRANSLATION_X, width, 0);

        // fade in
        ObjectAnimator fadeAnimator = ObjectAnimator.ofFloat(backdrop, View.ALPHA, 0f, 0.5625f);

        translateAnimator.setInterpolator(new DecelerateInterpolator());
        translateAnimator.setDuration(200);
        fadeAnimator.setDuration(200);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(translateAnimator, fadeAnimator);
        set.start();
    }

    /**
     * Closes the panel with the reverse 200 ms animation, accelerating out, and leaves the end of
     * the slide to SessionListHideAnimatorListener. The reload at the end runs at once, while the
     * animation plays, so the list already reflects the tags checked in the panel.
     */
    final void hideFilterPanel() {
        float width = CommonTools.dipToPixels(this, 256);

        // filterOpen drops before the reload below, so the updateMenuItems call inside it already
        // treats the panel as closed.
        filterOpen = false;

        // translate from x=0 to width
        ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(filterPanel, View.TRANSLATION_X, 0, width);

        // fade out
        ObjectAnimator fadeAnimator = ObjectAnimator.ofFloat(backdrop, View.ALPHA, 0.5625f, 0f);

        translateAnimator.setInterpolator(new AccelerateInterpolator());
        translateAnimator.setDuration(200);
        translateAnimator.addListener(new SessionListHideAnimatorListener(this));

        fadeAnimator.setDuration(200);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(translateAnimator, fadeAnimator);
        set.start();

        enableBeaconScanning();
    }

    /**
     * Shows the reset snackbar and rebinds its button listener each time. Over 200 ms it slides
     * the snackbar up from half its 48 dp height while fading it in.
     */
    private void showSnackbar() {
        float height = CommonTools.dipToPixels(this, 48);
        snackbarButton.setOnClickListener(new SessionClearSelectionClickListener(this));

        snackbar.setVisibility(View.VISIBLE);
        snackbar.setTranslationY(height);

        // translate from y=height/2 to 0
        ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(snackbar, View.TRANSLATION_Y, height / 2f, 0);

        // fade in
        ObjectAnimator fadeAnimator = ObjectAnimator.ofFloat(snackbar, View.ALPHA, 0f, 1f);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(translateAnimator, fadeAnimator);
        set.setDuration(200);
        set.start();
    }

    /**
     * Reverses showSnackbar over 200 ms. Whatever happens to the snackbar after the fade is up to
     * SessionHeaderHideAnimatorListener.
     */
    private void hideSnackbar() {
        float height = CommonTools.dipToPixels(this, 48);

        // translate from y=0 to height/2
        ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(snackbar, View.TRANSLATION_Y, 0, height / 2f);

        // fade out
        ObjectAnimator fadeAnimator = ObjectAnimator.ofFloat(snackbar, View.ALPHA, 1f, 0f);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(translateAnimator, fadeAnimator);
        set.setDuration(200);
        set.addListener(new SessionHeaderHideAnimatorListener(this));
        set.start();
    }

    /**
     * Enables and shows, or disables and hides, the search item. The menu must be non-null here,
     * unlike in updateMenuItems, which checks it.
     */
    void setSearchVisible(boolean visible) {
        menu.findItem(R.id.search).setEnabled(visible);
        menu.findItem(R.id.search).setVisible(visible);
    }

    /**
     * Even when asked to show it, the filter item appears only if the selected event has at least
     * one session tag group. That count is queried on every call.
     */
    private void setFilterMenuVisible(boolean visible) {
        if (visible) {
            TagGroupDao tagGroupDao = getSessionId().getDaoSession().getTagGroupDao();
            long filterCount = tagGroupDao.queryBuilder()
                    .where(TagGroupDao.Properties.EventId.eq(getSessionId().getSelectedEvent().getId()),
                            TagGroupDao.Properties.ItemType.eq("session")).count();

            if (filterCount > 0) {
                menu.findItem(R.id.filter).setEnabled(true);
                menu.findItem(R.id.filter).setVisible(true);
            } else {
                menu.findItem(R.id.filter).setEnabled(false);
                menu.findItem(R.id.filter).setVisible(false);
            }
        } else {
            menu.findItem(R.id.filter).setEnabled(false);
            menu.findItem(R.id.filter).setVisible(false);
        }
    }

    /**
     * Recomputes menu item state, and does nothing until onCreateOptionsMenu has stored the menu.
     * The add item is always hidden here. While the panel is open or any tag is checked, search is
     * hidden and filter is offered, so text search and tag filtering are never offered together.
     * Otherwise search is shown, and the filter item hides while the search view is expanded.
     */
    private void updateMenuItems() {
        if (menu != null) {
            final MenuItem addItem = menu.findItem(R.id.add);

            if (addItem != null) {
                addItem.setVisible(false);
                addItem.setEnabled(false);
            }

            if (filterOpen || (filterAdapter != null && filterAdapter.selectedIds.size() > 0)) {
                setSearchVisible(false);
                setFilterMenuVisible(true);
            } else {
                setSearchVisible(true);

                // Hide the filter item while the search view is expanded
                if (searchItem != null && MenuItemCompat.isActionViewExpanded(searchItem)) {
                    setFilterMenuVisible(false);
                } else {
                    setFilterMenuVisible(true);
                }
            }
        }
    }

    /**
     * Wires the search view to its query and expand listeners. A failure there is only logged, and
     * the menu is still stored and shown. The menu is stored before updateMenuItems so the current
     * state applies at once.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.schedule, menu);

        try {
            this.searchItem = menu.findItem(R.id.search);
            SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

            if (searchView != null) {
                searchView.setQueryHint(getString(R.string.MenuItemSearch));
                searchView.setOnQueryTextListener(new SessionSearchQueryListener(this));
            }

            MenuItemCompat.setOnActionExpandListener(searchItem, new SessionSearchExpandListener(this));
        } catch (Exception e) {
            //We failed to set up the search view implementation.
            Log.e("SessionPickerAct", "Unable to set up search view: " + e.getMessage());

            if (e.getMessage() == null) {
                e.printStackTrace();
            }
        }

        this.menu = menu;
        updateMenuItems();
        return true;
    }

    /**
     * Home finishes without a result. The filter item opens or closes the panel according to
     * filterOpen. Any other item goes to the parent class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.filter) {
            if (filterOpen) {
                hideFilterPanel();
            } else {
                launchAnnouncements();
            }
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

}
