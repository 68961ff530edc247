/*
 * Opens a booth's floorplan when a row of an adapter view is tapped, reading everything it needs
 * from keyed tags on the row view. A default-floorplan row uses the event's default map URL, a
 * dynamic row uses its own map URL, and a PDF or image row hands a local file to another app. Rows
 * that match none of these show a load error. Dynamic maps open in WebViewActivity with the booth
 * id added as a booths query parameter.
 */
package com.telrerix.eventsential.fragment;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.telrerix.eventsential.Floorplan;
import com.telrerix.eventsential.R;
import com.telrerix.eventsential.activity.WebViewActivity;
import com.telrerix.eventsential.dao.FloorplanDao;

import java.io.File;

class FloorplanItemClickListener2 implements AdapterView.OnItemClickListener {

    final ExhibitorDetailFragment fragment;

    FloorplanItemClickListener2(ExhibitorDetailFragment fragment) {
        this.fragment = fragment;
    }

    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        try {
            String mapUrl = (String) v.getTag(R.id.boothListItemMapUrl);
            String mapPath = (String) v.getTag(R.id.boothListItemMapPath);
            String mapTitle = (String) v.getTag(R.id.boothListItemMapTitle);
            String boothId = (String) v.getTag(R.id.boothListItemId);
            String floorplanType = (String) v.getTag(R.id.boothListItemMapType);
            // Unboxing a missing IsDefault tag in the test below throws NullPointerException,
            // which the outer catch reports as a load error.
            Boolean isDefaultFloorplan = (Boolean) v.getTag(R.id.boothListItemIsDefault);

            if (isDefaultFloorplan) {
                // For the default floorplan, the row's own map URL and path are ignored, and the
                // event's default map URL is used instead.
                String registrationUrl = fragment.getAppManager().getSelectedEvent().getDefaultMap();
                String code = null;
                if (!TextUtils.isEmpty(registrationUrl)) {
                    // Keeps the trailing number, e.g. "/maps/12" becomes "12". It stays null when
                    // the registration URL is empty.
                    code = registrationUrl.replaceAll(".*[^0-9]", "");
                }
                // Looks up the event's active "Dynamic" Exhibitors floorplan whose MapId equals
                // those digits. Its name becomes the title, and a null result makes getName throw
                // into the outer handler.
                Floorplan defaultFloorplan = fragment.getAppManager().getDaoSession().getFloorplanDao().queryBuilder() //
                        .where(FloorplanDao.Properties.EventId.eq(fragment.getAppManager().getSelectedEvent().getId()), //
                                (FloorplanDao.Properties.Area.eq("Exhibitors")), //
                                (FloorplanDao.Properties.IsActive.eq(true)), //
                                (FloorplanDao.Properties.MapId.eq(code)), //
                                (FloorplanDao.Properties.Type.eq("Dynamic"))) //
                        .unique();
                // Load the webview.
                Toast.makeText(fragment.getActivity(), fragment.getString(R.string.LoadingMap), Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(fragment.getActivity(), WebViewActivity.class);
                // The booth id is appended as a query string. For example, a default map URL
                // ending in /maps/12 with booth A5 gives .../maps/12?booths=A5.
                intent.putExtra("URL", registrationUrl + "?booths=" + boothId);
                intent.putExtra("Title", defaultFloorplan.getName());
                fragment.startActivity(intent);

            } else if (floorplanType.equals("Dynamic") && !TextUtils.isEmpty(mapUrl)) {
                // A dynamic map with a URL opens in WebViewActivity under the row's map title. A
                // null floorplanType throws in the test above and reaches the outer catch.
                Toast.makeText(fragment.getActivity(), fragment.getString(R.string.LoadingMap), Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(fragment.getActivity(), WebViewActivity.class);
                intent.putExtra("URL", mapUrl + "?booths=" + boothId);
                intent.putExtra("Title", mapTitle);
                fragment.startActivity(intent);

            } else if ((floorplanType.equals("PDF") || floorplanType.equals("Image")) && !TextUtils.isEmpty(mapPath)) {

                // PDF and image floorplans are local files. Each is passed as a file URI with a
                // MIME type from ExhibitorDetailFragment.getMimeType, so an installed viewer app
                // can open it.
                File file = new File(mapPath);
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(file), ExhibitorDetailFragment.getMimeType(mapPath));
                    Toast.makeText(fragment.getActivity(), fragment.getString(R.string.LoadingMap), Toast.LENGTH_SHORT).show();
                    fragment.startActivity(intent);
                } catch (Exception exc) {
                    // The inner catch covers the case where no app can open the file. It is
                    // reported as a missing feature rather than as a floorplan load failure.
                    Log.w("ExhibitorDetailFragment", "Unable to open floorplan: " + exc.getMessage());
                    Toast.makeText(fragment.getActivity(), fragment.getString(R.string.ErrorMissingFeature), Toast.LENGTH_LONG).show();
                }

            } else {
                // Reached for an unknown type, a dynamic row without a URL, or a file row without
                // a path.
                Toast.makeText(fragment.getActivity(), fragment.getString(R.string.ErrorUnableToLoadFloorplan), Toast.LENGTH_LONG).show();
            }

        } catch (Exception exc) {
            // Any other failure, such as a missing default floorplan or a tag of the wrong type,
            // shows the generic floorplan error.
            Log.w("ExhibitorDetailFragment", "Unable to open floorplan: " + exc.getMessage());
            Toast.makeText(fragment.getActivity(), fragment.getString(R.string.ErrorUnableToLoadFloorplan), Toast.LENGTH_LONG).show();
        }
    }
}
