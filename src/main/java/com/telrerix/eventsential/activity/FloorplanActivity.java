/*
 * Lists the active floorplans of the selected event for one area (sessions, exhibitors or other),
 * chosen by intent extras, and opens exhibitor maps in a web view with booth identifiers appended
 * to the map URL. onCreate reads the extras, sets the toolbar colour and title, then calls
 * loadFloorplans. loadFloorplans queries the database, drops PDF plans unless an installed
 * activity can view the first PDF plan with a local path, sorts with FloorplanComparator and fills
 * the adapter. openExhibitorMap builds the booth list from exhibitors filtered by the interest
 * level and ID set taken from the extras. onStart reports a screen view with event details to
 * Analytics.
 */
package com.telrerix.eventsential.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.google.analytics.tracking.android.Fields;
import com.telrerix.eventsential.Exhibitor2;
import com.telrerix.eventsential.ExhibitorContact;
import com.telrerix.eventsential.Floorplan;
import com.telrerix.eventsential.R;
import com.telrerix.eventsential.dao.ExhibitorBoothDao;
import com.telrerix.eventsential.dao.ExhibitorDao;
import com.telrerix.eventsential.dao.FloorplanDao;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import de.greenrobot.dao.query.QueryBuilder;

public class FloorplanActivity extends InnerActivity {

    // Analytics fields
    private Tracker analyticsTracker;

    // List adapter
    private FloorplanListAdapter listAdapter = null;

    // Fields
    private ArrayList<Floorplan> floorplans= new ArrayList<Floorplan>();
    /**
     * Holds "Sessions", "Exhibitors" or any other value. It selects the database query, the action
     * bar title and the Analytics screen name.
     */
    private String floorplanType;
    /**
     * Matched against each exhibitor's interest level in openExhibitorMap; it is 0 when the
     * MapFilter extra is absent.
     */
    private int mapFilter;
    /**
     * Restricts exhibitor floorplans to these map IDs; it is read only by the Exhibitors branch of
     * loadFloorplans.
     */
    private String[] mapIds;
    /**
     * Filled from the ExhibitorID extra in onCreate. It limits which exhibitors openExhibitorMap
     * reads booths for, and duplicate IDs collapse into one entry.
     */
    private HashSet<Long> exhibitorIdSet = new HashSet<Long>();
    private long[] exhibitorIds;

    // UI components
    private ListView floorplanList;
    private TextView emptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_floorplan);

        // When the base activity flags the event as failed to load, the screen closes without
        // reading extras or building the list.
        if (eventLoadFailed) {
            finish();
        } else {
            // Starts from the app blue and switches to the event's branding colour only when both
            // the event and its colour are set.
            int color = ContextCompat.getColor(this, R.color.ESBlue);
            if (getSessionId().getSelectedEvent() != null)
                if (getSessionId().getSelectedEvent().getBrandingColor() != null)
                    color = getSessionId().getSelectedEvent().getBrandingColor();

            ActionBar actionBar = setupToolbar((Toolbar) findViewById(R.id.toolbar), color, false);

            // Get fields from intent
            floorplanType =  getIntent().getStringExtra("FloorplanType");
            mapFilter = getIntent().getIntExtra("MapFilter",0);
            mapIds = getIntent().getStringArrayExtra("MapIds");
            exhibitorIds = getIntent().getLongArrayExtra("ExhibitorID");

            if(exhibitorIds!= null) {
                for(Long exhibitorID : exhibitorIds) {
                    if (exhibitorID != null) {
                        exhibitorIdSet.add(exhibitorID);
                    }
                }
            }

            // Initialize the Analytics tracker
            analyticsTracker = GoogleAnalytics.getInstance(this).getDefaultTracker();

            // Set the action bar title dynamically
            if(actionBar != null) {
                // Only "Exhibitors" gets the exhibitor title; every other type, "Sessions"
                // included, gets the schedule title.
                if (floorplanType.equals("Exhibitors")) {
                    actionBar.setTitle(R.string.ExhibitorFloorplanTitle);
                } else {
                    actionBar.setTitle(R.string.ScheduleFloorplanTitle);
                }
            }

            // Find UI components
            floorplanList = (ListView) findViewById(R.id.floorplanListView);
            emptyView = (TextView) findViewById(R.id.floorplansNoItems);

            // Set up event handlers
            floorplanList.setOnItemClickListener(new FloorplanItemClickListener(this));

            // Load and display the floorplans
            loadFloorplans();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The screen name and three custom dimensions are set only when there is both a tracker
        // and a selected event. Dimension 1 is the event ID, 2 is its title and 3 is the package
        // name.
        if (analyticsTracker != null && getSessionId().getSelectedEvent() != null) {
            // Analytics
            if (floorplanType.equals("Exhibitors")) {
                analyticsTracker.set("&cd", "Floorplan: Exhibitors");
            } else if (floorplanType.equals("Sessions")) {
                analyticsTracker.set("&cd", "Floorplan: Sessions");
            } else {
                analyticsTracker.set("&cd", "Floorplan: unknown");
            }
            analyticsTracker.set(Fields.customDimension(1), String.valueOf(getSessionId().getSelectedEvent().getId()));
            analyticsTracker.set(Fields.customDimension(2), String.valueOf(String.valueOf(getSessionId().getSelectedEvent().getTitle())));
            analyticsTracker.set(Fields.customDimension(3), getSessionId().getPackageName());
        }

        // Sends an app-view hit carrying whatever screen name and dimensions the tracker currently
        // holds.
        analyticsTracker.send(MapBuilder.createAppView().build());
    }

    /**
     * Rebuilds the list from the database each time it is called, reusing the same adapter and
     * backing list.
     */
    private void loadFloorplans() {
        FloorplanDao floorplanDao = getSessionId().getDaoSession().getFloorplanDao();
        List<Floorplan> availableFloorplans;
        floorplanDao.queryBuilder().where(FloorplanDao.Properties.EventId.eq(getSessionId().getSelectedEvent().getId()),
                FloorplanDao.Properties.Area.eq("Exhibitors"),
                FloorplanDao.Properties.IsActive.eq(true),
                FloorplanDao.Properties.Type.eq("Dynamic")).list();

        // Load the floorplans for the requested area
        if (floorplanType.equals("Sessions")) {
            availableFloorplans = floorplanDao.queryBuilder().where(FloorplanDao.Properties.EventId.eq(getSessionId().getSelectedEvent().getId()),
                    FloorplanDao.Properties.Area.eq("Sessions"),
                    FloorplanDao.Properties.IsActive.eq(true)).list();
        } else if (floorplanType.equals("Exhibitors")) {
            // This branch needs the MapIds extra, because Arrays.asList wraps the array to build
            // the IN clause on map ID.
            availableFloorplans = floorplanDao.queryBuilder().where(FloorplanDao.Properties.EventId.eq(getSessionId().getSelectedEvent().getId()),
                    FloorplanDao.Properties.Area.eq("Exhibitors"),
                    FloorplanDao.Properties.IsActive.eq(true),
                    FloorplanDao.Properties.Type.eq("Dynamic"),
                    FloorplanDao.Properties.MapId.in(Arrays.asList(mapIds))).list();
        } else {
            // Any type other than "Sessions" or "Exhibitors" reads plans from the "Other" area.
            availableFloorplans = floorplanDao.queryBuilder().where(FloorplanDao.Properties.EventId.eq(getSessionId().getSelectedEvent().getId()),
                    FloorplanDao.Properties.Area.eq("Other"),
                    FloorplanDao.Properties.IsActive.eq(true)).list();
        }

        // Check whether the device can handle PDF files
        boolean deviceCanHandlePDF = false;
        // Resolving a view intent for one real PDF file is used to test whether any viewer app is
        // installed.
        for (Floorplan plan : availableFloorplans) {
            String contact = plan.getType();
            // getType holds the plan's kind ("PDF", "Image", "Dynamic") and getLocalPath holds its
            // local file path. A null contact throws.
            if(contact.equals("PDF") && !TextUtils.isEmpty(plan.getLocalPath())) {
                // Try to open the PDF file
                File file = new File(plan.getLocalPath());
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri uri = Uri.fromFile(file);

                // The MIME type comes from the file extension, so a path ending in ".pdf" resolves
                // to application/pdf.
                intent.setDataAndType(uri, getMimeType(plan.getLocalPath()));
                PackageManager packageManager = this.getPackageManager();
                List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

                if (list.size() > 0) {
                    deviceCanHandlePDF = true;
                }

                // Only the first PDF floorplan with a file path is checked
                break;
            }
        }
        // This is also true when no PDF plan has a local path to test, so in that case every PDF
        // plan is removed too.
        if (!deviceCanHandlePDF) {
            // Device can't open PDF files - remove any floorplans associated with PDFs from the list
            List<Floorplan> pdfFloorplans = new ArrayList<Floorplan>();

            for(Floorplan floorplan : availableFloorplans) {
                if(floorplan.getType().equals("PDF")) {
                    pdfFloorplans.add(floorplan);
                }
            }

            // Remove the collected floorplans from the master floorplan list
            availableFloorplans.removeAll(pdfFloorplans);

            if(!pdfFloorplans.isEmpty()) {
                Log.d("FloorplanActivity", "Removed " + pdfFloorplans.size() + " PDF maps because the device can't handle PDFs");
            }
        }

        // Plans with a null getName sort as if their title were empty.
        Collections.sort(availableFloorplans, new FloorplanComparator());

        // The adapter wraps the floorplans field itself. Clearing and refilling that same list
        // lets notifyDataSetChanged show the new contents, and the adapter is only ever created
        // once.
        if(availableFloorplans.size() > 0) {
                floorplans.clear();
                floorplans.addAll(availableFloorplans);
                if(listAdapter == null) {
                    listAdapter = new FloorplanListAdapter(FloorplanActivity.this, R.layout.listitem_floorplan, floorplans);
                    floorplanList.setAdapter(listAdapter);
                } else {
                    listAdapter.notifyDataSetChanged();
                }
                emptyView.setVisibility(View.GONE);
                floorplanList.setVisibility(View.VISIBLE);
        } else {
            // With nothing to show, the list is hidden and the "no items" text takes its place.
            floorplanList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the dynamic exhibitor map whose URL equals url in the web view, passing the booths of
     * the filtered exhibitors as a comma-separated query parameter. Problems are reported with a
     * toast instead of being thrown.
     */
    final void openExhibitorMap(String url, String title) {
        if(TextUtils.isEmpty(url)) {
            Toast.makeText(FloorplanActivity.this, R.string.ErrorFailedToLoadExhibitorMap, Toast.LENGTH_SHORT).show();
        } else {
            try {
                // An empty title, or the literal text "null", falls back to "Map".
                if (TextUtils.isEmpty(title) || title.equals("null"))
                    title = "Map";
                Floorplan currentMap;
                // Looks up the one active dynamic exhibitor map for this event with exactly this
                // URL. If none exists, the user is told and nothing opens.
                currentMap = getSessionId().getDaoSession().getFloorplanDao().queryBuilder()
                        .where(FloorplanDao.Properties.EventId.eq(getSessionId().getSelectedEvent().getId()),
                                FloorplanDao.Properties.Area.eq("Exhibitors"),
                                FloorplanDao.Properties.IsActive.eq(true),
                                FloorplanDao.Properties.Type.eq("Dynamic"),
                                FloorplanDao.Properties.Url.eq(url)).unique();

                if (currentMap == null) {
                    Toast.makeText(FloorplanActivity.this, R.string.ErrorFailedToLoadExhibitorMap, Toast.LENGTH_SHORT).show();
                    return;
                }

                ExhibitorDao dao = getSessionId().getDaoSession().getExhibitorDao();

                // Keeps only active exhibitors of this event whose interest level equals mapFilter
                // and whose ID is in exhibitorIdSet.
                QueryBuilder<Exhibitor2> openBeaconMapQuery = dao.queryBuilder().where(ExhibitorDao.Properties.EventId.eq(getSessionId().getSelectedEvent().getId()),
                        ExhibitorDao.Properties.InterestLevel.eq(mapFilter),
                        ExhibitorDao.Properties.IsActive.eq(true),
                        ExhibitorDao.Properties.Id.in(exhibitorIdSet));

                ArrayList<Exhibitor2> exhibitors = new ArrayList<Exhibitor2>(openBeaconMapQuery.list());

                // Holds the map ID that each booth's map ID must equal to be included.
                String notes = currentMap.getMapId();
                String boothIds = "";
                for (Exhibitor2 exhibitor : exhibitors) {
                    // Booth rows are ExhibitorContact records read through the booth DAO by
                    // exhibitor ID, one query per exhibitor.
                    List<ExhibitorContact> exhibitorContacts = getSessionId().getDaoSession().getExhibitorBoothDao().queryBuilder().where(ExhibitorBoothDao.Properties.ExhibitorId.eq(exhibitor.getId())).list();
                    if (exhibitorContacts != null && exhibitorContacts.size() > 0) {
                        for (ExhibitorContact exhibitorContact : exhibitorContacts) {
                            // A booth counts when its map id equals the map's. Its getIdentifier
                            // value is then added as a booth ID. For example, two matches "A1" and
                            // "B2" give "A1,B2".
                            if (!TextUtils.isEmpty(exhibitorContact.getMapId()) && !exhibitorContact.getMapId().equals("null") && exhibitorContact.getMapId().equals(notes))
                                boothIds += exhibitorContact.getIdentifier() + ",";
                        }
                    }
                }
                // Drops the trailing separator, so "A1,B2," becomes "A1,B2"; an empty string stays
                // empty.
                if (boothIds.endsWith(","))
                    boothIds = boothIds.substring(0, boothIds.length() - 1);

                Intent mapIntent = new Intent(FloorplanActivity.this, WebViewActivity.class);
                // The separator depends on whether the URL already has a query. A URL ending in
                // "/map" becomes "/map?booths=A1,B2", while "/map?x=1" becomes
                // "/map?x=1&booths=A1,B2".
                if (url.contains("?")) {
                    mapIntent.putExtra("URL", url + "&booths=" + boothIds);
                    mapIntent.putExtra("Title", title);
                } else {
                    mapIntent.putExtra("URL", url + "?booths=" + boothIds);
                    mapIntent.putExtra("Title", title);
                }
                startActivity(mapIntent);
            } catch (Exception e) {
                Log.e("FloorplanActivity", "Could not open file: " + e.getMessage());
                e.printStackTrace();
                Toast.makeText(FloorplanActivity.this, R.string.ErrorUnableToLoadFloorplan, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Takes the extension from the path or URL and maps it to a MIME type, for example "hall.pdf"
     * to "pdf" to "application/pdf". It returns null when no type is known.
     */
    static String getMimeType (String url) {
        String mimeType = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);

        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            mimeType = mime.getMimeTypeFromExtension(extension);
        }
        return mimeType;
    }

    /**
     * Each row is a LinearLayout wrapping the inflated item layout, with an icon and a title.
     */
    private class FloorplanListAdapter extends ArrayAdapter<Floorplan> {
        private Context context;
        private LayoutInflater inflater;
        private final int layoutResId;

        public FloorplanListAdapter(Context context, int layoutResId, ArrayList<Floorplan> floorplans) {
            super(context, layoutResId, floorplans);
            this.context = context;
            this.layoutResId = layoutResId;
            this.inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout rowView;
            View itemView;
            // Load the detail data
            Floorplan floorplan = getItem(position);

            // Don't bother with null entries
            if(floorplan == null) {
                // A null item still gets a view, an empty placeholder, so the row count stays
                // intact.
                itemView = new View(context);
            } else {
                // Check for a saved convert view (for performance)
                if (convertView == null) {
                    // Return a new row view
                    rowView = new LinearLayout(getContext());
                    itemView = rowView;
                    // Passing true attaches the inflated layout inside rowView, which is why later
                    // lookups find the icon and title through rowView.
                    inflater.inflate(layoutResId, rowView, true);
                } else {
                    rowView = (LinearLayout) convertView;
                    itemView = rowView;
                }

                // Get the item's icon from the view
                ImageView iconView = (ImageView) rowView.findViewById(R.id.icon);

                TextView titleView = (TextView) rowView.findViewById(R.id.title);
                if(floorplan.getName() != null) {
                    titleView.setText(floorplan.getName());
                } else {
                    // A plan without a name is titled by its type, such as "PDF Map".
                    titleView.setText(floorplan.getType() + " Map");
                }

                if(floorplan.getType().equals("PDF")) {
                    iconView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.map_file));
                } else if(floorplan.getType().equals("Image")) {
                    iconView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.map_image));
                } else if(floorplan.getType().equals("Dynamic")) {
                    iconView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.map_cloud));
                } else {
                    // Unknown types clear the icon, so a recycled row does not keep the previous
                    // row's picture.
                    iconView.setImageDrawable(null);
                }

                // Set associate values in a list of tags to save on object allocations during list scrolling
                rowView.setTag(R.id.floorplanListItemPath, floorplan.getLocalPath());
                rowView.setTag(R.id.floorplanListItemUrl, floorplan.getUrl());
                rowView.setTag(R.id.floorplanListItemTitle, floorplan.getName());
                rowView.setTag(R.id.floorplanListItemType, floorplan.getType());
            }

            // Return the new view
            return itemView;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled;
        // The toolbar's up button closes the screen; every other item is left to the superclass.
        if(item.getItemId() == android.R.id.home) {
            closeScreen();
            isHandled = true;
        } else {
            isHandled = super.onOptionsItemSelected(item);
        }
        return isHandled;
    }

    private void closeScreen() {
        finish();
    }

    /**
     * Comparator to sort Floorplan objects when populating the floorplans list
     */
    private class FloorplanComparator implements Comparator {
        /**
         * The comparator is raw, so both arguments are cast to Floorplan, and any other type
         * throws ClassCastException.
         */
        @Override
        public int compare(Object lhs, Object rhs) {
            return compareFloorplans((Floorplan) lhs, (Floorplan) rhs);
        }

        /**
         * Sorts by title, ignoring case. For equal titles, Dynamic maps come first,
         * then PDF maps before Image maps.
         * @param obj1  the first object to compare
         * @param obj2  the second object to compare
         * @return a negative number, zero or a positive number as the first floorplan sorts before, with or after the second
         */
        public int compareFloorplans(Floorplan obj1, Floorplan obj2) {
            int result = 0;

            // Names are first compared exactly. Names that differ only in case go to
            // compareToIgnoreCase, which returns 0, and the type order is skipped. For example,
            // ("annex", Image) sorts before ("Hall", Dynamic) because 'a' comes before 'h' when
            // case is ignored.
            String code1 = obj1.getName() == null ? "" : obj1.getName();
            String code2 = obj2.getName() == null ? "" : obj2.getName();
            if(!code1.equals(code2)) {
                result = code1.compareToIgnoreCase(code2);
            } else {
                // This is reached only for identical names, and obj1 being Dynamic decides the
                // result first. For two plans named "Hall", Dynamic versus PDF gives -1 and PDF
                // versus Image gives -1, while two PDFs give 0.
                if(obj1.getType().equals("Dynamic")) {
                    result = -1;
                } else if(obj2.getType().equals("Dynamic")) {
                    result = 1;
                } else {
                    if(obj1.getType().equals("PDF") && obj2.getType().equals("Image")) {
                        result = -1;
                    } else if(obj2.getType().equals("PDF") && obj1.getType().equals("Image")) {
                        result = 1;
                    }
                }
            }

            return result;
        }
    }
}
