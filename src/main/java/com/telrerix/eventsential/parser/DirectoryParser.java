/*
 * Reads a directory payload from a JsonReader into a Booking. parse walks the root object,
 * parseEntries walks the entries array, and parseProfile turns each element into an EventTickets
 * holding a Session and its Attendee list, with parseAlternateIds and parseExternalIdentity
 * handling nested values. Each method reads one JSON value from its opening token through its
 * closing one, so the caller's reader ends up at the next sibling. Keys match case-insensitively,
 * a null value for any key is consumed without calling a setter, and unknown keys are logged and
 * skipped. A profile containing a value of the wrong type is dropped, and the rest of the list is
 * still read.
 */
package com.telrerix.eventsential.parser;

import android.util.JsonReader;
import android.util.JsonToken;
import android.util.Log;

import com.telrerix.eventsential.Attendee;
import com.telrerix.eventsential.Session;
import com.telrerix.eventsential.model.Booking;
import com.telrerix.eventsential.model.EventTickets;
import com.telrerix.eventsential.util.CommonTools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DirectoryParser {

    /**
     * Keys may arrive in any order, so the labels and entries are held in locals and the Booking
     * is built only after endObject. If entries is absent or null, the Booking gets the empty list
     * created here rather than null, and either label stays null when it is absent.
     */
    public Booking parse(JsonReader reader) throws IOException {
        Booking result = null;
        List<EventTickets> entries = new ArrayList<>();
        String field1Name = null;
        String field2Name = null;

        reader.beginObject();
        while (reader.hasNext ()) {
            String name = reader.nextName ();
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull();
            } else if (name.equalsIgnoreCase ("custom1Label")) {
                field1Name = reader.nextString();
            } else if (name.equalsIgnoreCase ("custom2Label")) {
                field2Name = reader.nextString();
            } else if (name.equalsIgnoreCase ("entries")) {
                entries = parseEntries (reader);
            } else if (name.equalsIgnoreCase ("eventID")) {
                // eventID at the root is consumed without a log line, unlike the unrecognized keys
                // below.
                reader.skipValue();
            } else {
                Log.w ("DirectoryParser", "Unrecognized key '" + name + "' in root element; skipping");
                reader.skipValue();
            }
        }
        reader.endObject();

        result = new Booking(entries, field1Name, field2Name);
        return result;
    }

    /**
     * Returns the profiles in array order, leaving out any whose parse threw. The array position
     * stays aligned because parseProfile reads its whole object before rethrowing a type failure.
     * The error is only logged, so callers see a shorter list rather than an exception.
     */
    private List<EventTickets> parseEntries (JsonReader reader) throws IOException {
        List<EventTickets> result = new ArrayList<>();
        reader.beginArray ();
        while (reader.hasNext ()) {
            try {
                EventTickets b = parseProfile (reader);
                result.add (b);
            } catch (Exception ex) {
                Log.e ("DirectoryParser", "Unable to parse profile: " + ex.getMessage ());
            }
        }
        reader.endArray ();
        return result;
    }

    /**
     * Builds one Session per profile plus its social identities, each profile field through the
     * setter of its name.
     */
    private EventTickets parseProfile (JsonReader reader) throws IOException {
        Session i = new Session ();
        List<Attendee> c = new ArrayList<>();

        reader.beginObject();
        // Only the first type failure in a profile is kept, and the profile's remaining fields are
        // still read before it is rethrown.
        RuntimeException failure = null;
        while (reader.hasNext ()) {
            String name = reader.nextName ();
            try {
                if (reader.peek() == JsonToken.NULL) {
                    reader.nextNull();
                } else if (name.equalsIgnoreCase ("eventID")) {
                    i.setEventId (reader.nextLong ());
                } else if (name.equalsIgnoreCase ("id")) {
                    i.setId (reader.nextString ());
                } else if (name.equalsIgnoreCase ("userID")) {
                    i.setUserId (reader.nextString ());
                } else if (name.equalsIgnoreCase ("type")) {
                    i.setType (reader.nextString ());
                } else if (name.equalsIgnoreCase ("emailAddress")) {
                    // The address is lowercased with the default locale before it is stored, so a
                    // mixed-case value is kept only in lowercase.
                    i.setEmailAddress (reader.nextString ().toLowerCase ());
                } else if (name.equalsIgnoreCase ("givenName")) {
                    i.setGivenName (reader.nextString ());
                } else if (name.equalsIgnoreCase ("familyName")) {
                    i.setFamilyName (reader.nextString ());
                } else if (name.equalsIgnoreCase ("title")) {
                    i.setTitle (reader.nextString ());
                } else if (name.equalsIgnoreCase ("organization")) {
                    i.setOrganization (reader.nextString ());
                } else if (name.equalsIgnoreCase ("websiteURL")) {
                    i.setWebsiteUrl (reader.nextString ());
                } else if (name.equalsIgnoreCase ("phoneNumber")) {
                    i.setPhoneNumber (reader.nextString ());
                } else if (name.equalsIgnoreCase ("bio")) {
                    i.setBio (reader.nextString ());
                } else if (name.equalsIgnoreCase ("pictureURL")) {
                    i.setPictureUrl (reader.nextString ());
                } else if (name.equalsIgnoreCase ("custom1")) {
                    i.setCustom1 (reader.nextString ());
                } else if (name.equalsIgnoreCase ("custom2")) {
                    i.setCustom2 (reader.nextString ());
                } else if (name.equalsIgnoreCase ("messagingOption")) {
                    i.setMessagingOption (reader.nextBoolean ());
                } else if (name.equalsIgnoreCase ("hideEmail")) {
                    i.setHideEmail (reader.nextBoolean ());
                } else if (name.equalsIgnoreCase ("alternateIDs")) {
                    i.setAlternateIds (parseAlternateIds (reader));
                } else if (name.equalsIgnoreCase ("updatedOn")) {
                    // A date that CommonTools.parseDate rejects is logged and setUpdatedOn is not
                    // called. This inner catch runs before the outer one, so the profile is kept
                    // without the date instead of being dropped.
                    String s = reader.nextString ();
                    try {
                        i.setUpdatedOn (CommonTools.parseDate (s, new Date ()));
                    } catch (Exception ex) {
                        Log.e ("DirectoryParser", "Error attempting to parse updatedOn: " + ex.getMessage ());
                    }
                } else if (name.equalsIgnoreCase ("social")) {
                    // Each array element becomes one Attendee, in the order given; the Attendees
                    // get their user and event ids only after the whole profile is read.
                    reader.beginArray ();
                    while (reader.hasNext ()) {
                        Attendee e = parseExternalIdentity (reader);
                        c.add (e);
                    }
                    reader.endArray ();
                } else {
                    Log.w ("DirectoryParser", "Unrecognized key '" + name + "' in profile; skipping");
                    reader.skipValue();
                }
            } catch (IllegalStateException | NumberFormatException ex) {
                // A value of the wrong type is left unread; skip it so the profile object is read
                // to its end, then drop the profile below.
                reader.skipValue();
                if (failure == null)
                    failure = ex;
            }
        }
        reader.endObject();
        if (failure != null)
            throw failure;

        // link each external identity back to its profile and event
        for (Attendee e: c) {
            // This runs after the key loop because userID and eventID may follow social in the
            // object, and an Attendee parsed first would otherwise miss them.
            e.setUserId (i.getUserId ());
            e.setEventId (i.getEventId ());
        }
        // This is set unconditionally; no key in the payload controls it.
        i.setShowInDirectory (true);

        EventTickets result = new EventTickets (i, c);
        return result;
    }

    /**
     * Joins the array's strings with commas and no spaces, so ["a","b","c"] gives "a,b,c". An
     * empty array yields a zero-length string.
     */
    private String parseAlternateIds (JsonReader reader) throws IOException {
        StringBuilder result = new StringBuilder ();
        reader.beginArray ();
        while (reader.hasNext ()) {
            if (result.length () > 0)
                result.append (',');
            String s = reader.nextString ();
            result.append (s);
        }
        reader.endArray ();
        return result.toString ();
    }

    /**
     * Fills one Attendee from a flat object of string fields and leaves its user and event ids for
     * parseProfile to set. There is no catch here, so a wrong-typed value propagates to
     * parseProfile's handler and drops the whole profile.
     */
    private Attendee parseExternalIdentity (JsonReader reader) throws IOException {
        Attendee result = new Attendee ();
        reader.beginObject ();
        while (reader.hasNext ()) {
            String name = reader.nextName ();
            if (reader.peek () == JsonToken.NULL) {
                reader.nextNull ();
            } else if (name.equalsIgnoreCase ("source")) {
                result.setSource (reader.nextString ());
            } else if (name.equalsIgnoreCase ("name")) {
                result.setName (reader.nextString ());
            } else if (name.equalsIgnoreCase ("value")) {
                result.setValue (reader.nextString ());
            } else if (name.equalsIgnoreCase ("key")) {
                result.setKey (reader.nextString ());
            } else if (name.equalsIgnoreCase ("provider")) {
                result.setProvider (reader.nextString ());
            } else if (name.equalsIgnoreCase ("url")) {
                result.setUrl (reader.nextString ());
            } else {
                Log.w ("DirectoryParser", "Unrecognized key '" + name + "' in external identity; skipping");
                reader.skipValue ();
            }
        }
        reader.endObject ();
        return result;
    }
}
