/*
 * Builds one unit of work over the database from the config map DaoMaster registered. For each of
 * the 39 DAO classes, the constructor clones that DAO's config, gives the copy an identity scope
 * of the requested type, builds the DAO on it, and records which entity class the DAO serves.
 * Callers reach DAOs through the getters, or through the base session's generic entity methods,
 * which find a DAO by entity class. Each DAO keeps its own entity cache within this session until
 * clearAllIdentityScopes empties them all. DaoMaster.newSession is the usual way to create one,
 * since it supplies the map.
 */
package com.telrerix.eventsential.dao;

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

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Extends AbstractDaoSession, whose generic entity methods depend on the registerDao calls made at
 * the end of the constructor; an entity class that was never registered can't be routed by them.
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * One cloned config per DAO. Each holds that DAO's table and column details plus this
     * session's identity scope. They are kept as fields so that clearAllIdentityScopes can reach
     * every cache after construction.
     */
    private final DaoConfig tenantIdentityScope;
    private final DaoConfig eventIdentityScope;
    private final DaoConfig sessionIdentityScope;
    private final DaoConfig appointmentIdentityScope;
    private final DaoConfig exhibitorIdentityScope;
    private final DaoConfig speakerIdentityScope;
    private final DaoConfig sessionSpeakerIdentityScope;
    private final DaoConfig alertIdentityScope;
    private final DaoConfig beaconIdentityScope;
    private final DaoConfig beaconMessageIdentityScope;
    private final DaoConfig handoutIdentityScope;
    private final DaoConfig floorplanIdentityScope;
    private final DaoConfig informationIdentityScope;
    private final DaoConfig navMenuItemIdentityScope;
    private final DaoConfig exhibitorBoothIdentityScope;
    private final DaoConfig tagGroupIdentityScope;
    private final DaoConfig tagIdentityScope;
    private final DaoConfig sessionTagIdentityScope;
    private final DaoConfig exhibitorTagIdentityScope;
    private final DaoConfig speakerTagIdentityScope;
    private final DaoConfig userProfileIdentityScope;
    private final DaoConfig socialProfileIdentityScope;
    private final DaoConfig externalIdentityProviderIdentityScope;
    private final DaoConfig userExternalIdentityIdentityScope;
    private final DaoConfig socialExternalIdentityIdentityScope;
    private final DaoConfig socialParticipationIdentityScope;
    private final DaoConfig mutedUserIdentityScope;
    private final DaoConfig favoritePersonIdentityScope;
    private final DaoConfig selectedTenantIdentityScope;
    private final DaoConfig timelinePostIdentityScope;
    private final DaoConfig timelineCommentIdentityScope;
    private final DaoConfig timelineLikeIdentityScope;
    private final DaoConfig timelineSnapshotIdentityScope;
    private final DaoConfig timelineSnapshotPostIdentityScope;
    private final DaoConfig timelineSnapshotCommentIdentityScope;
    private final DaoConfig timelineSnapshotLikeIdentityScope;
    private final DaoConfig eventItemLikeIdentityScope;
    private final DaoConfig messageIdentityScope;
    private final DaoConfig dashboardItemIdentityScope;

    /**
     * DAOs built once in the constructor and kept for the session's lifetime. A getter always
     * returns the same instance, so every caller in one session works through the same DAO and its
     * cache.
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
     * daoConfigMap must hold an entry for every DAO class used below. If one is missing, get
     * returns null, the clone call throws NullPointerException, and no session is produced. The
     * map itself is only read here; every change goes into the clones.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // Each DAO gets its own copy of the shared config, with an identity scope of the given type
        tenantIdentityScope = daoConfigMap.get(TenantDao.class).clone();
        // Cloning before initIdentityScope keeps each session's cache out of the master's shared
        // map. If two sessions used the same config object, the second one's initIdentityScope
        // would replace the scope the first session relies on, and their cached entities would
        // mix. The same clone-then-init pair repeats for every DAO below.
        tenantIdentityScope.initIdentityScope(type);

        eventIdentityScope = daoConfigMap.get(EventDao.class).clone();
        eventIdentityScope.initIdentityScope(type);

        sessionIdentityScope = daoConfigMap.get(SessionDao.class).clone();
        sessionIdentityScope.initIdentityScope(type);

        appointmentIdentityScope = daoConfigMap.get(AppointmentDao.class).clone();
        appointmentIdentityScope.initIdentityScope(type);

        exhibitorIdentityScope = daoConfigMap.get(ExhibitorDao.class).clone();
        exhibitorIdentityScope.initIdentityScope(type);

        speakerIdentityScope = daoConfigMap.get(SpeakerDao.class).clone();
        speakerIdentityScope.initIdentityScope(type);

        sessionSpeakerIdentityScope = daoConfigMap.get(SessionSpeakerDao.class).clone();
        sessionSpeakerIdentityScope.initIdentityScope(type);

        alertIdentityScope = daoConfigMap.get(AlertDao.class).clone();
        alertIdentityScope.initIdentityScope(type);

        beaconIdentityScope = daoConfigMap.get(BeaconDao.class).clone();
        beaconIdentityScope.initIdentityScope(type);

        beaconMessageIdentityScope = daoConfigMap.get(BeaconMessageDao.class).clone();
        beaconMessageIdentityScope.initIdentityScope(type);

        handoutIdentityScope = daoConfigMap.get(HandoutDao.class).clone();
        handoutIdentityScope.initIdentityScope(type);

        floorplanIdentityScope = daoConfigMap.get(FloorplanDao.class).clone();
        floorplanIdentityScope.initIdentityScope(type);

        informationIdentityScope = daoConfigMap.get(InformationDao.class).clone();
        informationIdentityScope.initIdentityScope(type);

        navMenuItemIdentityScope = daoConfigMap.get(NavMenuItemDao.class).clone();
        navMenuItemIdentityScope.initIdentityScope(type);

        exhibitorBoothIdentityScope = daoConfigMap.get(ExhibitorBoothDao.class).clone();
        exhibitorBoothIdentityScope.initIdentityScope(type);

        tagGroupIdentityScope = daoConfigMap.get(TagGroupDao.class).clone();
        tagGroupIdentityScope.initIdentityScope(type);

        tagIdentityScope = daoConfigMap.get(TagDao.class).clone();
        tagIdentityScope.initIdentityScope(type);

        sessionTagIdentityScope = daoConfigMap.get(SessionTagDao.class).clone();
        sessionTagIdentityScope.initIdentityScope(type);

        exhibitorTagIdentityScope = daoConfigMap.get(ExhibitorTagDao.class).clone();
        exhibitorTagIdentityScope.initIdentityScope(type);

        speakerTagIdentityScope = daoConfigMap.get(SpeakerTagDao.class).clone();
        speakerTagIdentityScope.initIdentityScope(type);

        userProfileIdentityScope = daoConfigMap.get(UserProfileDao.class).clone();
        userProfileIdentityScope.initIdentityScope(type);

        socialProfileIdentityScope = daoConfigMap.get(SocialProfileDao.class).clone();
        socialProfileIdentityScope.initIdentityScope(type);

        externalIdentityProviderIdentityScope = daoConfigMap.get(ExternalIdentityProviderDao.class).clone();
        externalIdentityProviderIdentityScope.initIdentityScope(type);

        userExternalIdentityIdentityScope = daoConfigMap.get(UserExternalIdentityDao.class).clone();
        userExternalIdentityIdentityScope.initIdentityScope(type);

        socialExternalIdentityIdentityScope = daoConfigMap.get(SocialExternalIdentityDao.class).clone();
        socialExternalIdentityIdentityScope.initIdentityScope(type);

        socialParticipationIdentityScope = daoConfigMap.get(SocialParticipationDao.class).clone();
        socialParticipationIdentityScope.initIdentityScope(type);

        mutedUserIdentityScope = daoConfigMap.get(MutedUserDao.class).clone();
        mutedUserIdentityScope.initIdentityScope(type);

        favoritePersonIdentityScope = daoConfigMap.get(FavoritePersonDao.class).clone();
        favoritePersonIdentityScope.initIdentityScope(type);

        selectedTenantIdentityScope = daoConfigMap.get(SelectedTenantDao.class).clone();
        selectedTenantIdentityScope.initIdentityScope(type);

        timelinePostIdentityScope = daoConfigMap.get(TimelinePostDao.class).clone();
        timelinePostIdentityScope.initIdentityScope(type);

        timelineCommentIdentityScope = daoConfigMap.get(TimelineCommentDao.class).clone();
        timelineCommentIdentityScope.initIdentityScope(type);

        timelineLikeIdentityScope = daoConfigMap.get(TimelineLikeDao.class).clone();
        timelineLikeIdentityScope.initIdentityScope(type);

        timelineSnapshotIdentityScope = daoConfigMap.get(TimelineSnapshotDao.class).clone();
        timelineSnapshotIdentityScope.initIdentityScope(type);

        timelineSnapshotPostIdentityScope = daoConfigMap.get(TimelineSnapshotPostDao.class).clone();
        timelineSnapshotPostIdentityScope.initIdentityScope(type);

        timelineSnapshotCommentIdentityScope = daoConfigMap.get(TimelineSnapshotCommentDao.class).clone();
        timelineSnapshotCommentIdentityScope.initIdentityScope(type);

        timelineSnapshotLikeIdentityScope = daoConfigMap.get(TimelineSnapshotLikeDao.class).clone();
        timelineSnapshotLikeIdentityScope.initIdentityScope(type);

        eventItemLikeIdentityScope = daoConfigMap.get(EventItemLikeDao.class).clone();
        eventItemLikeIdentityScope.initIdentityScope(type);

        messageIdentityScope = daoConfigMap.get(MessageDao.class).clone();
        messageIdentityScope.initIdentityScope(type);

        dashboardItemIdentityScope = daoConfigMap.get(DashboardItemDao.class).clone();
        // After this line, all 39 configs carry a fresh identity scope of the same type, so every
        // DAO in the session caches in the same way. A mix of scope types inside one session only
        // arises if these calls are changed.
        dashboardItemIdentityScope.initIdentityScope(type);

        // Each DAO is built on its own cloned config and given this session. A config cloned for
        // one DAO must not be handed to another, because the config fixes the table and columns
        // the DAO reads and writes and the cache its entities go into.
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
        registerDao(Tenant.class, tenantDao);
        // The entity class given here must be the type its DAO is declared for. For example,
        // DashboardItemDao extends AbstractDao<Room, Void>, so it is paired with Room.class. A mismatched
        // pair would route that entity to a DAO bound to a different entity type.
        registerDao(Event3.class, eventDao);
        // registerDao keys a map by entity class. The base session's generic calls, such as insert
        // or load, look up the DAO by the exact class of the object they are given, so a class not
        // registered here can't use those calls, though its DAO still works when called directly.
        registerDao(Session2.class, sessionDao);
        registerDao(Appointment.class, appointmentDao);
        registerDao(Exhibitor2.class, exhibitorDao);
        registerDao(Speaker.class, speakerDao);
        registerDao(Seating.class, sessionSpeakerDao);
        registerDao(Alert.class, alertDao);
        registerDao(Beacon.class, beaconDao);
        registerDao(BeaconMessage.class, beaconMessageDao);
        registerDao(Handout.class, handoutDao);
        registerDao(Floorplan.class, floorplanDao);
        registerDao(Venue2.class, informationDao);
        registerDao(Event4.class, navMenuItemDao);
        registerDao(ExhibitorContact.class, exhibitorBoothDao);
        registerDao(TagGroup.class, tagGroupDao);
        registerDao(Tag.class, tagDao);
        registerDao(SessionTagLink.class, sessionTagDao);
        registerDao(ExhibitorSession.class, exhibitorTagDao);
        registerDao(EventSessionLink.class, speakerTagDao);
        registerDao(UserProfile.class, userProfileDao);
        // Session objects are routed to socialProfileDao, so a generic session call on a Session
        // instance writes to and reads from whatever table that DAO's config names.
        registerDao(Session.class, socialProfileDao);
        registerDao(ContactInfo.class, externalIdentityProviderDao);
        registerDao(Contact.class, userExternalIdentityDao);
        registerDao(Attendee.class, socialExternalIdentityDao);
        registerDao(Notification2.class, socialParticipationDao);
        registerDao(Notice.class, mutedUserDao);
        registerDao(Reminder.class, favoritePersonDao);
        registerDao(Reminder2.class, selectedTenantDao);
        registerDao(Event.class, timelinePostDao);
        registerDao(Venue.class, timelineCommentDao);
        registerDao(Track.class, timelineLikeDao);
        registerDao(Schedule.class, timelineSnapshotDao);
        registerDao(Event2.class, timelineSnapshotPostDao);
        registerDao(Sponsor.class, timelineSnapshotCommentDao);
        registerDao(Feedback.class, timelineSnapshotLikeDao);
        registerDao(Attribute.class, eventItemLikeDao);
        registerDao(Exhibitor3.class, messageDao);
        // dashboardItemDao's getKey and readKey always return null, so Room rows carry no key for
        // a key-based lookup or cache entry. Its reads, writes and the eventId query still go
        // through the table directly.
        registerDao(Room.class, dashboardItemDao);
    }
    
    /**
     * Empties the entity cache of every DAO in this session. Afterward, a load returns a newly
     * read object rather than one held from before, which matters when rows changed outside these
     * DAOs, for example through raw SQL or another session. Objects that callers already hold are
     * not refreshed by this call.
     */
    public void clearAllIdentityScopes() {
        tenantIdentityScope.getIdentityScope().clear();
        eventIdentityScope.getIdentityScope().clear();
        sessionIdentityScope.getIdentityScope().clear();
        appointmentIdentityScope.getIdentityScope().clear();
        exhibitorIdentityScope.getIdentityScope().clear();
        speakerIdentityScope.getIdentityScope().clear();
        sessionSpeakerIdentityScope.getIdentityScope().clear();
        alertIdentityScope.getIdentityScope().clear();
        beaconIdentityScope.getIdentityScope().clear();
        beaconMessageIdentityScope.getIdentityScope().clear();
        handoutIdentityScope.getIdentityScope().clear();
        floorplanIdentityScope.getIdentityScope().clear();
        informationIdentityScope.getIdentityScope().clear();
        navMenuItemIdentityScope.getIdentityScope().clear();
        exhibitorBoothIdentityScope.getIdentityScope().clear();
        tagGroupIdentityScope.getIdentityScope().clear();
        tagIdentityScope.getIdentityScope().clear();
        sessionTagIdentityScope.getIdentityScope().clear();
        exhibitorTagIdentityScope.getIdentityScope().clear();
        speakerTagIdentityScope.getIdentityScope().clear();
        userProfileIdentityScope.getIdentityScope().clear();
        socialProfileIdentityScope.getIdentityScope().clear();
        externalIdentityProviderIdentityScope.getIdentityScope().clear();
        userExternalIdentityIdentityScope.getIdentityScope().clear();
        socialExternalIdentityIdentityScope.getIdentityScope().clear();
        socialParticipationIdentityScope.getIdentityScope().clear();
        mutedUserIdentityScope.getIdentityScope().clear();
        favoritePersonIdentityScope.getIdentityScope().clear();
        selectedTenantIdentityScope.getIdentityScope().clear();
        timelinePostIdentityScope.getIdentityScope().clear();
        timelineCommentIdentityScope.getIdentityScope().clear();
        timelineLikeIdentityScope.getIdentityScope().clear();
        timelineSnapshotIdentityScope.getIdentityScope().clear();
        timelineSnapshotPostIdentityScope.getIdentityScope().clear();
        timelineSnapshotCommentIdentityScope.getIdentityScope().clear();
        timelineSnapshotLikeIdentityScope.getIdentityScope().clear();
        eventItemLikeIdentityScope.getIdentityScope().clear();
        messageIdentityScope.getIdentityScope().clear();
        dashboardItemIdentityScope.getIdentityScope().clear();
    }

    /**
     * Each getter returns the DAO built once in the constructor, so repeated calls hand back the
     * same instance and the same cache. A DAO taken from one session keeps that session's cache
     * even after another session is created from the same master.
     */
    public TenantDao getTenantDao() {
        return tenantDao;
    }

    /**
     * The constructor registers this DAO for Event3, so generic session calls given an Event3
     * object arrive here.
     */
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

    /**
     * The constructor registers this DAO for Session objects, so a generic session call on a
     * Session reaches this DAO rather than sessionDao, which serves Session2.
     */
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

    /**
     * Registered for Exhibitor3 in the constructor, so generic session calls on an Exhibitor3
     * reach this DAO.
     */
    public MessageDao getMessageDao() {
        return messageDao;
    }

    /**
     * Returns the DAO of the DASHBOARD_ITEM table. Its _queryEvent3_DashboardItems builds its
     * query once under a lock on the DAO, then binds the given eventId as parameter 0 and returns
     * the matching Room rows ordered by SORT_ORDER ascending.
     */
    public DashboardItemDao getDashboardItemDao() {
        return dashboardItemDao;
    }

}
