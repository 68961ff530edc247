package com.telrerix.eventsential.util;

import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.google.a.a.a.ag;
import com.google.a.a.a.an;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsHelper {
  public static void logExitEvent(String eventGuid, an gaTracker) {
    if (gaTracker != null) {
      gaTracker.a(com.google.a.a.a.m.a(3), eventGuid);
      gaTracker.a(ag.a("event", "exit", null, null).a());
    } else {
      Log.d("Analytics", "gaTracker is null; unable to log event: logEvent_event_exited");
    }
  }

  /**
   * Flurry always gets the event; Google Analytics only when a tracker is given.
   */
  public static void logMemberCentricOpened(long eventID, long memberCentricID, String eventName, String memberCentricLabel, String memberCentricUrl, String eventGuid, an gaTracker) {
    Map<String, String> params = new HashMap<String, String>();
    params.put("eventID", String.valueOf(eventID));
    params.put("eventName", eventName);
    params.put("memberCentricLabel", memberCentricLabel);
    params.put("memberCentricURL", memberCentricUrl);

    FlurryAgent.logEvent("Opened MemberCentric", params);

    if (gaTracker != null) {
      gaTracker.a(com.google.a.a.a.m.a(1), String.valueOf(eventID));
      gaTracker.a(com.google.a.a.a.m.a(2), String.valueOf(String.valueOf(memberCentricID)));
      gaTracker.a(com.google.a.a.a.m.a(3), eventGuid);
      gaTracker.a(ag.a("MemberCentric", "launch", memberCentricUrl).a());
    } else {
      Log.d("Analytics", "gaTracker is null; unable to log event: logEvent_memberCentric_opened");
    }
  }
}
