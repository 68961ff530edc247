/*
 * Reads a messages payload from a JsonReader into an EventPage. parse reads the root object,
 * parseConversations turns the conversations array into Registration objects, parseConversation
 * fills each one (including the flattened otherParty object), and parseMessage builds an
 * Exhibitor3 for each entry of its messages array. Keys match case-insensitively, and a null value
 * is consumed without calling any setter. Apart from the sentOn date, no failure is caught, so one
 * malformed conversation or message makes the whole parse throw.
 */
package com.telrerix.eventsential.parser;

import android.util.JsonReader;
import android.util.JsonToken;
import android.util.Log;

import com.telrerix.eventsential.Exhibitor3;
import com.telrerix.eventsential.model.EventPage;
import com.telrerix.eventsential.model.Registration;
import com.telrerix.eventsential.util.CommonTools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MessagesParser {

    /**
     * Unrecognized root keys are skipped silently here, while the nested parsers log them.
     * currentThrough and conversations are each set only when present and not null; otherwise the
     * EventPage keeps whatever it holds after construction.
     */
    public EventPage parse(JsonReader reader) throws IOException {
        EventPage result = new EventPage();
        reader.beginObject();
        while (reader.hasNext ()) {
            String name = reader.nextName ();
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull();
            } else if (name.equalsIgnoreCase ("currentThrough")) {
                result.setLatestMessageTime (reader.nextLong ());
            } else if (name.equalsIgnoreCase ("conversations")) {
                List<Registration> bookings = parseConversations (reader);
                result.setConversations (bookings);
            } else {
                reader.skipValue();
            }
        };
        reader.endObject();
        return result;
    }

    /**
     * Keeps conversations in array order; a failure in any element propagates and discards the
     * list built so far.
     */
    private List<Registration> parseConversations (JsonReader reader) throws IOException {
        List<Registration> result = new ArrayList<Registration> ();
        reader.beginArray ();
        while (reader.hasNext ()) {
            Registration r = parseConversation (reader);
            result.add (r);
        }
        reader.endArray ();
        return result;
    }

    /**
     * Which Registration field carries each payload value is decided only by the key-to-setter
     * branches below, so changing a branch moves that value to a different field.
     */
    private Registration parseConversation (JsonReader reader) throws IOException {
        Registration result = new Registration ();
        reader.beginObject ();
        while (reader.hasNext ()) {
            String name = reader.nextName ();
            if (reader.peek () == JsonToken.NULL) {
                reader.nextNull ();
            } else if (name.equalsIgnoreCase ("eventID")) {
                result.setRegistrationId (reader.nextLong ());
            } else if (name.equalsIgnoreCase ("otherPartyID")) {
                result.setFirstName (reader.nextString ());
            } else if (name.equalsIgnoreCase ("otherParty")) {
                // otherParty fields go onto the same Registration rather than a separate object.
                // The inner loop reuses name, which the outer loop reassigns before its next test,
                // so the reuse does not affect outer key matching.
                reader.beginObject ();
                while (reader.hasNext ()) {
                    name = reader.nextName ();
                    if (reader.peek() == JsonToken.NULL) {
                        reader.nextNull();
                    } else if (name.equalsIgnoreCase("userID")) {
                        reader.skipValue();
                    } else if (name.equalsIgnoreCase("givenName")) {
                        result.setLastName (reader.nextString ());
                    } else if (name.equalsIgnoreCase("familyName")) {
                        result.setEmail (reader.nextString ());
                    } else if (name.equalsIgnoreCase("title")) {
                        result.setPhone (reader.nextString ());
                    } else if (name.equalsIgnoreCase("organization")) {
                        result.setCompany (reader.nextString ());
                    } else if (name.equalsIgnoreCase("pictureURL")) {
                        result.setJobTitle (reader.nextString ());
                    } else if (name.equalsIgnoreCase("messagingOption")) {
                        result.setConfirmed (reader.nextBoolean ());
                    } else if (name.equalsIgnoreCase("eventID")) {
                        reader.skipValue();
                    } else {
                        Log.w ("MessagesParser", "Unrecognized key '" + name + "' in conversation element (otherParty sub-object); skipping");
                        reader.skipValue();
                    }
                }
                reader.endObject ();
            } else if (name.equalsIgnoreCase ("currentThrough")) {
                // This is the conversation-level currentThrough, separate from the root key of the
                // same name that parse stores as the latest message time.
                result.setSortOrder (reader.nextLong ());
            } else if (name.equalsIgnoreCase ("messages")) {
                // setMessages is reached only when messages is present and not null, so a
                // conversation without it never has setMessages called.
                reader.beginArray ();
                List<Exhibitor3> list = new ArrayList<Exhibitor3> ();
                while (reader.hasNext ()) {
                    Exhibitor3 m = parseMessage (reader);
                    list.add (m);
                }
                result.setMessages (list);
                reader.endArray ();
            } else {
                Log.w ("MessagesParser", "Unrecognized key '" + name + "' in conversation element; skipping");
                reader.skipValue();
            }
        }
        reader.endObject ();
        return result;
    }

    private Exhibitor3 parseMessage (JsonReader reader) throws IOException {
        Exhibitor3 result = new Exhibitor3 ();
        // Set before reading because no key in a message object changes it, so each parsed message
        // starts unread.
        result.setIsRead (false);
        reader.beginObject ();
        while (reader.hasNext ()) {
            String name = reader.nextName ();
            if (reader.peek () == JsonToken.NULL) {
                reader.nextNull ();
            } else if (name.equalsIgnoreCase ("id")) {
                result.setId (reader.nextString ());
            } else if (name.equalsIgnoreCase ("otherPartyID")) {
                result.setOtherPartyId (reader.nextString ());
            } else if (name.equalsIgnoreCase ("isOutgoing")) {
                result.setOutgoing (reader.nextBoolean ());
            } else if (name.equalsIgnoreCase ("eventID")) {
                result.setEventId (reader.nextLong ());
            } else if (name.equalsIgnoreCase ("content")) {
                result.setContent (reader.nextString ());
            } else if (name.equalsIgnoreCase ("sentOn")) {
                // A sentOn value that CommonTools.parseDate rejects is logged and setSentOn is
                // skipped, but the message is still kept.
                try {
                    String s = reader.nextString ();
                    result.setSentOn (CommonTools.parseDate (s, new Date ()));
                } catch (Exception ex) {
                    Log.e ("MessagesParser", "Error attempting to parse sentOn: " + ex.getMessage ());
                }
            } else if (name.equalsIgnoreCase ("timestamp")) {
                result.setTimestamp (reader.nextLong ());
            } else {
                Log.w ("MessagesParser", "Unrecognized key '" + name + "' in message; skipping");
                reader.skipValue();
            }
        }
        reader.endObject ();
        return result;
    }
}
