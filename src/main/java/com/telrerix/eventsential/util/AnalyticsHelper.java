/*
 * Reports event-related user actions to analytics services. Exits go only to Google Analytics,
 * while opening a member-centric link goes to both Flurry and Google Analytics. The Google
 * Analytics calls need a tracker from the caller; when the tracker is null they write a debug log
 * line and send nothing. Custom dimension 3 carries the event GUID in both methods.
 */
package com.telrerix.eventsential.util;

import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsHelper {
  public static void logExitEvent(String eventGuid, Tracker gaTracker) {
    if (gaTracker != null) {
      // The GUID is set on the tracker rather than on a single hit, so it also goes with later
      // hits sent by this tracker.
      gaTracker.set(com.google.analytics.tracking.android.Fields.customDimension(3), eventGuid);
      gaTracker.send(MapBuilder.createEvent("event", "exit", null, null).build());
    } else {
      Log.d("Analytics", "gaTracker is null; unable to log event: logEvent_event_exited");
    }
  }

  public static void logMemberCentricOpened(long eventID, long memberCentricID, String eventName, String memberCentricLabel, String memberCentricUrl, String eventGuid, Tracker gaTracker) {
    Map<String, String> params = new HashMap<String, String>();
    params.put("eventID", String.valueOf(eventID));
    params.put("eventName", eventName);
    params.put("memberCentricLabel", memberCentricLabel);
    params.put("memberCentricURL", memberCentricUrl);

    // Flurry logging runs whether or not a tracker was given.
    FlurryAgent.logEvent("Opened MemberCentric", params);

    if (gaTracker != null) {
      gaTracker.set(com.google.analytics.tracking.android.Fields.customDimension(1), String.valueOf(eventID));
      gaTracker.set(com.google.analytics.tracking.android.Fields.customDimension(2), String.valueOf(String.valueOf(memberCentricID)));
      gaTracker.set(com.google.analytics.tracking.android.Fields.customDimension(3), eventGuid);
      gaTracker.send(MapBuilder.createEvent("MemberCentric", "launch", memberCentricUrl, null).build());
    } else {
      Log.d("Analytics", "gaTracker is null; unable to log event: logEvent_memberCentric_opened");
    }
  }
}
