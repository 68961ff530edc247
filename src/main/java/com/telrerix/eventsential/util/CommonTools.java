/*
 * Static helpers used across the app: reading optional JSON strings, parsing dates and hex colors
 * with fallbacks, deriving colors, formatting event dates as HTML text, deciding which URLs open
 * outside the app, building plain-text summaries of sessions and exhibitors, and copying records
 * of one type into another. parseDate uses shared static formatters and sets their zone to UTC
 * before each parse. Several methods treat the literal text "null" like a missing value. Parse
 * failures are logged and answered with the caller's default instead of thrown.
 */
package com.telrerix.eventsential.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;

import com.telrerix.eventsential.Event;
import com.telrerix.eventsential.Event2;
import com.telrerix.eventsential.Event3;
import com.telrerix.eventsential.Exhibitor2;
import com.telrerix.eventsential.Feedback;
import com.telrerix.eventsential.R;
import com.telrerix.eventsential.Session;
import com.telrerix.eventsential.Session2;
import com.telrerix.eventsential.Sponsor;
import com.telrerix.eventsential.Track;
import com.telrerix.eventsential.Venue;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;

public class CommonTools {
    /**
     * One pattern expects a literal trailing Z and the other a zone offset; parseDate sets each to
     * UTC before parsing.
     */
    private static SimpleDateFormat utcDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
    private static SimpleDateFormat offsetDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ");
    private static SimpleDateFormat localDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

    /**
     * Scales by the display density, e.g. 16 dip on a density-2.0 screen gives 32.0 pixels.
     */
    public static float dipToPixels(Context context, int dip) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
    }

    /**
     * Returns null when the key is absent or holds JSON null, so callers can tell a missing value
     * from an empty string; any other value comes back as text through optString. A null object or
     * key throws IllegalArgumentException.
     */
    public static String getOptionalString(JSONObject parent, String name) {
        if (parent == null || name == null)
            throw new IllegalArgumentException("All parameters are required");

        if (parent.has(name) && !parent.isNull(name))
            return parent.optString(name);

        return null;
    }

    public static Date parseDate(String dateString) {
        return parseDate(dateString, null);
    }

    /**
     * A null or empty string returns defaultValue without parsing. A trailing Z selects the UTC
     * pattern and anything else the offset pattern; a parse exception is logged and defaultValue
     * is returned.
     */
    public static Date parseDate(String dateString, Date defaultValue) {
        Date date = defaultValue;
        if (!TextUtils.isEmpty(dateString)) {
            try {
                if (dateString.endsWith("Z")) {
                    utcDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    date = utcDateFormat.parse(dateString);
                } else {
                    offsetDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    date = offsetDateFormat.parse(dateString);
                }
            } catch (Exception ex) {
                Log.e("Tools", "Unable to parse date string [" + dateString + "]: " + ex.getMessage());
            }
        }

        return date;
    }

    public static Date parseDateWithFormat(String dateString, String format, Date defaultValue) {
        return parseDateWithFormat(dateString, format, null, defaultValue);
    }
    /**
     * Builds a new formatter from the given pattern on each call; with a null zone it parses in
     * the device's default time zone. A null or empty string or pattern, or a parse failure,
     * yields defaultValue.
     */
    public static Date parseDateWithFormat(String dateString, String format, TimeZone zone, Date defaultValue) {
        Date date = defaultValue;

        if (!TextUtils.isEmpty(dateString) && !TextUtils.isEmpty(format)) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat(format);
                if (zone != null){
                    sdf.setTimeZone(zone);
                }
                date = sdf.parse(dateString);
            } catch (Exception ex) {
                Log.e("Tools", "Unable to parse date string [" + dateString + "]: " + ex.getMessage());
            }
        }

        return date;
    }

    /**
     * Accepts colors with or without a leading #, e.g. "ff0000" becomes "#ff0000" before parsing.
     * Null, the text "null", or anything Color.parseColor rejects keeps defaultValue and logs a
     * warning.
     */
    public static int parseHexColor(String colorString, int defaultValue) {
        int parsedColor = defaultValue;
        if (colorString != null && !colorString.equals("null")) {
            try {
                parsedColor = colorString.startsWith("#") ?
                        Color.parseColor(colorString) :
                        Color.parseColor("#" + colorString);
            } catch(Exception ex) {
                Log.w("Tools", "Unable to parse hex color: " + colorString);
            }
        }

        return parsedColor;
    }

    /**
     * Lowers the HSV value by 15% and keeps hue and saturation, e.g. a value of 0.80 becomes 0.68.
     * The input's alpha is not passed on, so HSVToColor returns an opaque color.
     */
    public static int darkenColor(int inputColor) {
        //Convert to HSV
        float[] hsv = new float[3];
        Color.RGBToHSV(Color.red(inputColor), Color.green(inputColor), Color.blue(inputColor), hsv);

        //Apply the darkening change
        hsv[2] -= hsv[2] * 0.15f;

        //Convert back to RGB
        return Color.HSVToColor(hsv);
    }

    public static ColorStateList buildColorStateList(int baseColor) {
        // ColorStateList takes the first matching state, so the pressed entry comes first and a
        // pressed view gets the darker color before the enabled or disabled entries are checked.
        final int[][] states = new int[][] {
                new int[] {android.R.attr.state_pressed},  // pressed
                new int[] {android.R.attr.state_enabled}, // enabled
                new int[] {-android.R.attr.state_enabled} // disabled
        };

        // Matched by index to the states above: darker for pressed, base for enabled, light gray
        // for disabled.
        final int[] colors = new int[] {
                darkenColor(baseColor),
                baseColor,
                Color.LTGRAY
        };

        return new ColorStateList(states, colors);
    }

    public static String formatEventDate(Event3 event) {
        return formatEventDate(event, 2);
    }

    /**
     * Builds HTML text: the start date in the locale's long format, then " &ndash; " and the end
     * date when there is an end date whose day of year differs from the start's. A detailLevel of
     * 3 or more adds the venue and 2 or more adds the region, each after a <br>, venue first. An
     * error while formatting dates is logged and leaves the date part empty, but the venue and
     * region lines are still added.
     */
    public static String formatEventDate(Event3 event, int detailLevel) {
        String eventDateTime = "";
        try {
            Calendar fromDate = Calendar.getInstance();
            fromDate.setTime(event.getStartDate());
            Calendar toDate = Calendar.getInstance();
            if (event.getEndDate() != null) {
                toDate.setTime(event.getEndDate());
            }

            DateFormat df = DateFormat.getDateInstance(DateFormat.LONG);
            eventDateTime = df.format(event.getStartDate());
            if (event.getEndDate() != null && toDate.get(Calendar.DAY_OF_YEAR) != fromDate.get(Calendar.DAY_OF_YEAR)) {
                eventDateTime += " &ndash; " + df.format(event.getEndDate());
            }
        } catch (Exception e) {
            Log.e("Tools", "Exception caught while attempting to format the event date: " + e.getMessage());
        }

        if (detailLevel >= 3 && !TextUtils.isEmpty(event.getVenue()) && !event.getVenue().equals("null")) {
            eventDateTime += "<br>" + event.getVenue();
        }

        if (detailLevel >= 2 && !TextUtils.isEmpty(event.getRegion()) && !event.getRegion().equals("null")) {
            eventDateTime += "<br>" + event.getRegion();
        }

        return eventDateTime;
    }

    /**
     * Maps a profile JSON object onto a Session, with userID in two argument positions, the fixed
     * text "Profile", and the current time as the final date. A missing eventID reads as 0 and a
     * missing messagingOption as false; a null obj throws IllegalArgumentException from
     * getOptionalString.
     */
    public static Session parseProfile(JSONObject obj) {
        Session profile = new Session(
                getOptionalString(obj, "userID"),
                obj.optLong("eventID"),
                "Profile",
                getOptionalString(obj, "userID"),
                null,
                getOptionalString(obj, "givenName"),
                getOptionalString(obj, "familyName"),
                getOptionalString(obj, "title"),
                getOptionalString(obj, "organization"),
                null,
                null,
                null,
                getOptionalString(obj, "pictureURL"),
                null,
                null,
                null,
                obj.optBoolean("messagingOption"),
                false,
                true,
                new Date());

        return profile;
    }

    /**
     * Moves two indexes inward past whitespace, e.g. "  ab " gives start 2 and end 4 and returns
     * "ab"; input that is all whitespace returns an empty subsequence.
     */
    public static CharSequence trimWhitespace(CharSequence sequence) {
        int start = 0, end = sequence.length();
        while (start < end && Character.isWhitespace(sequence.charAt(start))) {
            start++;
        }
        while (end > start && Character.isWhitespace(sequence.charAt(end - 1))) {
            end--;
        }

        return sequence.subSequence(start, end);
    }

    /**
     * Null-safe string equality: two nulls are equal
     */
    public static boolean stringsEqual(String lhs, String rhs) {
        // Starts true so that the both-null branch, which does nothing, reports equality.
        boolean equal = true;
        if (lhs == null && rhs == null) {
        } else if (lhs !=null && rhs != null) {
            equal = lhs.equals(rhs);
        } else {
            equal = false;
        }
        return equal;
    }

    /**
     * Mixes each RGB channel linearly, ratio weighting the first color and 1 - ratio the second,
     * e.g. red 200 and 100 at ratio 0.25 gives 50 + 75 = 125. The int cast truncates fractions,
     * both inputs' alpha is ignored, and the result is opaque.
     */
    public static int blendColors(int first, int second, float ratio) {
        int r1 = (int) ((Color.red(first) * ratio) + (Color.red(second) * (1 - ratio)));
        int g1 = (int) ((Color.green(first) * ratio) + (Color.green(second) * (1 - ratio)));
        int b1 = (int) ((Color.blue(first) * ratio) + (Color.blue(second) * (1 - ratio)));

        int a1 = 255;
        int blended = Color.argb(a1, r1, g1, b1);
        return blended;
    }

    public static boolean shouldOpenExternally(String url) {
        boolean shouldOpen = false;

        if (url == null) {
            Log.e("Tools", "URL given to shouldOpenUrlInExternalBrowser was null");
        } else if (
                url.startsWith("mailto:")
                || url.startsWith("tel:")) {
            shouldOpen = true;
        } else if (
                url.contains("://")
                && !url.startsWith("http")
                && !url.startsWith("ftp")) {
            shouldOpen = true;
        } else if (
                url.contains("youtube.com")
                || url.contains("youtu.be")) {
            shouldOpen = true;
        } else if (
                url.contains("google.com/maps")
                || url.contains("goo.gl/maps")) { //This is going to maps.google.com or google maps app
            shouldOpen = true;
        } else if (
                url.contains("twitter.com")) {
            shouldOpen = true;
        } else if (
                url.contains("facebook.com")) {
            shouldOpen = true;
        } else if (
                url.contains("linkedin.com")) {
            shouldOpen = true;
        } else if (
                url.endsWith(".pdf")
                || url.endsWith(".PDF")) {
            shouldOpen = true;
        }

        return shouldOpen;
    }

    /**
     * Helper to append Session2 details to provided StringBuilder
     *
     * @param context Context (not used)
     * @param sb StringBuilder to manipulate and return
     * @param event Session to grab details from
     * @param df Date formatter
     * @param tf Time formatter
     * @return StringBuilder modified to include information from Session2
     */
    public static StringBuilder appendEventInfo(Context context,
                                                StringBuilder sb,
                                                Session2 event,
                                                DateFormat df,
                                                DateFormat tf){
        // Name and about text go through Html.fromHtml so only their plain text is appended.
        if (!TextUtils.isEmpty(event.getName()) && !event.getName().equals("null")) {
            sb.append(Html.fromHtml(event.getName()).toString()).append("\n");
        }

        // When an end time follows, the newline is held back so " -- " and the end time finish the
        // same line; with only an end time, the line holds just " -- " and that time.
        if (event.getStartTime() != null){
            sb.append(df.format(event.getStartTime())).append(" ")
                    .append(Html.fromHtml(tf.format(event.getStartTime())));
            if (event.getEndTime() == null){
                sb.append("\n");
            }
        }

        if (event.getEndTime() != null){
            sb.append(" -- ").append(tf.format(event.getEndTime())).append("\n");
        }

        if (!TextUtils.isEmpty(event.getLocation()) && !event.getLocation().equals("null")) {
            sb.append(event.getLocation()).append("\n");
        }

        if (!TextUtils.isEmpty(event.getAboutContent()) && !event.getAboutContent().equals("null")) {
            sb.append(Html.fromHtml(event.getAboutContent()).toString()).append("\n");
        }

        // Notes are checked only for null or empty, not for the text "null", and are set off by a
        // blank line.
        if (!TextUtils.isEmpty(event.getNotes())) {
            sb.append("\n").append(event.getNotes()).append("\n");
        }

        // The closing newline leaves a blank line, so successive calls on one builder keep entries
        // apart.
        sb.append("\n");

        return sb;
    }

    /**
     * Helper to append Exhibitor2 to provided StringBuilder
     *
     * @param context Context for accessing resources
     * @param sb StringBuilder to manipulate and return
     * @param event Exhibitor2 to grab details from
     * @return StringBuilder modified to include information from Exhibitor
     */
    public static StringBuilder appendExhibitorInfo(Context context,
                                                    StringBuilder sb,
                                                    Exhibitor2 event){
        if (!TextUtils.isEmpty(event.getName()) && !event.getName().equals("null")) {
            sb.append(Html.fromHtml(event.getName()).toString()).append("\n");
        }

        if (!TextUtils.isEmpty(event.getBooth()) && !event.getBooth().equals("null")) {
            // The ExhibitorBooth string is expected to contain the placeholder [booth], which is
            // replaced by the booth value.
            sb.append(context.getString(R.string.ExhibitorBooth).replace("[booth]", event.getBooth())).append("\n");
        }

        if (!TextUtils.isEmpty(event.getAboutContent()) && !event.getAboutContent().equals("null")) {
            // The Spanned result is appended as a CharSequence, so its characters are added
            // without their spans.
            sb.append(Html.fromHtml(event.getAboutContent())).append("\n");
        }

        if (!TextUtils.isEmpty(event.getWebsiteUrl()) && !event.getWebsiteUrl().equals("null")) {
            sb.append(context.getString(R.string.ExhibitorWebsiteHeading)).append(" ").append(event.getWebsiteUrl()).append("\n");
        }

        if (!TextUtils.isEmpty(event.getPhone()) && !event.getPhone().equals("null")) {
            sb.append(context.getString(R.string.ExhibitorPhoneHeading)).append(" ").append(event.getPhone()).append("\n");
        }

        if (!TextUtils.isEmpty(event.getNotes())) {
            sb.append("\n").append(event.getNotes()).append("\n");
        }

        sb.append("\n");

        return sb;
    }

    /**
     * Copies an Event into an Event2 field by field, with esId placed first among the constructor
     * arguments.
     */
    @NonNull
    public static Event2 convertRecord(@NonNull Long esId, @NonNull Event oldEvent) {
        return new Event2(
                esId,
                oldEvent.getId(),
                oldEvent.getUserId(),
                oldEvent.getContent(),
                oldEvent.getPhotoUrl(),
                oldEvent.getEventItemId(),
                oldEvent.getEventItemType(),
                oldEvent.getEventItemName(),
                oldEvent.getPostedOn(),
                oldEvent.getTimestamp(),
                oldEvent.getLatestContentOn(),
                oldEvent.getCommentsCount(),
                oldEvent.getLikesCount(),
                oldEvent.getLikedByUser(),
                oldEvent.getIsRemoved(),
                oldEvent.getHasBeenReportedByUser());
    }

    @NonNull
    public static List<Event2> convertRecords(@NonNull Long esId, @NonNull List<Event> oldEvents) {
        // One output per input, in the same order; an empty list gives an empty list.
        List<Event2> newEvents = new ArrayList<>();
        for(Event oldEvent : oldEvents) {
            newEvents.add(convertRecord(esId, oldEvent));
        }

        return newEvents;
    }

    @NonNull
    public static List<Sponsor> convertEntries(@NonNull Long eventId, @NonNull List<Venue> venues) {
        // Each Venue becomes a Sponsor carrying eventId plus the venue's post id, id, user id,
        // content, posting time and removed and reported flags.
        List<Sponsor> sponsors = new ArrayList<>();

        for (Venue venue : venues) {
            Sponsor sponsor = new Sponsor(
                    eventId,
                    venue.getTimelinePostId(),
                    venue.getId(),
                    venue.getUserId(),
                    venue.getContent(),
                    venue.getPostedOn(),
                    venue.getIsRemoved(),
                    venue.getHasBeenReportedByUser());

            sponsors.add(sponsor);
        }

        return sponsors;
    }

    @NonNull
    public static List<Feedback> convertLinks(@NonNull Long eventId, @NonNull List<Track> tracks) {
        List<Feedback> feedbackList = new ArrayList<>();

        for (Track track : tracks) {
            // The first constructor argument is null; only eventId and the track's post id and
            // user id are carried over.
            Feedback feedback = new Feedback(
                    null,
                    eventId,
                    track.getTimelinePostId(),
                    track.getUserId());

            feedbackList.add(feedback);
        }

        return feedbackList;
    }
}
