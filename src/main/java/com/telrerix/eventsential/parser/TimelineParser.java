/*
 * Reads a timeline page from a JsonReader into a SearchCriteria. parse walks the root object,
 * gathering poster profiles through parsePoster, posts through parsePost, paging metadata and
 * removed post ids, and stores the collections once the object is closed. parsePost builds each
 * Order from an Event, its Venue comments from parseComment and one Track per liker id, then
 * stamps the post id onto those Tracks. Keys match case-insensitively, null values are consumed
 * without a setter call, unknown keys are logged and skipped, and date fields that fail to parse
 * are logged and left unset.
 */
package com.telrerix.eventsential.parser;

import android.util.JsonReader;
import android.util.JsonToken;
import android.util.Log;

import com.telrerix.eventsential.Event;
import com.telrerix.eventsential.Session;
import com.telrerix.eventsential.Track;
import com.telrerix.eventsential.Venue;
import com.telrerix.eventsential.model.Order;
import com.telrerix.eventsential.model.SearchCriteria;
import com.telrerix.eventsential.util.CommonTools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TimelineParser {

    /**
     * posters and posts may appear in any order; they are collected into local lists that are
     * attached only after endObject. Both setters are always called, with empty lists when the
     * keys are absent or null. setRemovedPostIds, by contrast, runs only when removedPostIDs is
     * present.
     */
    public SearchCriteria parse(JsonReader reader) throws IOException {
        SearchCriteria result = new SearchCriteria();
        Collection<Order> posts = new ArrayList<>();
        Collection<Session> posters = new ArrayList<>();

        reader.beginObject ();
        while (reader.hasNext ()) {
            String name = reader.nextName ();
            if (reader.peek () == JsonToken.NULL) {
                reader.nextNull ();
            } else if (name.equalsIgnoreCase ("posters")) {
                reader.beginArray ();
                while (reader.hasNext ()) {
                    Session p = parsePoster (reader);
                    posters.add (p);
                }
                reader.endArray ();
            } else if (name.equalsIgnoreCase ("posts")) {
                reader.beginArray ();
                while (reader.hasNext ()) {
                    Order p = parsePost (reader);
                    posts.add (p);
                }
                reader.endArray ();
            } else if (name.equalsIgnoreCase ("metadata")) {
                reader.beginObject ();
                while (reader.hasNext ()) {
                    name = reader.nextName ();
                    if (reader.peek () == JsonToken.NULL) {
                        reader.nextNull ();
                    } else if (name.equalsIgnoreCase ("eventID")) {
                        result.setEventId (reader.nextLong ());
                    } else if (name.equalsIgnoreCase ("pageSize")) {
                        // pageSize is read with nextInt, so a value outside the int range or with
                        // a fraction throws NumberFormatException and ends the whole parse.
                        result.setSortOrder (reader.nextInt ());
                    } else if (name.equalsIgnoreCase ("cursor")) {
                        result.setColorId (reader.nextLong ());
                    } else if (name.equalsIgnoreCase ("discontinuity")) {
                        result.setVenueId (reader.nextLong ());
                    } else if (name.equalsIgnoreCase ("nextPageURL")) {
                        result.setQuery (reader.nextString ());
                    } else {
                        Log.w ("TimelineParser", "Unrecognized key '" + name + "' in metadata element; skipping");
                        reader.skipValue ();
                    }
                }
                reader.endObject ();
            } else if (name.equalsIgnoreCase ("removedPostIDs")) {
                // A set drops duplicates, so ["a","a","b"] yields two ids; array order is not
                // kept.
                Set<String> ids = new HashSet<>();
                reader.beginArray ();

                while (reader.hasNext ()) {
                    String id = reader.nextString ();
                    ids.add (id);
                }
                reader.endArray ();
                result.setRemovedPostIds (ids);
            } else {
                Log.w ("TimelineParser", "Unrecognized key '" + name + "' in root element; skipping");
                reader.skipValue ();
            }
        }
        reader.endObject ();
        result.setOrders (posts);
        result.setProfiles (posters);
        return result;
    }

    /**
     * Reads exactly one post object, from its opening brace to its closing one, and is public,
     * unlike the other helpers. Comments keep whatever postID their own objects carry; this method
     * does not stamp them.
     */
    public Order parsePost (JsonReader reader) throws IOException {
        Event j = new Event ();
        List<Venue> c = new ArrayList<>();
        List<Track> t = new ArrayList<> ();

        reader.beginObject ();
        while (reader.hasNext ()) {
            String name = reader.nextName ();
            if (reader.peek () == JsonToken.NULL) {
                reader.nextNull ();
            } else if (name.equalsIgnoreCase ("id")) {
                j.setId (reader.nextString ());
            } else if (name.equalsIgnoreCase ("eventID")) {
                j.setEventId (reader.nextLong ());
            } else if (name.equalsIgnoreCase ("posterID")) {
                j.setUserId (reader.nextString ());
            } else if (name.equalsIgnoreCase ("content")) {
                j.setContent (reader.nextString ());
            } else if (name.equalsIgnoreCase ("photoURL")) {
                j.setPhotoUrl (reader.nextString ());
            } else if (name.equalsIgnoreCase ("eventItem")) {
                // eventItem is flattened onto the Event through its three eventItem setters; any
                // other key inside it is logged and skipped.
                reader.beginObject ();
                while (reader.hasNext ()) {
                    name = reader.nextName ();
                    if (reader.peek () == JsonToken.NULL) {
                        reader.nextNull ();
                    } else if (name.equalsIgnoreCase ("id")) {
                        j.setEventItemId (reader.nextLong ());
                    } else if (name.equalsIgnoreCase ("name")) {
                        j.setEventItemName (reader.nextString ());
                    } else if (name.equalsIgnoreCase ("type")) {
                        j.setEventItemType (reader.nextString ());
                    } else {
                        Log.w ("TimelineParser", "Unrecognized key '" + name + "' in timeline post (eventItem sub-object); skipping");
                        reader.skipValue ();
                    }
                }
                reader.endObject ();
            } else if (name.equalsIgnoreCase ("timestamp")) {
                j.setTimestamp (reader.nextLong ());
            } else if (name.equalsIgnoreCase ("postedOn")) {
                // postedOn and latestContentOn each have their own try, so a rejected postedOn
                // does not stop latestContentOn from being stored.
                try {
                    String s = reader.nextString ();
                    j.setPostedOn (CommonTools.parseDate (s, new Date ()));
                } catch (Exception ex) {
                    Log.e ("TimelineParser", "Error attempting to parse postedOn: " + ex.getMessage ());
                }
            } else if (name.equalsIgnoreCase ("latestContentOn")) {
                try {
                    String s = reader.nextString ();
                    j.setLatestContentOn (CommonTools.parseDate (s, new Date ()));
                } catch (Exception ex) {
                    Log.e ("TimelineParser", "Error attempting to parse latestContentOn: " + ex.getMessage ());
                }
            } else if (name.equalsIgnoreCase ("commentsCount")) {
                // commentsCount and likesCount come from the payload, not from the sizes of the
                // comments and likerIDs lists, so the two can differ; for example, a count of 12
                // may arrive with only 3 comments included.
                j.setCommentsCount (reader.nextInt ());
            } else if (name.equalsIgnoreCase ("comments")) {
                reader.beginArray ();
                while (reader.hasNext ()) {
                    Venue c1 = parseComment (reader);
                    c.add (c1);
                }
                reader.endArray ();
            } else if (name.equalsIgnoreCase ("likesCount")) {
                j.setLikesCount (reader.nextInt ());
            } else if (name.equalsIgnoreCase ("likerIDs")) {
                reader.beginArray ();
                while (reader.hasNext ()) {
                    String id = reader.nextString ();
                    // Each liker id becomes a Track whose first two constructor arguments are
                    // null; the post id is added after the loop.
                    t.add (new Track (null, null, id));
                }
                reader.endArray ();
            } else if (name.equalsIgnoreCase ("likedByUser")) {
                j.setLikedByUser (reader.nextBoolean ());
            } else if (name.equalsIgnoreCase ("isRemoved")) {
                j.setIsRemoved (reader.nextBoolean ());
            } else {
                Log.w ("TimelineParser", "Unrecognized key '" + name + "' in timeline post; skipping");
                reader.skipValue ();
            }
        }
        reader.endObject ();

        // attach the post id to each like
        for (Track it: t) {
            // This runs after the key loop because id may follow likerIDs in the object. If id is
            // absent or null, each Track receives whatever getId returns for an Event whose id was
            // never set.
            it.setTimelinePostId (j.getId ());
        }
        // The comment and like lists are passed in payload order.
        Order result = new Order (j, c, t, 0);
        return result;
    }

    /**
     * Builds a Session from a poster object, copying userID into both the user id and the id, so
     * the Session's id equals its user id. Fields absent from the payload are not set.
     */
    private Session parsePoster (JsonReader reader) throws IOException {
        Session result = new Session ();

        reader.beginObject ();
        while ( reader.hasNext ()) {
            String name = reader.nextName ();
            if (reader.peek () == JsonToken.NULL) {
                reader.nextNull ();
            } else if (name.equalsIgnoreCase ("userID")) {
                String id = reader.nextString ();
                result.setUserId (id);
                result.setId (id);
            } else if (name.equalsIgnoreCase ("eventID")) {
                result.setEventId (reader.nextLong ());
            } else if (name.equalsIgnoreCase ("givenName")) {
                result.setGivenName (reader.nextString ());
            } else if (name.equalsIgnoreCase ("familyName")) {
                result.setFamilyName (reader.nextString ());
            } else if (name.equalsIgnoreCase ("title")) {
                result.setTitle (reader.nextString ());
            } else if (name.equalsIgnoreCase ("organization")) {
                result.setOrganization (reader.nextString ());
            } else if (name.equalsIgnoreCase ("pictureURL")) {
                result.setPictureUrl (reader.nextString ());
            } else if (name.equalsIgnoreCase ("messagingOption")) {
                result.setMessagingOption (reader.nextBoolean ());
            } else {
                Log.w ("TimelineParser", "Unrecognized key '" + name + "' in timeline comment; skipping");
                reader.skipValue ();
            }
        }
        reader.endObject ();
        return result;
    }

    /**
     * Builds one Venue per comment object. eventID is consumed and discarded, so the comment
     * carries no event id from this parser.
     */
    private Venue parseComment (JsonReader reader) throws IOException {
        Venue result = new Venue ();
        reader.beginObject ();
        while (reader.hasNext ()) {
            String name = reader.nextName ();
            if (reader.peek () == JsonToken.NULL) {
                reader.nextNull ();
            } else if (name.equalsIgnoreCase ("id")) {
                result.setId (reader.nextString ());
            } else if (name.equalsIgnoreCase ("postID")) {
                result.setTimelinePostId (reader.nextString ());
            } else if (name.equalsIgnoreCase ("eventID")) {
                reader.skipValue ();
            } else if (name.equalsIgnoreCase ("posterID")) {
                result.setUserId (reader.nextString ());
            } else if (name.equalsIgnoreCase ("content")) {
                result.setContent (reader.nextString ());
            } else if (name.equalsIgnoreCase ("postedOn")) {
                // A postedOn value that CommonTools.parseDate rejects is logged, and the comment
                // is kept without it.
                try {
                    String s = reader.nextString ();
                    result.setPostedOn (CommonTools.parseDate (s, new Date ()));
                } catch (Exception ex) {
                    Log.e ("TimelineParser", "Error attempting to parse postedOn: " + ex.getMessage ());
                }
            } else if (name.equalsIgnoreCase ("isRemoved")) {
                // The isRemoved flag is stored as-is through setIsRemoved, with no inversion, so true
                // here means removed.
                result.setIsRemoved (reader.nextBoolean ());
            } else {
                Log.w ("TimelineParser", "Unrecognized key '" + name + "' in timeline comment; skipping");
                reader.skipValue ();
            }
        }
        reader.endObject ();
        return result;
    }
}
