/*
 * Builds the dashboard pager's cards, one page per Room in the list given to the constructor, and
 * picks a card type from each Room's ID. instantiateItem sends each ID to one of six private
 * builders. Each builder inflates a layout and fills it from the Room's JSON content, the greenDAO
 * sessions, appointments and messages, the AccountManager, or the Twitter timeline APIs. It then
 * attaches a click listener built with this adapter. The constructor reads the selected event once
 * and keeps its branding color, ID and time zone in fields that every builder uses. Each page's
 * date and time text goes through shared formatters and a shared StringBuilder.
 */
package com.telrerix.eventsential.dashboard;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrerix.eventsential.ApplicationManager;
import com.telrerix.eventsential.Event3;
import com.telrerix.eventsential.Appointment;
import com.telrerix.eventsential.Event;
import com.telrerix.eventsential.Exhibitor2;
import com.telrerix.eventsential.Exhibitor3;
import com.telrerix.eventsential.R;
import com.telrerix.eventsential.Room;
import com.telrerix.eventsential.Session;
import com.telrerix.eventsential.Session2;
import com.telrerix.eventsential.account.AccountManager;
import com.telrerix.eventsential.dao.AppointmentDao;
import com.telrerix.eventsential.dao.MessageDao;
import com.telrerix.eventsential.dao.SessionDao;
import com.telrerix.eventsential.dao.SocialProfileDao;
import com.telrerix.eventsential.model.Conversation;
import com.telrerix.eventsential.util.AvatarLayout;
import com.telrerix.eventsential.util.CommonTools;
import com.telrerix.eventsential.util.PicassoProvider;
import com.twitter.sdk.android.tweetui.SearchTimeline;
import com.twitter.sdk.android.tweetui.UserTimeline;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every view this adapter hands to the pager is a FrameLayout, either inflated or empty.
 * destroyItem depends on that for its cast.
 */
public class DashboardPagerAdapter extends PagerAdapter {
	
    private LayoutInflater inflater;
    /**
     * Package-private rather than private like the other fields. It is used for inflation, string
     * lookup, image loading and account queries, and it is the context passed when empty
     * FrameLayouts are built.
     */
    Context context;
    /**
     * The caller's list is kept by reference, not copied. The constructor clears it when no event
     * is selected, so getCount then returns 0.
     */
    private List<Room> items;
    /**
     * One builder is reused across sections and pages. Each use resets its length to 0 before
     * appending, so text never carries over from a previous card.
     */
    private StringBuilder summaryBuilder;
    private DateFormat dateFormat;
    private DateFormat timeFormat;
    private DateFormat dayFormat;
    /**
     * Width in pixels used to size timeline photo requests. If it is 0, it is replaced once by
     * 320dp and that value is kept for later cards.
     */
    private int photoWidth;
    private Event3 event;
    /**
     * Branding color of the selected event. It tints card backgrounds and leaderboard splash art,
     * and stays 0 when no event is selected.
     */
    private int themeColor;
    /**
     * Scopes every DAO query and conversation lookup to the selected event. It stays 0 when no
     * event was found.
     */
    private long eventId;
     
    
    /**
     * The width argument seeds photoWidth, which may be 0. All three formatters get the event's
     * time zone, so session times show in the event's local time and not the device's zone.
     */
    public DashboardPagerAdapter(Context context, List<Room> items, int width) {
        this.context = context;
        this.items = items;
        this.photoWidth = width;
        inflater = LayoutInflater.from(context);
        summaryBuilder = new StringBuilder();
        dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
        timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
        // "E" gives the abbreviated weekday name in the default locale, for example "Mon". It
        // prefixes every schedule line.
        dayFormat = new SimpleDateFormat("E");
        event = ApplicationManager.getInstance().getSelectedEvent();
        if (event != null) {
            themeColor = event.getBrandingColor();
            eventId = event.getId();
            dateFormat.setTimeZone(event.getTimeZone());
            timeFormat.setTimeZone(event.getTimeZone());
            dayFormat.setTimeZone(event.getTimeZone());
        } else {
            Log.e("DashboardItemPgrAdpt", "Unable to load selected event; clearing items");
            // Clearing the shared list leaves the pager with zero pages instead of cards that have
            // no event to read from.
            this.items.clear();
        }
    }
    
    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        FrameLayout layout = null;
        try {
            // An out-of-range position or a null list yields an empty FrameLayout, so the pager
            // always gets a view to add and track.
            if (items == null || position < 0 || position >= items.size()) {
                layout = new FrameLayout(context);                
            }
            else {
                Room item = items.get(position);
                // A null item or empty ID throws here. The catch below turns that into an empty
                // page, the same outcome as any other build failure.
                if (item == null || TextUtils.isEmpty(item.getId())) {
                    throw new IllegalArgumentException("Pager item was null or had an invalid ID.");
                }
                
                String itemId = item.getId();
                
                // Four IDs are matched exactly. Timeline and leaderboard IDs are then matched by
                // prefix, so every ID under those prefixes goes to the same builder, which
                // inspects the suffix itself.
                if (itemId.equals("dashboard://org.eventsential.PromotedPosts")) {
                    layout = createPromotedPostsView(item);
                }
                else if (itemId.equals("dashboard://org.eventsential.Agenda")) {
                    layout = createAgendaView(item);
                }
                else if (itemId.equals("dashboard://org.eventsential.Conversations")) {
                    layout = createConversationsView(item);
                }
                else if (itemId.equals("dashboard://org.eventsential.LatestTweet")) {
                    layout = createLatestTweetView(item);
                }
                else if (itemId.startsWith("dashboard://org.eventsential.timeline.")) {
                    layout = createTimelinePostView(item);
                }
                else if (itemId.startsWith("dashboard://org.eventsential.leaderboard.")) {
                    layout = createLeaderboardView(item);
                }
                else {
                    Log.e("DashboardItemPgrAdpt", "Unrecognized dashboard item ID: " + itemId);
                    layout = new FrameLayout(context);
                }
            }
        }
        catch (Exception e) {
            Log.e("DashboardItemPgrAdpt", "Failed to instantiate pager item: " + e.getMessage());
            layout = new FrameLayout(context);
        }
        
        // Add view.
        collection.addView(layout);
        // The returned view is also the key object for the page. isViewFromObject compares by
        // identity and destroyItem removes this same view.
        return layout;
    }
 
    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        // The cast holds because instantiateItem returns only FrameLayouts.
        collection.removeView((FrameLayout) view);
    }
 
    @Override
    public int getCount() {
        // Gives the page count straight from the list. Positions past its end are still handled in
        // instantiateItem.
        return items.size();
    }
 
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the view itself as the page
        // key.
        return view == object;
    }
    
    /**
     * Fills a promoted-post card from the first entry of the "posts" array in the item's JSON.
     * Unparseable JSON returns the inflated but unfilled layout, not an empty frame.
     */
    private FrameLayout createPromotedPostsView(Room item) {
        if (item == null) {
            Log.e("DashboardItemPgrAdpt", "Failed to inflate dashboard item: item was null");
            return new FrameLayout(context);
        }
        
        FrameLayout layout = (FrameLayout)inflater.inflate(R.layout.dashboard_card_promoted, null);
        
        // Find views.
        CardView card = (CardView)layout.findViewById(R.id.card);
        // The inflated card supplies a title, a text area and an image area. At most one of the
        // two content views is made visible below.
        TextView cardTitle = (TextView)layout.findViewById(R.id.cardTitle);
        TextView textContent = (TextView)layout.findViewById(R.id.textContent);
        ImageView imageContent = (ImageView)layout.findViewById(R.id.imageContent);
        
        JSONObject json = null;
        try {
            json = new JSONObject(item.getContentJson());
        }
        catch (Exception e) {
            Log.e("DashboardItemPgrAdpt", "Failed to inflate dashboard item: could not parse JSON content: " + item.getContentJson());
            return layout;
        }
        
        // Read the first promoted post.
        JSONArray postList = json.optJSONArray("posts");
        // Each field stays null when "posts" is missing, empty, or its first entry is not an
        // object. The card then shows the default title and no listener is attached.
        String title = null;
        String blurb = null;
        String content = null;
        String url = null;
        String photo = null;
        if (postList != null && postList.length() > 0) {
            JSONObject post = postList.optJSONObject(0);
            if (post != null) {
                title = CommonTools.getOptionalString(post, "title");
                blurb = CommonTools.getOptionalString(post, "blurb");
                content = CommonTools.getOptionalString(post, "content");
                url = CommonTools.getOptionalString(post, "url");
                // The post's image comes from the "adURL" key.
                photo = CommonTools.getOptionalString(post, "adURL");
            }
        }
        
        // The theme color is blended with white at a factor of .28 through
        // CommonTools.blendColors. The timeline card without a photo uses the same tint.
        card.setCardBackgroundColor(CommonTools.blendColors(themeColor, Color.WHITE, .28f));
        
        // Populate text content if present, else use image content.
        if (!TextUtils.isEmpty(title)) {
            cardTitle.setText(title);
        } else {
            cardTitle.setText(context.getString(R.string.DashboardCardTitlePromotedPost));
        }
        // Text wins over the image: a non-empty blurb hides the image even if a photo URL exists.
        // When both are empty, neither view's visibility is changed, so the layout's own defaults
        // stay.
        if (!TextUtils.isEmpty(blurb)) {
            textContent.setText(blurb);
            textContent.setVisibility(View.VISIBLE);
            imageContent.setVisibility(View.GONE);
        } else if (!TextUtils.isEmpty(photo)) {
            PicassoProvider.getPicasso(context).load(photo).into(imageContent);
            imageContent.setVisibility(View.VISIBLE);
            textContent.setVisibility(View.GONE);
        }
        
        // Add listener for card click.
        if (!TextUtils.isEmpty(url)) {
            card.setTag(R.id.url, url);
            card.setTag(R.id.name, title);
            card.setOnClickListener(new OpenWebViewClickListener(this));
        }
        else if (!TextUtils.isEmpty(content)) {
            card.setTag(R.id.content, content);
            card.setTag(R.id.name, title);
            card.setOnClickListener(new PromotedPostClickListener(this));
        }
        
        return layout;
    }
    
    /**
     * Builds the agenda card with a "happening now" section and an "up next" section. Each shows
     * the single best entry chosen from the event's sessions and appointments.
     */
    private FrameLayout createAgendaView(Room item) {
        if (item == null) {
            Log.e("DashboardItemPgrAdpt", "Failed to inflate dashboard item: item was null");
            return new FrameLayout(context);
        }
        
        FrameLayout layout = (FrameLayout)inflater.inflate(R.layout.dashboard_card_agenda, null);
        
        // Find views.
        LinearLayout nowSessionContainer = (LinearLayout)layout.findViewById(R.id.happeningNowSessionContainer);
        TextView nowSessionTitle = (TextView)layout.findViewById(R.id.happeningNowSessionTitle);
        TextView nowSessionLocation = (TextView)layout.findViewById(R.id.happeningNowSessionLocation);
        TextView nowPlaceholderText = (TextView)layout.findViewById(R.id.happeningNowPlaceholderText);
        TextView upNextHeader = (TextView)layout.findViewById(R.id.upNextHeader);
        LinearLayout upNextSessionContainer = (LinearLayout)layout.findViewById(R.id.upNextSessionContainer);
        TextView upNextSessionTitle = (TextView)layout.findViewById(R.id.upNextSessionTitle);
        TextView upNextSessionLocation = (TextView)layout.findViewById(R.id.upNextSessionLocation);
        TextView upNextPlaceholderText = (TextView)layout.findViewById(R.id.upNextPlaceholderText);
        
        // A single timestamp is taken for all four queries, so the now and next windows are
        // measured against the same instant.
        Date now = new Date();
        
        // Retrieve happening now item.
        SessionDao sessionDao = ApplicationManager.getInstance().getDaoSession().getSessionDao();
        // Sessions are limited to active ones with InterestLevel 1, while appointments only need
        // to be active. Each query orders by start time and then name and keeps the first row, so
        // unique() sees at most one result.
        AppointmentDao appointmentDao = ApplicationManager.getInstance().getDaoSession().getAppointmentDao();
        // A session counts as happening now when its start is at or before now and its end is at
        // or after now, so both boundaries are included.
        Session2 nowSession = sessionDao.queryBuilder()
        .where(SessionDao.Properties.EventId.eq(eventId),
           SessionDao.Properties.IsActive.eq(true),
           SessionDao.Properties.InterestLevel.eq(1),
           SessionDao.Properties.StartTime.le(now),
           SessionDao.Properties.EndTime.ge(now))
        .orderAsc(SessionDao.Properties.StartTime, SessionDao.Properties.Name)
        .limit(1)
        .unique();
        // An upcoming entry is anything starting at or after now, nearest start first.
        Session2 nextSession = sessionDao.queryBuilder()
        .where(SessionDao.Properties.EventId.eq(eventId),
           SessionDao.Properties.IsActive.eq(true),
           SessionDao.Properties.InterestLevel.eq(1),
           SessionDao.Properties.StartTime.ge(now))
        .orderAsc(SessionDao.Properties.StartTime, SessionDao.Properties.Name)
        .limit(1)
        .unique();
        Appointment nowAppointment = appointmentDao.queryBuilder()
        .where(AppointmentDao.Properties.EventId.eq(eventId),
           AppointmentDao.Properties.IsActive.eq(true),
           AppointmentDao.Properties.StartTime.le(now),
           AppointmentDao.Properties.EndTime.ge(now))
        .orderAsc(AppointmentDao.Properties.StartTime, AppointmentDao.Properties.Name)
        .limit(1)
        .unique();
        Appointment nextAppointment = appointmentDao.queryBuilder()
        .where(AppointmentDao.Properties.EventId.eq(eventId),
           AppointmentDao.Properties.IsActive.eq(true),
           AppointmentDao.Properties.StartTime.ge(now))
        .orderAsc(AppointmentDao.Properties.StartTime, AppointmentDao.Properties.Name)
        .limit(1)
        .unique();
        // Reduces the two "now" candidates to one. When only one exists it is kept, and when
        // neither exists both stay null. When both exist, the earlier start wins. Equal starts
        // fall to a case-insensitive name comparison in which the session wins ties, for example
        // session "Keynote" against appointment "keynote" keeps the session.
        if (nowSession == null || nowAppointment == null) {
            if (nowSession == null && nowAppointment != null)
            {
                nowSession = null;
            }
            else if (nowSession != null && nowAppointment == null)
            {
                nowAppointment = null;
            }
            else
            {
                nowSession = null;
                nowAppointment = null;
            }
        } else {
            int order = nowSession.getStartTime().compareTo(nowAppointment.getStartTime());
            if (order < 0) {
                nowAppointment = null;
            } else if (order > 0) {
                nowSession = null;
            } else {
                order = nowSession.getName().compareToIgnoreCase(nowAppointment.getName());
                if (order <= 0) {
                    nowAppointment = null;
                } else {
                    nowSession = null;
                }
            }
        }
        // The same selection rule picks the single "up next" entry: the earlier start, then the
        // case-insensitive name, with the session winning equal names.
        if (nextSession == null || nextAppointment == null) {
            if (nextSession == null && nextAppointment != null)
            {
                nextSession = null;
            }
            else if (nextSession != null && nextAppointment == null)
            {
                nextAppointment = null;
            }
            else
            {
                nextSession = null;
                nextAppointment = null;
            }
        } else {
            int order = nextSession.getStartTime().compareTo(nextAppointment.getStartTime());
            if (order < 0) {
                nextAppointment = null;
            } else if (order > 0) {
                nextSession = null;
            } else {
                order = nextSession.getName().compareToIgnoreCase(nextAppointment.getName());
                if (order <= 0) {
                    nextAppointment = null;
                } else {
                    nextSession = null;
                }
            }
        }
        
        // Populate happening now section.
        summaryBuilder.setLength(0);
        // The session and appointment branches build an identical summary line: weekday, short
        // date, start time, an en dash written as the HTML entity "&ndash;" and decoded by
        // Html.fromHtml, the end time, then "; location". An example is "Mon 3/4 9:00 AM – 10:00
        // AM; Hall A".
        if (nowSession != null) {
            nowSessionTitle.setVisibility(View.VISIBLE);
            nowSessionLocation.setVisibility(View.VISIBLE);
            nowPlaceholderText.setVisibility(View.GONE);
            
            nowSessionTitle.setText(nowSession.getName());
            
            summaryBuilder.append(dayFormat.format(nowSession.getStartTime()));
            summaryBuilder.append(" ");
            summaryBuilder.append(dateFormat.format(nowSession.getStartTime()));
            summaryBuilder.append(" ");
            summaryBuilder.append(timeFormat.format(nowSession.getStartTime()));
            summaryBuilder.append(" &ndash; ");
            summaryBuilder.append(timeFormat.format(nowSession.getEndTime()));
            // A location stored as the literal text "null" is treated the same as an empty one and
            // left out of the line.
            if (!TextUtils.isEmpty(nowSession.getLocation()) && !nowSession.getLocation().equals("null")) {
                summaryBuilder.append("; ").append(nowSession.getLocation());
            }
            nowSessionLocation.setText(Html.fromHtml(summaryBuilder.toString()));
            
            // Sessions are tagged with their database ID, but appointments below are tagged with
            // getAppointmentId. Each tag is paired with its own listener type.
            nowSessionContainer.setTag(R.id.sessionId, nowSession.getId());
            nowSessionContainer.setOnClickListener(new SessionDetailClickListener(this));
        } else if (nowAppointment != null) {
            nowSessionTitle.setVisibility(View.VISIBLE);
            nowSessionLocation.setVisibility(View.VISIBLE);
            nowPlaceholderText.setVisibility(View.GONE);
            
            nowSessionTitle.setText(nowAppointment.getName());
            
            summaryBuilder.append(dayFormat.format(nowAppointment.getStartTime()));
            summaryBuilder.append(" ");
            summaryBuilder.append(dateFormat.format(nowAppointment.getStartTime()));
            summaryBuilder.append(" ");
            summaryBuilder.append(timeFormat.format(nowAppointment.getStartTime()));
            summaryBuilder.append(" &ndash; ");
            summaryBuilder.append(timeFormat.format(nowAppointment.getEndTime()));
            if (!TextUtils.isEmpty(nowAppointment.getLocation()) && !nowAppointment.getLocation().equals("null")) {
                summaryBuilder.append("; ").append(nowAppointment.getLocation());
            }
            nowSessionLocation.setText(Html.fromHtml(summaryBuilder.toString()));
            
            nowSessionContainer.setTag(R.id.appointmentId, nowAppointment.getAppointmentId());
            nowSessionContainer.setOnClickListener(new AppointmentDetailClickListener(this));
        } else {
            // With no entry for the section, the title and details are hidden and the placeholder
            // text is shown.
            nowSessionTitle.setVisibility(View.GONE);
            nowSessionLocation.setVisibility(View.GONE);
            nowPlaceholderText.setVisibility(View.VISIBLE);
        }
        
        // Populate up next section.
        summaryBuilder.setLength(0);
        if (nextSession != null) {
            upNextSessionTitle.setVisibility(View.VISIBLE);
            upNextSessionLocation.setVisibility(View.VISIBLE);
            upNextPlaceholderText.setVisibility(View.GONE);
            
            upNextSessionTitle.setText(nextSession.getName());
            
            // The relative span is rounded to a minimum resolution of 60000 ms, one minute, with
            // no format flags. The result replaces the "[t]" token in the localized header, so a
            // session starting 30 minutes from now fills the header with something like "in 30
            // minutes".
            CharSequence timespan = DateUtils.getRelativeTimeSpanString(nextSession.getStartTime().getTime(), new Date().getTime(), 60000, 0);
            upNextHeader.setText(context.getString(R.string.DashboardCardAgendaUpNextTitleRelative).replace("[t]", timespan));
            
            summaryBuilder.append(dayFormat.format(nextSession.getStartTime()));
            summaryBuilder.append(" ");
            summaryBuilder.append(dateFormat.format(nextSession.getStartTime()));
            summaryBuilder.append(" ");
            summaryBuilder.append(timeFormat.format(nextSession.getStartTime()));
            summaryBuilder.append(" &ndash; ");
            summaryBuilder.append(timeFormat.format(nextSession.getEndTime()));
            if (!TextUtils.isEmpty(nextSession.getLocation()) && !nextSession.getLocation().equals("null")) {
                summaryBuilder.append("; ").append(nextSession.getLocation());
            }
            upNextSessionLocation.setText(Html.fromHtml(summaryBuilder.toString()));
            
            upNextSessionContainer.setTag(R.id.sessionId, nextSession.getId());
            // The up-next section uses SessionCardClickListener and AppointmentCardClickListener,
            // not the Detail listeners used by the "happening now" section.
            upNextSessionContainer.setOnClickListener(new SessionCardClickListener(this));
        } else if (nextAppointment != null) {
            upNextSessionTitle.setVisibility(View.VISIBLE);
            upNextSessionLocation.setVisibility(View.VISIBLE);
            upNextPlaceholderText.setVisibility(View.GONE);
            
            upNextSessionTitle.setText(nextAppointment.getName());
            
            CharSequence timespan = DateUtils.getRelativeTimeSpanString(nextAppointment.getStartTime().getTime(), new Date().getTime(), 60000, 0);
            upNextHeader.setText(context.getString(R.string.DashboardCardAgendaUpNextTitleRelative).replace("[t]", timespan));
            
            summaryBuilder.append(dayFormat.format(nextAppointment.getStartTime()));
            summaryBuilder.append(" ");
            summaryBuilder.append(dateFormat.format(nextAppointment.getStartTime()));
            summaryBuilder.append(" ");
            summaryBuilder.append(timeFormat.format(nextAppointment.getStartTime()));
            summaryBuilder.append(" &ndash; ");
            summaryBuilder.append(timeFormat.format(nextAppointment.getEndTime()));
            if (!TextUtils.isEmpty(nextAppointment.getLocation()) && !nextAppointment.getLocation().equals("null")) {
                summaryBuilder.append("; ").append(nextAppointment.getLocation());
            }
            upNextSessionLocation.setText(Html.fromHtml(summaryBuilder.toString()));
            
            upNextSessionContainer.setTag(R.id.appointmentId, nextAppointment.getAppointmentId());
            upNextSessionContainer.setOnClickListener(new AppointmentCardClickListener(this));
        } else {
            // The header is not reset here, so it keeps whatever text the inflated layout
            // provides.
            upNextSessionTitle.setVisibility(View.GONE);
            upNextSessionLocation.setVisibility(View.GONE);
            upNextPlaceholderText.setVisibility(View.VISIBLE);
        }
        
        return layout;
    }
    
    
    /**
     * Builds the conversations card. The top half shows the newest incoming message with its
     * sender's avatar and unread count. The bottom half shows totals from the account's
     * conversation list.
     */
    private FrameLayout createConversationsView(Room item) {
        if (item == null) {
            Log.e("DashboardItemPgrAdpt", "Failed to inflate dashboard item: item was null");
            return new FrameLayout(context);
        }
        
        FrameLayout layout = (FrameLayout)inflater.inflate(R.layout.dashboard_card_conversations, null);
        
        // Find views.
        RelativeLayout lastMessageContainer = (RelativeLayout)layout.findViewById(R.id.lastMessageContainer);
        AvatarLayout avatar = (AvatarLayout)layout.findViewById(R.id.avatar);
        TextView avatarBadge = (TextView)layout.findViewById(R.id.avatarBadge);
        TextView lastMessageTimestamp = (TextView)layout.findViewById(R.id.lastMessageTimestamp);
        TextView personNameLabel = (TextView)layout.findViewById(R.id.personName);
        TextView lastMessageLabel = (TextView)layout.findViewById(R.id.lastMessage);
        View lastMessageSeparator = layout.findViewById(R.id.separator);
        RelativeLayout conversationsContainer = (RelativeLayout)layout.findViewById(R.id.conversationsContainer);
        TextView conversationsBadge = (TextView)layout.findViewById(R.id.conversationsBadge);
        TextView totalConversationsLabel = (TextView)layout.findViewById(R.id.conversationsTotal);
        TextView unreadConversationsLabel = (TextView)layout.findViewById(R.id.conversationsUnread);
        
        // Retrieve last message.
        Exhibitor3 lastMessageItem = ApplicationManager.getInstance().getDaoSession()
        .getMessageDao()
        .queryBuilder()
        .where(MessageDao.Properties.EventId.eq(eventId),
           MessageDao.Properties.IsOutgoing.eq(false),
           MessageDao.Properties.OtherPartyId.notEq(AccountManager.getInstance().getAccountInfo(context).getUserId()))
        .orderDesc(MessageDao.Properties.SentOn)
        .limit(1)
        .unique();
        
        // The newest message is an incoming one, in this event, whose other party is not the
        // signed-in user, ordered by SentOn descending with only one kept. When none exists, the
        // whole message area and its separator are hidden.
        if (lastMessageItem != null) {
            lastMessageContainer.setVisibility(View.VISIBLE);
            lastMessageSeparator.setVisibility(View.VISIBLE);
            
            Session lastMessageAuthor = null;
            // unique() throws when several social profiles match the sender in this event. The
            // error is logged and the author stays null, which falls into the no-profile branch.
            try {
                lastMessageAuthor = ApplicationManager.getInstance().getDaoSession().getSocialProfileDao().queryBuilder()
                .where(SocialProfileDao.Properties.EventId.eq(eventId),
                   SocialProfileDao.Properties.UserId.eq(lastMessageItem.getOtherPartyId()))
                .unique();
            } catch (Exception e) {
                Log.e("DashboardItemPgrAdpt", "Sender social profile was not unique");
            }
            
            if (lastMessageAuthor != null) {
                avatar.setVisibility(View.VISIBLE);
                
                // Populate text views.
                avatar.setAvatarUrlOrNameFavorite(lastMessageAuthor.getPictureUrl(),
                        lastMessageAuthor.getGivenName(),
                        lastMessageAuthor.getFamilyName(),
                        AccountManager.getInstance().isFavoritePerson(lastMessageAuthor.getEmailAddress()));
                // A null given or family name would be shown here as the text "null".
                personNameLabel.setText(lastMessageAuthor.getGivenName() + " " + lastMessageAuthor.getFamilyName());
                lastMessageLabel.setText(lastMessageItem.getContent());
                
                // A fresh builder is needed because builder.or must come from the same
                // QueryBuilder the condition is added to. A null IsRead is counted as unread, so a
                // sender with two null-flag messages and one false-flag message shows a badge of
                // 3.
                de.greenrobot.dao.query.QueryBuilder<Exhibitor3> builder = ApplicationManager.getInstance().getDaoSession().getMessageDao().queryBuilder();
                long unreadCount = builder.where(
                        MessageDao.Properties.EventId.eq(eventId),
                        MessageDao.Properties.IsOutgoing.eq(false),
                        MessageDao.Properties.OtherPartyId.eq(lastMessageAuthor.getUserId()),
                        builder.or(MessageDao.Properties.IsRead.isNull(),
                                  MessageDao.Properties.IsRead.eq(false))
                        ).count();
                
                if (unreadCount > 0) {
                    avatarBadge.setText(String.valueOf(unreadCount));
                    avatarBadge.setVisibility(View.VISIBLE);
                } else {
                    avatarBadge.setVisibility(View.GONE);
                }
                        
                // The minimum resolution here is 1000 ms, so message times are reported down to
                // seconds, unlike the one-minute agenda spans.
                lastMessageTimestamp.setText(DateUtils.getRelativeTimeSpanString(lastMessageItem.getSentOn().getTime(), new Date().getTime(), 1000, 0));
                
                lastMessageContainer.setTag(R.id.userId, lastMessageAuthor.getId());
                lastMessageContainer.setOnClickListener(new ConversationDetailClickListener(this));
            } else {
                // No social profile found for the sender.
                avatar.setVisibility(View.INVISIBLE);
                // With no sender profile, the avatar keeps its space but is invisible and any
                // click listener is cleared. The name, message and badge views are left as
                // inflated.
                lastMessageContainer.setOnClickListener(null);
            }
        }
        else {
            lastMessageContainer.setVisibility(View.GONE);
            lastMessageSeparator.setVisibility(View.GONE);
        }
                
        // The totals come from the account's conversation list, not the message table queried
        // above. Conversations with unread counts 3, 0 and 2 give a total of 3, an
        // unread-conversation count of 2 and a badge of 5.
        List<Conversation> schedules = AccountManager.getInstance().getConversations(eventId);
        int totalCount = schedules.size();
        int unreadCount2 = 0;
        int unreadAggregate = 0;
        for (Conversation item2 : schedules) {
            if (item2.getUnreadCount() > 0) {
                unreadCount2++;
                unreadAggregate += item2.getUnreadCount();
            }
        }
        
        // Each localized string holds an "[n]" token that is replaced with the count.
        totalConversationsLabel.setText(context.getString(R.string.DirectoryConversationsTotal).replace("[n]", String.valueOf(totalCount)));
        unreadConversationsLabel.setText(context.getString(R.string.DirectoryConversationsUnread).replace("[n]", String.valueOf(unreadCount2)));
        
        // The badge shows the total number of unread messages, not the number of unread
        // conversations, and is hidden at 0.
        if (unreadAggregate > 0) {
            conversationsBadge.setText(String.valueOf(unreadAggregate));
            conversationsBadge.setVisibility(View.VISIBLE);
        } else {
            conversationsBadge.setVisibility(View.GONE);
        }
        
        conversationsContainer.setOnClickListener(new ConversationsClickListener(this));
        
        return layout;
    }
    
    /**
     * Builds the latest-tweet card and starts an asynchronous Twitter timeline request. Its
     * callback receives the progress, container and empty views so it can fill the card after this
     * method has returned.
     */
    private FrameLayout createLatestTweetView(Room item) {
        if (item == null) {
            Log.e("DashboardItemPgrAdpt", "Failed to inflate dashboard item: item was null");
            return new FrameLayout(context);
        }
        
        FrameLayout layout = (FrameLayout)inflater.inflate(R.layout.dashboard_card_tweet, null);
        
        LinearLayout containerView = (LinearLayout)layout.findViewById(R.id.container);
        ProgressBar progressView = (ProgressBar)layout.findViewById(R.id.loading);
        TextView emptyView = (TextView)layout.findViewById(R.id.empty);
        // The spinner is tinted white with SRC_ATOP so it shows against the card background.
        progressView.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        
        // Any exception in this block is logged and the inflated card is still returned. That
        // includes one from a null timeline type or keyword. A stack trace is printed only when
        // the exception has no message.
        try {
            // The timeline type is compared case-insensitively. Any value other than "search" or
            // "user" makes no request and changes no view.
            if (event.getTwitterTimelineType().equalsIgnoreCase("search")) {
                String searchTerm = event.getTwitterTimelineKeyword();
                // A search timeline is used for keyword mode, and its results go to
                // TweetFallbackCallback rather than DashboardTweetCallback.
                new SearchTimeline.Builder()
                    .query(searchTerm)
                    .build()
                    .next(null, new TweetFallbackCallback(this, progressView, containerView, emptyView));
            }
            else if (event.getTwitterTimelineType().equalsIgnoreCase("user")) {
                String username = event.getTwitterTimelineKeyword();
                if (!TextUtils.isEmpty(username)) {
                    // Every "@" is removed, so "@handle" and "handle" name the same account.
                    username = username.replace("@", "");
                    // A null include-replies or include-retweets setting counts as true, so both
                    // are included unless the event explicitly sets false.
                    new UserTimeline.Builder()
                        .screenName(username)
                        .includeReplies(event.getTwitterTimelineIncludeReplies() == null || event.getTwitterTimelineIncludeReplies())
                        .includeRetweets(event.getTwitterTimelineIncludeRetweets() == null || event.getTwitterTimelineIncludeRetweets())
                        .build()
                        .next(1L, new DashboardTweetCallback(this, progressView, containerView, emptyView));
                }
                else {
                    // An empty screen name shows the empty message immediately and sends no
                    // request.
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            Log.e("DashboardItemPgrAdpt", "Unable to load latest tweet: " + e.getMessage());
            if (e.getMessage() == null) {
                e.printStackTrace();
            }
        }
        
        return layout;
    }
    
    /**
     * Builds a card for one timeline post. The post object comes from the "post" key of the item's
     * JSON and the author from the "poster" object inside it.
     */
    private FrameLayout createTimelinePostView(Room item) {
        if (item == null) {
            Log.e("DashboardItemPgrAdpt", "Failed to inflate dashboard item: item was null");
            return new FrameLayout(context);
        }
        
        JSONObject postJson = null;
        JSONObject posterJson;
        // getJSONObject throws when "post" or "poster" is missing or not an object, and either
        // case returns an empty FrameLayout.
        try {
            postJson = new JSONObject(item.getContentJson()).getJSONObject("post");
            posterJson = postJson.getJSONObject("poster");
        } catch (Exception e) {
            Log.e("DashboardItemPgrAdpt", "Failed to load dashboard item: could not parse JSON content: " + e.getMessage());
            return new FrameLayout(context);
        }
        // Missing string fields become whatever CommonTools.getOptionalString returns, and missing
        // numbers and flags become 0 or false. The three nulls and the final false fill
        // constructor slots not supplied by the JSON.
        Event post = new Event(
             CommonTools.getOptionalString(postJson, "id"),
             postJson.optLong("eventID"),
             CommonTools.getOptionalString(posterJson, "userID"),
             CommonTools.getOptionalString(postJson, "content"),
             CommonTools.getOptionalString(postJson, "photoURL"),
             null, null, null,
             CommonTools.parseDate(CommonTools.getOptionalString(postJson, "postedOn")),
             postJson.optLong("timestamp"),
             CommonTools.parseDate(CommonTools.getOptionalString(postJson, "latestContentOn")),
             postJson.optInt("commentsCount"),
             postJson.optInt("likesCount"),
             postJson.optBoolean("likedByUser"),
             postJson.optBoolean("isRemoved"),
             false);
        // The author profile is parsed from the same poster object that supplied the post's
        // userID.
        Session authorJson = CommonTools.parseProfile(posterJson);
        
        FrameLayout layout;
        ImageView photo = null;
        // The layout depends on whether a photo URL exists, and only the with-photo layout
        // provides the postPhoto view. That keeps photo null for text-only posts.
        if (!TextUtils.isEmpty(post.getPhotoUrl())) {
            layout = (FrameLayout)inflater.inflate(R.layout.dashboard_card_timeline_post_with_photo, null);
            photo = (ImageView)layout.findViewById(R.id.postPhoto);
        }
        else {
            layout = (FrameLayout)inflater.inflate(R.layout.dashboard_card_timeline_post_no_photo, null);
        }
        
        // Find views.
        CardView card = (CardView)layout.findViewById(R.id.cardView);
        RelativeLayout cardContent = (RelativeLayout)layout.findViewById(R.id.mainContent);
        AvatarLayout avatar = (AvatarLayout)layout.findViewById(R.id.avatar);
        TextView timestamp = (TextView)layout.findViewById(R.id.postTimestamp);
        TextView name = (TextView)layout.findViewById(R.id.authorName);
        TextView content = (TextView)layout.findViewById(R.id.postContent);
        TextView empty = (TextView)layout.findViewById(R.id.empty);
        
        empty.setVisibility(View.GONE);
        cardContent.setVisibility(View.VISIBLE);
        
        // Load image.
        if (photo != null) {
            // A missing width falls back to 320dp. The height is always half the width, so a
            // 640-pixel width requests "?maxWidth=640&maxHeight=320" appended to the photo URL.
            if (photoWidth == 0) {
                photoWidth = (int)CommonTools.dipToPixels(context, 320);
            }
            int photoHeight = photoWidth/2;
            PicassoProvider.getPicasso(context).load(post.getPhotoUrl() + "?maxWidth=" + photoWidth + "&maxHeight=" + photoHeight).into(photo);
        }
        else {
            // Only photo-less cards get the blended theme background. Photo cards keep their
            // layout background.
            card.setCardBackgroundColor(CommonTools.blendColors(themeColor, Color.WHITE, .28f));
        }
        
        // Populate text views.
        avatar.setAvatarUrlOrNameFavorite(authorJson.getPictureUrl(),
                authorJson.getGivenName(),
                authorJson.getFamilyName(),
                AccountManager.getInstance().isFavoriteProfile(authorJson.getUserId()));
        // A posted time later than now is clamped to now, so clock skew never yields a "in N
        // seconds" label. The span is abbreviated, uses numeric dates, and has a one-second
        // resolution.
        long now = new Date().getTime();
        long then = post.getPostedOn().getTime();
        if (then > now) { // Future timestamps are shown as now.
            then = now;
        }
        timestamp.setText(DateUtils.getRelativeTimeSpanString(then, now, DateUtils.SECOND_IN_MILLIS, DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_NUMERIC_DATE));
        name.setText(authorJson.getGivenName() + " " + authorJson.getFamilyName());
        if (!TextUtils.isEmpty(post.getContent())) {
            content.setVisibility(View.VISIBLE);
            content.setText(post.getContent());
        }
        else {
            content.setVisibility(View.GONE);
        }
        
        // Set listener.
        card.setTag(R.id.post, post);
        // The whole Event object is tagged on the card, not just its ID, before the listener is
        // attached.
        card.setOnClickListener(new TimelinePostClickListener(this));
        
        return layout;
    }
    
    /**
     * Builds a leaderboard card. The title, splash art and body are each chosen by substring
     * checks on the item ID, and the body is filled from the first entry of the item's JSON list.
     */
    private FrameLayout createLeaderboardView(Room item) {
        if (item == null) {
            Log.e("DashboardItemPgrAdpt", "Failed to inflate dashboard item: item was null");
            return new FrameLayout(context);
        }
        
        FrameLayout layout = (FrameLayout)inflater.inflate(R.layout.dashboard_card_leaderboard, null);
        
        // Find views.
        CardView card = (CardView)layout.findViewById(R.id.card);
        TextView cardTitle = (TextView)layout.findViewById(R.id.cardTitle);
        TextView itemTitle = (TextView)layout.findViewById(R.id.itemTitle);
        TextView itemDescription = (TextView)layout.findViewById(R.id.itemDescription);
        AvatarLayout avatar = (AvatarLayout)layout.findViewById(R.id.avatar);
        ImageView splash = (ImageView)layout.findViewById(R.id.splash);
        
        // Load JSON.
        JSONObject json = null;
        // A parse failure is logged and then caught by the null check below, which returns an
        // empty FrameLayout.
        try {
            json = new JSONObject(item.getContentJson());
        }
        catch (Exception e) {
            Log.e("DashboardItemPgrAdpt", "Failed to load dashboard item: could not parse JSON content: " + e.getMessage());
        }
        if (json == null) {
            return new FrameLayout(context);
        }
        
        // Assign card title.
        String title = null;
        // Checks run in order and the first match wins. An ID matching none of the five names gets
        // an empty title.
        if (item.getId().contains("MostSelectedSession")) {
            title = context.getString(R.string.DashboardCardTitleMostSelectedSession);
        }
        else if (item.getId().contains("MostDiscussedSession")) {
            title = context.getString(R.string.DashboardCardTitleMostDiscussedSession);
        }
        else if (item.getId().contains("MostLikedSession")) {
            title = context.getString(R.string.DashboardCardTitleMostLikedSession);
        }
        else if (item.getId().contains("MostSelectedExhibitor")) {
            title = context.getString(R.string.DashboardCardTitleMostSelectedExhibitor);
        }
        else if (item.getId().contains("TopContributor")) {
            title = context.getString(R.string.DashboardCardTitleTopContributor);
        }
        if (title != null) {
            cardTitle.setText(title);
        } else {
            cardTitle.setText("");
        }
        
        // Assign splash artwork.
        Drawable splashResource = null;
        // The splash checks are broader than the title checks: any ID containing "Session" gets
        // session art before "Contributor" or "Exhibitor" are tested.
        if (item.getId().contains("Session")) {
            splashResource = ContextCompat.getDrawable(context, R.drawable.leaderboard_session);
        }
        else if (item.getId().contains("Contributor")) {
            splashResource = ContextCompat.getDrawable(context, R.drawable.leaderboard_poster);
        }
        else if (item.getId().contains("Exhibitor")) {
            splashResource = ContextCompat.getDrawable(context, R.drawable.leaderboard_exhibitor);
        }
        if (splashResource != null) {
            splashResource.setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP);
            // An alpha of 64 out of 255 shows the tinted art at about a quarter opacity.
            splashResource.setAlpha(64);
            splash.setImageDrawable(splashResource);
        }
        
        // Populate list with attached items.
        if (item.getId().contains("Session") || item.getId().contains("Exhibitor")) {
            // Populate leaderboard item if JSON is available.
            JSONArray items = json.optJSONArray("items");
            // Session and exhibitor boards read the "items" array, and only its first entry is
            // shown. That entry's "type" field, not the item ID, decides whether a session or an
            // exhibitor is loaded.
            if (items != null && items.length() > 0) {
                JSONObject topItem = items.optJSONObject(0);
                if (topItem != null) {
                    // optLong returns 0 for a missing or non-numeric "id", and the itemId > 0
                    // check below then skips the database lookup.
                    Long itemId = topItem.optLong("id");
                    String type = CommonTools.getOptionalString(topItem, "type");
                    itemTitle.setText(CommonTools.getOptionalString(topItem, "name"));
                    card.setTag(R.id.itemType, type);
                    // The full JSON document is tagged on the card along with the top entry's
                    // type.
                    card.setTag(R.id.content, json.toString());

                    
                    if (type != null && itemId > 0)
                    {
                        if (type.equals("Session"))
                        {
                            // The session is loaded by primary key. Its description uses the same
                            // weekday, date and time-range line as the agenda card but a local
                            // builder, so the shared summaryBuilder is not touched.
                            Session2 session = ApplicationManager.getInstance().getDaoSession().getSessionDao().load(itemId);
                            if (session != null) {
                                StringBuilder itemDetailBuilder = new StringBuilder();
                                itemDetailBuilder.append(dayFormat.format(session.getStartTime()));
                                itemDetailBuilder.append(" ");
                                itemDetailBuilder.append(dateFormat.format(session.getStartTime()));
                                itemDetailBuilder.append(" ");
                                itemDetailBuilder.append(timeFormat.format(session.getStartTime()));
                                itemDetailBuilder.append(" &ndash; ");
                                itemDetailBuilder.append(timeFormat.format(session.getEndTime()));
                                if (!TextUtils.isEmpty(session.getLocation()) && !session.getLocation().equals("null")) {
                                    itemDetailBuilder.append("; ").append(session.getLocation());
                                }
                                itemDescription.setText(Html.fromHtml(itemDetailBuilder.toString()));
                                itemDescription.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                itemDescription.setVisibility(View.GONE);
                            }
                        }
                        else if (type.equals("Exhibitor"))
                        {
                            Exhibitor2 exhibitor = ApplicationManager.getInstance().getDaoSession().getExhibitorDao().load(itemId);
                            if (exhibitor != null) {
                                if (!TextUtils.isEmpty(exhibitor.getBooth()) && !exhibitor.getBooth().equals("null"))
                                {
                                    // The booth number replaces the "[booth]" token. An empty
                                    // booth or the literal text "null" hides the description.
                                    itemDescription.setText(context.getString(R.string.ExhibitorBooth).replace("[booth]", exhibitor.getBooth()));
                                    itemDescription.setVisibility(View.VISIBLE);
                                }
                                else
                                {
                                    itemDescription.setVisibility(View.GONE);
                                }
                            }
                            else
                            {
                                itemDescription.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
            // The avatar is hidden for every session or exhibitor board, whether or not an entry
            // was found.
            avatar.setVisibility(View.GONE);
        }
        else if (item.getId().contains("Contributor")) {
            // Populate leaderboard item if JSON is available.
            JSONArray items = json.optJSONArray("leaders");
            // Contributor boards read the "leaders" array instead, and only the first leader's
            // nested "poster" object fills the card.
            if (items != null && items.length() > 0) {
                JSONObject topItem = items.optJSONObject(0);
                if (topItem != null) {
                    // A missing score defaults to -1, which hides the description. A score of 0 is
                    // still shown, replacing "[n]".
                    int score = topItem.optInt("score", -1);
                    JSONObject poster = topItem.optJSONObject("poster");
                    if (poster != null) {
                        String firstName = CommonTools.getOptionalString(poster, "givenName");
                        String lastName = CommonTools.getOptionalString(poster, "familyName");
                        itemTitle.setText(firstName + " " + lastName);
                        
                        if (score >= 0) {
                            itemDescription.setText(context.getString(R.string.LeaderboardScoreLikes).replace("[n]", String.valueOf(score)));
                            itemDescription.setVisibility(View.VISIBLE);
                        }
                        else {
                            itemDescription.setVisibility(View.GONE);
                        }
                        
                        // This uses setAvatarUrlOrName, not the favorite-aware variant, so no
                        // favorite marking is applied here.
                        avatar.setAvatarUrlOrName(CommonTools.getOptionalString(poster, "pictureURL"), firstName, lastName);
                        avatar.setVisibility(View.VISIBLE);
                        
                        card.setTag(R.id.itemType, "Contributor");
                        card.setTag(R.id.content, json.toString());
                    }
                }
            }
        }
        
        // Add listener to card for click.
        card.setTag(R.id.itemId, item.getId());
        // The item ID is tagged and the listener attached on every path that reaches this point.
        // The itemType and content tags exist only when a top entry was parsed.
        card.setOnClickListener(new LeaderboardClickListener(this));
        
        return layout;
    }
}
