package com.telrerix.eventsential.dao;

import a.a.a.a.d;
import a.a.a.b.a_2;
import a.a.a.c_2;

import android.database.sqlite.SQLiteDatabase;

import com.telrerix.eventsential.SessionTagLink;
import com.telrerix.eventsential.Attendee;
import com.telrerix.eventsential.Notification2;
import com.telrerix.eventsential.Session;
import com.telrerix.eventsential.Speaker;
import com.telrerix.eventsential.EventSessionLink;
import com.telrerix.eventsential.Tag;
import com.telrerix.eventsential.TagGroup;
import com.telrerix.eventsential.Tenant;
import com.telrerix.eventsential.Venue;
import com.telrerix.eventsential.Track;
import com.telrerix.eventsential.Event;
import com.telrerix.eventsential.Schedule;
import com.telrerix.eventsential.Sponsor;
import com.telrerix.eventsential.Feedback;
import com.telrerix.eventsential.Event2;
import com.telrerix.eventsential.Contact;
import com.telrerix.eventsential.UserProfile;
import com.telrerix.eventsential.Appointment;
import com.telrerix.eventsential.Beacon;
import com.telrerix.eventsential.BeaconMessage;
import com.telrerix.eventsential.Room;
import com.telrerix.eventsential.Event3;
import com.telrerix.eventsential.Attribute;
import com.telrerix.eventsential.Exhibitor2;
import com.telrerix.eventsential.ExhibitorContact;
import com.telrerix.eventsential.ExhibitorSession;
import com.telrerix.eventsential.ContactInfo;
import com.telrerix.eventsential.Reminder;
import com.telrerix.eventsential.Floorplan;
import com.telrerix.eventsential.Handout;
import com.telrerix.eventsential.Venue2;
import com.telrerix.eventsential.Exhibitor3;
import com.telrerix.eventsential.Notice;
import com.telrerix.eventsential.Event4;
import com.telrerix.eventsential.Reminder2;
import com.telrerix.eventsential.Session2;
import com.telrerix.eventsential.Seating;
import com.telrerix.eventsential.Alert;

import java.util.Map;

/**
 * Holds one scope object and one DAO per table, all built in the constructor and never reassigned.
 * Entity class names do not follow the DAO names, so go by the registration list. For example,
 * Room is handled by DashboardItemDao and Seating by SessionSpeakerDao.
 */
public class DaoSession extends c_2 {

    /**
     * One per table, assigned once in the constructor. Each must be assigned before the DAO that
     * takes it is constructed.
     */
    private final a_2 tenantIdentityScope;
    private final a_2 eventIdentityScope;
    private final a_2 sessionIdentityScope;
    private final a_2 appointmentIdentityScope;
    private final a_2 exhibitorIdentityScope;
    private final a_2 speakerIdentityScope;
    private final a_2 sessionSpeakerIdentityScope;
    private final a_2 alertIdentityScope;
    private final a_2 beaconIdentityScope;
    private final a_2 beaconMessageIdentityScope;
    private final a_2 handoutIdentityScope;
    private final a_2 floorplanIdentityScope;
    private final a_2 informationIdentityScope;
    private final a_2 navMenuItemIdentityScope;
    private final a_2 exhibitorBoothIdentityScope;
    private final a_2 tagGroupIdentityScope;
    private final a_2 tagIdentityScope;
    private final a_2 sessionTagIdentityScope;
    private final a_2 exhibitorTagIdentityScope;
    private final a_2 speakerTagIdentityScope;
    private final a_2 userProfileIdentityScope;
    private final a_2 socialProfileIdentityScope;
    private final a_2 externalIdentityProviderIdentityScope;
    private final a_2 userExternalIdentityIdentityScope;
    private final a_2 socialExternalIdentityIdentityScope;
    private final a_2 socialParticipationIdentityScope;
    private final a_2 mutedUserIdentityScope;
    private final a_2 favoritePersonIdentityScope;
    private final a_2 selectedTenantIdentityScope;
    private final a_2 timelinePostIdentityScope;
    private final a_2 timelineCommentIdentityScope;
    private final a_2 timelineLikeIdentityScope;
    private final a_2 timelineSnapshotIdentityScope;
    private final a_2 timelineSnapshotPostIdentityScope;
    private final a_2 timelineSnapshotCommentIdentityScope;
    private final a_2 timelineSnapshotLikeIdentityScope;
    private final a_2 eventItemLikeIdentityScope;
    private final a_2 messageIdentityScope;
    private final a_2 dashboardItemIdentityScope;

    /**
     * Each DAO is built with exactly one scope field and this session. Passing another table's
     * field would tie the DAO to the wrong table's config.
     */
    private final TenantDao tenantDao;
    private final EventDao eventDao;
    private final SessionDao sessionDao;
    private final AppointmentDao appointmentDao;
    private final ExhibitorDao exhibitorDao;
    private final SpeakerDao speakerDao;
    private final SessionSpeakerDao sessionSpeakerDao;
    private final AlertDao alertDao;
    private final BeaconDao beaconDao;
    private final BeaconMessageDao beaconMessageDao;
    private final HandoutDao handoutDao;
    private final FloorplanDao floorplanDao;
    private final InformationDao informationDao;
    private final NavMenuItemDao navMenuItemDao;
    private final ExhibitorBoothDao exhibitorBoothDao;
    private final TagGroupDao tagGroupDao;
    private final TagDao tagDao;
    private final SessionTagDao sessionTagDao;
    private final ExhibitorTagDao exhibitorTagDao;
    private final SpeakerTagDao speakerTagDao;
    private final UserProfileDao userProfileDao;
    private final SocialProfileDao socialProfileDao;
    private final ExternalIdentityProviderDao externalIdentityProviderDao;
    private final UserExternalIdentityDao userExternalIdentityDao;
    private final SocialExternalIdentityDao socialExternalIdentityDao;
    private final SocialParticipationDao socialParticipationDao;
    private final MutedUserDao mutedUserDao;
    private final FavoritePersonDao favoritePersonDao;
    private final SelectedTenantDao selectedTenantDao;
    private final TimelinePostDao timelinePostDao;
    private final TimelineCommentDao timelineCommentDao;
    private final TimelineLikeDao timelineLikeDao;
    private final TimelineSnapshotDao timelineSnapshotDao;
    private final TimelineSnapshotPostDao timelineSnapshotPostDao;
    private final TimelineSnapshotCommentDao timelineSnapshotCommentDao;
    private final TimelineSnapshotLikeDao timelineSnapshotLikeDao;
    private final EventItemLikeDao eventItemLikeDao;
    private final MessageDao messageDao;
    private final DashboardItemDao dashboardItemDao;

    /**
     * Precondition: daoConfigMap holds an entry for each of the 39 DAO classes. A missing class
     * makes get return null, and the call on it throws NullPointerException before any DAO is
     * built. The same type argument is applied to every table.
     */
    public DaoSession(SQLiteDatabase db, d type, Map<Class<? extends a.a.a.a_2<?, ?>>, a_2> daoConfigMap) {
        super(db);

        // Each DAO gets its own copy of the shared config, with an identity scope of the given type
        tenantIdentityScope = daoConfigMap.get(TenantDao.class).a();
        // Applied right after the lookup for each table, and before any DAO is constructed. A DAO
        // therefore never sees a scope that has not yet received the type.
        tenantIdentityScope.a(type);

        eventIdentityScope = daoConfigMap.get(EventDao.class).a();
        eventIdentityScope.a(type);

        sessionIdentityScope = daoConfigMap.get(SessionDao.class).a();
        sessionIdentityScope.a(type);

        appointmentIdentityScope = daoConfigMap.get(AppointmentDao.class).a();
        appointmentIdentityScope.a(type);

        exhibitorIdentityScope = daoConfigMap.get(ExhibitorDao.class).a();
        exhibitorIdentityScope.a(type);

        speakerIdentityScope = daoConfigMap.get(SpeakerDao.class).a();
        speakerIdentityScope.a(type);

        sessionSpeakerIdentityScope = daoConfigMap.get(SessionSpeakerDao.class).a();
        sessionSpeakerIdentityScope.a(type);

        alertIdentityScope = daoConfigMap.get(AlertDao.class).a();
        alertIdentityScope.a(type);

        beaconIdentityScope = daoConfigMap.get(BeaconDao.class).a();
        beaconIdentityScope.a(type);

        beaconMessageIdentityScope = daoConfigMap.get(BeaconMessageDao.class).a();
        beaconMessageIdentityScope.a(type);

        handoutIdentityScope = daoConfigMap.get(HandoutDao.class).a();
        handoutIdentityScope.a(type);

        floorplanIdentityScope = daoConfigMap.get(FloorplanDao.class).a();
        floorplanIdentityScope.a(type);

        informationIdentityScope = daoConfigMap.get(InformationDao.class).a();
        informationIdentityScope.a(type);

        navMenuItemIdentityScope = daoConfigMap.get(NavMenuItemDao.class).a();
        navMenuItemIdentityScope.a(type);

        exhibitorBoothIdentityScope = daoConfigMap.get(ExhibitorBoothDao.class).a();
        exhibitorBoothIdentityScope.a(type);

        tagGroupIdentityScope = daoConfigMap.get(TagGroupDao.class).a();
        tagGroupIdentityScope.a(type);

        tagIdentityScope = daoConfigMap.get(TagDao.class).a();
        tagIdentityScope.a(type);

        sessionTagIdentityScope = daoConfigMap.get(SessionTagDao.class).a();
        sessionTagIdentityScope.a(type);

        exhibitorTagIdentityScope = daoConfigMap.get(ExhibitorTagDao.class).a();
        exhibitorTagIdentityScope.a(type);

        speakerTagIdentityScope = daoConfigMap.get(SpeakerTagDao.class).a();
        speakerTagIdentityScope.a(type);

        userProfileIdentityScope = daoConfigMap.get(UserProfileDao.class).a();
        userProfileIdentityScope.a(type);

        socialProfileIdentityScope = daoConfigMap.get(SocialProfileDao.class).a();
        socialProfileIdentityScope.a(type);

        externalIdentityProviderIdentityScope = daoConfigMap.get(ExternalIdentityProviderDao.class).a();
        externalIdentityProviderIdentityScope.a(type);

        userExternalIdentityIdentityScope = daoConfigMap.get(UserExternalIdentityDao.class).a();
        userExternalIdentityIdentityScope.a(type);

        socialExternalIdentityIdentityScope = daoConfigMap.get(SocialExternalIdentityDao.class).a();
        socialExternalIdentityIdentityScope.a(type);

        socialParticipationIdentityScope = daoConfigMap.get(SocialParticipationDao.class).a();
        socialParticipationIdentityScope.a(type);

        mutedUserIdentityScope = daoConfigMap.get(MutedUserDao.class).a();
        mutedUserIdentityScope.a(type);

        favoritePersonIdentityScope = daoConfigMap.get(FavoritePersonDao.class).a();
        favoritePersonIdentityScope.a(type);

        selectedTenantIdentityScope = daoConfigMap.get(SelectedTenantDao.class).a();
        selectedTenantIdentityScope.a(type);

        timelinePostIdentityScope = daoConfigMap.get(TimelinePostDao.class).a();
        timelinePostIdentityScope.a(type);

        timelineCommentIdentityScope = daoConfigMap.get(TimelineCommentDao.class).a();
        timelineCommentIdentityScope.a(type);

        timelineLikeIdentityScope = daoConfigMap.get(TimelineLikeDao.class).a();
        timelineLikeIdentityScope.a(type);

        timelineSnapshotIdentityScope = daoConfigMap.get(TimelineSnapshotDao.class).a();
        timelineSnapshotIdentityScope.a(type);

        timelineSnapshotPostIdentityScope = daoConfigMap.get(TimelineSnapshotPostDao.class).a();
        timelineSnapshotPostIdentityScope.a(type);

        timelineSnapshotCommentIdentityScope = daoConfigMap.get(TimelineSnapshotCommentDao.class).a();
        timelineSnapshotCommentIdentityScope.a(type);

        timelineSnapshotLikeIdentityScope = daoConfigMap.get(TimelineSnapshotLikeDao.class).a();
        timelineSnapshotLikeIdentityScope.a(type);

        eventItemLikeIdentityScope = daoConfigMap.get(EventItemLikeDao.class).a();
        eventItemLikeIdentityScope.a(type);

        messageIdentityScope = daoConfigMap.get(MessageDao.class).a();
        messageIdentityScope.a(type);

        dashboardItemIdentityScope = daoConfigMap.get(DashboardItemDao.class).a();
        dashboardItemIdentityScope.a(type);

        // Runs only after all 39 scope fields are assigned. Each DAO receives this session, so a
        // DAO constructor here runs before the registrations below are done.
        tenantDao = new TenantDao(tenantIdentityScope, this);
        eventDao = new EventDao(eventIdentityScope, this);
        sessionDao = new SessionDao(sessionIdentityScope, this);
        appointmentDao = new AppointmentDao(appointmentIdentityScope, this);
        exhibitorDao = new ExhibitorDao(exhibitorIdentityScope, this);
        speakerDao = new SpeakerDao(speakerIdentityScope, this);
        sessionSpeakerDao = new SessionSpeakerDao(sessionSpeakerIdentityScope, this);
        alertDao = new AlertDao(alertIdentityScope, this);
        beaconDao = new BeaconDao(beaconIdentityScope, this);
        beaconMessageDao = new BeaconMessageDao(beaconMessageIdentityScope, this);
        handoutDao = new HandoutDao(handoutIdentityScope, this);
        floorplanDao = new FloorplanDao(floorplanIdentityScope, this);
        informationDao = new InformationDao(informationIdentityScope, this);
        navMenuItemDao = new NavMenuItemDao(navMenuItemIdentityScope, this);
        exhibitorBoothDao = new ExhibitorBoothDao(exhibitorBoothIdentityScope, this);
        tagGroupDao = new TagGroupDao(tagGroupIdentityScope, this);
        tagDao = new TagDao(tagIdentityScope, this);
        sessionTagDao = new SessionTagDao(sessionTagIdentityScope, this);
        exhibitorTagDao = new ExhibitorTagDao(exhibitorTagIdentityScope, this);
        speakerTagDao = new SpeakerTagDao(speakerTagIdentityScope, this);
        userProfileDao = new UserProfileDao(userProfileIdentityScope, this);
        socialProfileDao = new SocialProfileDao(socialProfileIdentityScope, this);
        externalIdentityProviderDao = new ExternalIdentityProviderDao(externalIdentityProviderIdentityScope, this);
        userExternalIdentityDao = new UserExternalIdentityDao(userExternalIdentityIdentityScope, this);
        socialExternalIdentityDao = new SocialExternalIdentityDao(socialExternalIdentityIdentityScope, this);
        socialParticipationDao = new SocialParticipationDao(socialParticipationIdentityScope, this);
        mutedUserDao = new MutedUserDao(mutedUserIdentityScope, this);
        favoritePersonDao = new FavoritePersonDao(favoritePersonIdentityScope, this);
        selectedTenantDao = new SelectedTenantDao(selectedTenantIdentityScope, this);
        timelinePostDao = new TimelinePostDao(timelinePostIdentityScope, this);
        timelineCommentDao = new TimelineCommentDao(timelineCommentIdentityScope, this);
        timelineLikeDao = new TimelineLikeDao(timelineLikeIdentityScope, this);
        timelineSnapshotDao = new TimelineSnapshotDao(timelineSnapshotIdentityScope, this);
        timelineSnapshotPostDao = new TimelineSnapshotPostDao(timelineSnapshotPostIdentityScope, this);
        timelineSnapshotCommentDao = new TimelineSnapshotCommentDao(timelineSnapshotCommentIdentityScope, this);
        timelineSnapshotLikeDao = new TimelineSnapshotLikeDao(timelineSnapshotLikeIdentityScope, this);
        eventItemLikeDao = new EventItemLikeDao(eventItemLikeIdentityScope, this);
        messageDao = new MessageDao(messageIdentityScope, this);
        dashboardItemDao = new DashboardItemDao(dashboardItemIdentityScope, this);

        // Register each entity class with the DAO that handles it
        a(Tenant.class, tenantDao);
        // The entity class given here must be the type its DAO is declared for. For example,
        // DashboardItemDao extends a_2<Room, Void>, so it is paired with Room.class. A mismatched
        // pair would route that entity to a DAO bound to a different entity type.
        a(Event3.class, eventDao);
        a(Session2.class, sessionDao);
        a(Appointment.class, appointmentDao);
        a(Exhibitor2.class, exhibitorDao);
        a(Speaker.class, speakerDao);
        a(Seating.class, sessionSpeakerDao);
        a(Alert.class, alertDao);
        a(Beacon.class, beaconDao);
        a(BeaconMessage.class, beaconMessageDao);
        a(Handout.class, handoutDao);
        a(Floorplan.class, floorplanDao);
        a(Venue2.class, informationDao);
        a(Event4.class, navMenuItemDao);
        a(ExhibitorContact.class, exhibitorBoothDao);
        a(TagGroup.class, tagGroupDao);
        a(Tag.class, tagDao);
        a(SessionTagLink.class, sessionTagDao);
        a(ExhibitorSession.class, exhibitorTagDao);
        a(EventSessionLink.class, speakerTagDao);
        a(UserProfile.class, userProfileDao);
        a(Session.class, socialProfileDao);
        a(ContactInfo.class, externalIdentityProviderDao);
        a(Contact.class, userExternalIdentityDao);
        a(Attendee.class, socialExternalIdentityDao);
        a(Notification2.class, socialParticipationDao);
        a(Notice.class, mutedUserDao);
        a(Reminder.class, favoritePersonDao);
        a(Reminder2.class, selectedTenantDao);
        a(Event.class, timelinePostDao);
        a(Venue.class, timelineCommentDao);
        a(Track.class, timelineLikeDao);
        a(Schedule.class, timelineSnapshotDao);
        a(Event2.class, timelineSnapshotPostDao);
        a(Sponsor.class, timelineSnapshotCommentDao);
        a(Feedback.class, timelineSnapshotLikeDao);
        a(Attribute.class, eventItemLikeDao);
        a(Exhibitor3.class, messageDao);
        a(Room.class, dashboardItemDao);
    }
    
    /**
     * Runs the same call chain on each scope field in turn. A scope field left out of this list is
     * not touched when the others are, so a new table needs a line here too.
     */
    public void clearAllIdentityScopes() {
        tenantIdentityScope.b().a();
        eventIdentityScope.b().a();
        sessionIdentityScope.b().a();
        appointmentIdentityScope.b().a();
        exhibitorIdentityScope.b().a();
        speakerIdentityScope.b().a();
        sessionSpeakerIdentityScope.b().a();
        alertIdentityScope.b().a();
        beaconIdentityScope.b().a();
        beaconMessageIdentityScope.b().a();
        handoutIdentityScope.b().a();
        floorplanIdentityScope.b().a();
        informationIdentityScope.b().a();
        navMenuItemIdentityScope.b().a();
        exhibitorBoothIdentityScope.b().a();
        tagGroupIdentityScope.b().a();
        tagIdentityScope.b().a();
        sessionTagIdentityScope.b().a();
        exhibitorTagIdentityScope.b().a();
        speakerTagIdentityScope.b().a();
        userProfileIdentityScope.b().a();
        socialProfileIdentityScope.b().a();
        externalIdentityProviderIdentityScope.b().a();
        userExternalIdentityIdentityScope.b().a();
        socialExternalIdentityIdentityScope.b().a();
        socialParticipationIdentityScope.b().a();
        mutedUserIdentityScope.b().a();
        favoritePersonIdentityScope.b().a();
        selectedTenantIdentityScope.b().a();
        timelinePostIdentityScope.b().a();
        timelineCommentIdentityScope.b().a();
        timelineLikeIdentityScope.b().a();
        timelineSnapshotIdentityScope.b().a();
        timelineSnapshotPostIdentityScope.b().a();
        timelineSnapshotCommentIdentityScope.b().a();
        timelineSnapshotLikeIdentityScope.b().a();
        eventItemLikeIdentityScope.b().a();
        messageIdentityScope.b().a();
        dashboardItemIdentityScope.b().a();
    }

    public TenantDao getTenantDao() {
        return tenantDao;
    }

    public EventDao getEventDao() {
        return eventDao;
    }

    public SessionDao getSessionDao() {
        return sessionDao;
    }

    public AppointmentDao getAppointmentDao() {
        return appointmentDao;
    }

    public ExhibitorDao getExhibitorDao() {
        return exhibitorDao;
    }

    public SpeakerDao getSpeakerDao() {
        return speakerDao;
    }

    public SessionSpeakerDao getSessionSpeakerDao() {
        return sessionSpeakerDao;
    }

    public AlertDao getAlertDao() {
        return alertDao;
    }

    public BeaconDao getBeaconDao() {
        return beaconDao;
    }

    public BeaconMessageDao getBeaconMessageDao() {
        return beaconMessageDao;
    }

    public HandoutDao getHandoutDao() {
        return handoutDao;
    }

    public FloorplanDao getFloorplanDao() {
        return floorplanDao;
    }

    public InformationDao getInformationDao() {
        return informationDao;
    }

    public NavMenuItemDao getNavMenuItemDao() {
        return navMenuItemDao;
    }

    public ExhibitorBoothDao getExhibitorBoothDao() {
        return exhibitorBoothDao;
    }

    public TagGroupDao getTagGroupDao() {
        return tagGroupDao;
    }

    public TagDao getTagDao() {
        return tagDao;
    }

    public SessionTagDao getSessionTagDao() {
        return sessionTagDao;
    }

    public ExhibitorTagDao getExhibitorTagDao() {
        return exhibitorTagDao;
    }

    public SpeakerTagDao getSpeakerTagDao() {
        return speakerTagDao;
    }

    public UserProfileDao getUserProfileDao() {
        return userProfileDao;
    }

    public SocialProfileDao getSocialProfileDao() {
        return socialProfileDao;
    }

    public ExternalIdentityProviderDao getExternalIdentityProviderDao() {
        return externalIdentityProviderDao;
    }

    public UserExternalIdentityDao getUserExternalIdentityDao() {
        return userExternalIdentityDao;
    }

    public SocialExternalIdentityDao getSocialExternalIdentityDao() {
        return socialExternalIdentityDao;
    }

    public SocialParticipationDao getSocialParticipationDao() {
        return socialParticipationDao;
    }

    public MutedUserDao getMutedUserDao() {
        return mutedUserDao;
    }

    public FavoritePersonDao getFavoritePersonDao() {
        return favoritePersonDao;
    }

    public SelectedTenantDao getSelectedTenantDao() {
        return selectedTenantDao;
    }

    public TimelinePostDao getTimelinePostDao() {
        return timelinePostDao;
    }

    public TimelineCommentDao getTimelineCommentDao() {
        return timelineCommentDao;
    }

    public TimelineLikeDao getTimelineLikeDao() {
        return timelineLikeDao;
    }

    public TimelineSnapshotDao getTimelineSnapshotDao() {
        return timelineSnapshotDao;
    }

    public TimelineSnapshotPostDao getTimelineSnapshotPostDao() {
        return timelineSnapshotPostDao;
    }

    public TimelineSnapshotCommentDao getTimelineSnapshotCommentDao() {
        return timelineSnapshotCommentDao;
    }

    public TimelineSnapshotLikeDao getTimelineSnapshotLikeDao() {
        return timelineSnapshotLikeDao;
    }

    public MessageDao getMessageDao() {
        return messageDao;
    }

    public DashboardItemDao getDashboardItemDao() {
        return dashboardItemDao;
    }

}
