/*
 * Shows one timeline post, its likes and its comments, all read from the local DAO session for the
 * post ID passed in the "PostID" argument. refreshPost does most of the work. It reloads the post,
 * author profile, like rows, visible comments, profiles and participation record, builds the
 * header view once, binds it, and then creates or redraws the comment adapter. onResume calls it,
 * and so does the TimelineUpdateReceiver whenever a successful timeline broadcast for the selected
 * event arrives while the fragment is resumed. Liking and unliking first rewrite the local post,
 * snapshot and like rows, then broadcast so the screen refreshes, and then send the server request
 * on an AsyncTask. Like, comment and profile actions check the participation record's approval
 * flag and otherwise show the unapproved dialog, whose check-status button starts
 * ApprovalCheckTask.
 */
package com.telrerix.eventsential.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telrerix.eventsential.Event;
import com.telrerix.eventsential.Event2;
import com.telrerix.eventsential.Exhibitor2;
import com.telrerix.eventsential.Feedback;
import com.telrerix.eventsential.Notification2;
import com.telrerix.eventsential.R;
import com.telrerix.eventsential.Session;
import com.telrerix.eventsential.Session2;
import com.telrerix.eventsential.Speaker;
import com.telrerix.eventsential.Track;
import com.telrerix.eventsential.UserProfile;
import com.telrerix.eventsential.Venue;
import com.telrerix.eventsential.activity.AccountSalesPitchActivity;
import com.telrerix.eventsential.activity.ExhibitorDetailActivity;
import com.telrerix.eventsential.activity.PhotoViewerActivity;
import com.telrerix.eventsential.activity.ReportContentActivity;
import com.telrerix.eventsential.activity.SessionDetailActivity;
import com.telrerix.eventsential.activity.SocialLikesActivity;
import com.telrerix.eventsential.activity.SocialProfileActivity;
import com.telrerix.eventsential.activity.SpeakerDetailActivity;
import com.telrerix.eventsential.activity.TimelineCommentComposeActivity;
import com.telrerix.eventsential.account.AccountManager;
import com.telrerix.eventsential.account.ApiResponse2;
import com.telrerix.eventsential.dao.DaoSession;
import com.telrerix.eventsential.dao.SocialParticipationDao;
import com.telrerix.eventsential.dao.SocialProfileDao;
import com.telrerix.eventsential.dao.TimelineCommentDao;
import com.telrerix.eventsential.dao.TimelineLikeDao;
import com.telrerix.eventsential.dao.TimelinePostDao;
import com.telrerix.eventsential.dao.TimelineSnapshotLikeDao;
import com.telrerix.eventsential.dao.TimelineSnapshotPostDao;
import com.telrerix.eventsential.dialogs.ConfirmCallback;
import com.telrerix.eventsential.dialogs.ConfirmDialogFragment;
import com.telrerix.eventsential.dialogs.LoadingDialogFragment;
import com.telrerix.eventsential.model.Details;
import com.telrerix.eventsential.util.AvatarLayout;
import com.telrerix.eventsential.util.CommonTools;
import com.telrerix.eventsential.util.NotifyingLinearLayout;
import com.telrerix.eventsential.util.PicassoProvider;
import com.telrerix.eventsential.util.SizeChangeListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Lifecycle order matters here. onCreate reads the post ID and creates the receiver, onCreateView
 * supplies commentList, and onActivityCreated prepares the tinted drawables and pixel sizes.
 * onResume then works out the sign-in state before calling refreshPost, which relies on all of
 * these being set.
 */
public class TimelinePostDetailFragment extends BaseFragment {

    private final String TAG = "TimelineDetFrag";

    /**
     * Created once in onCreate, registered in onResume and unregistered in onPause. The same
     * instance must be used for both calls, and refreshes from broadcasts only happen while the
     * fragment is resumed.
     */
    private TimelineUpdateReceiver timelineReceiver;
    /**
     * Kept so checkApprovalStatus can skip starting a second check while one is RUNNING, and so
     * onDestroy can cancel a pending check.
     */
    private ApprovalCheckTask approvalCheckTask;
    /**
     * Like and unlike each keep their task so a new server request is started only when the
     * previous one of the same kind is not RUNNING.
     */
    private LikePostTask likeTask;
    private UnlikePostTask unlikeTask;

    /**
     * Pixel sizes for comment avatars and liker photos, read from dimension resources in
     * onActivityCreated. updateLikerPhotos uses commentPhotoSize to work out how many avatars fit.
     */
    private int commentPhotoSize;
    private int commentInitialsTextSize;

    private ListView commentList;
    private LinearLayout headerView;

    /**
     * Built on the first successful refresh, or again when needsRebuild is true. It wraps the
     * comments list itself, so refilling that list and calling notifyDataSetChanged is enough to
     * redraw.
     */
    private CommentAdapter commentAdapter = null;
    /**
     * A LinkedList so the current user's like can be moved to the front with addFirst. Liker
     * photos are drawn in this order, so that user appears first.
     */
    private LinkedList<Track> likes = new LinkedList<>();
    /**
     * Comment rows, newest first. refreshPost clears and refills this same instance, which is the
     * one the adapter holds, so the adapter never has to be replaced just to show new data.
     */
    private ArrayList<Venue> comments = new ArrayList<>();
    /**
     * Profiles keyed by user ID for the author, every liker and every commenter. Cleared at the
     * start of each refresh, then read by the header, the liker photos and the comment rows.
     */
    private HashMap<String, Session> profilesById = new HashMap<>();
    /**
     * When true, the next refreshPost builds a new adapter and carries over the selected comment
     * ID; otherwise the existing adapter is only notified.
     */
    private boolean needsRebuild = false;
    private boolean refreshPending = true;

    /**
     * Stays null until onResume finds account info for a signed-in user. Own-post and own-comment
     * checks test it for emptiness before comparing.
     */
    private String currentUserId = null;
    /**
     * The single social participation row for the selected event. It is null when the row is
     * missing or the query fails. Its isApproved flag decides whether like, comment and
     * author-profile taps act or show the unapproved dialog.
     */
    private Notification2 participation = null;
    /**
     * Worked out again on every onResume from AccountManager credentials, before refreshPost runs.
     */
    boolean isSignedIn = false;

    //Header
    private int accentColor;
    private com.google.analytics.tracking.android.Tracker imageLoader;
    /**
     * likedDrawable is a mutated copy of likeDrawable, so the two can carry different color
     * filters: accent for the unliked state, white for the liked state.
     */
    private Drawable likeDrawable;
    private Drawable likedDrawable;
    private Drawable likeBackgroundOff;
    private Drawable likeBackgroundOn;
    private Drawable commentDrawable;
    private int authorPhotoSize;
    private int authorInitialsTextSize;

    private AvatarLayout authorPhoto;
    private TextView authorName;
    private TextView taggedContent;
    private TextView timestamp;
    private TextView content;
    private ImageView photoContent;
    private View interactionsTopDivider;
    private LinearLayout likeButtonContainer;
    private TextView likeLabel;
    private ImageView likeButton;
    private ImageView likeButtonBackground;
    private LinearLayout commentButtonContainer;
    private TextView commentLabel;
    private ImageView commentButton;
    private ImageView commentButtonBackground;
    private ImageView flag;
    private TextView likeTotal;
    private LinearLayout likesContainer;
    private NotifyingLinearLayout likerPhotos;
    private TextView commentTotal;

    /**
     * Taken from the "PostID" argument. refreshPost returns at once when it is empty, so the
     * screen stays blank.
     */
    String postId;
    /**
     * Null until refreshPost finds the row. Click listeners and like handlers read it, and
     * likePost and unlikePost return early while it is null.
     */
    Event post = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Only the post ID is read from the arguments; no state is restored from
        // savedInstanceState.
        super.onCreate(savedInstanceState);

        Bundle data = getArguments();
        if (data != null) {
            postId = data.getString("PostID");
        }

        // Created here rather than in onResume so the instance given to registerReceiver is the
        // same one later passed to unregisterReceiver.
        timelineReceiver = new TimelineUpdateReceiver();
        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView;

        // With no parent container a bare View is returned and commentList is left unset; the list
        // is only found in the inflated layout.
        if (container == null) {
            rootView = new View(getActivity());
        }
        else {
            rootView = inflater.inflate(R.layout.fragment_timelinepostdetail, container, false);
            commentList = (ListView) rootView.findViewById(R.id.listView);
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        imageLoader = com.google.analytics.tracking.android.GoogleAnalytics.getInstance(getActivity()).getDefaultTracker();

        likeDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.timeline_like);
        // newDrawable gives a separate drawable from the shared constant state, and mutate keeps
        // its state from being shared, so the white filter applied below leaves the accent-tinted
        // likeDrawable alone.
        likedDrawable = likeDrawable.getConstantState().newDrawable().mutate();
        likeBackgroundOff = ContextCompat.getDrawable(getActivity(), R.drawable.timeline_action_background_off);
        likeBackgroundOn = ContextCompat.getDrawable(getActivity(), R.drawable.timeline_action_background_on);
        commentDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.timeline_comment);

        // getDimension returns pixels as a float and the cast drops the fraction; for example,
        // 40.5 px becomes 40.
        authorPhotoSize = (int)getResources().getDimension(R.dimen.timeline_post_author_photo_size);
        authorInitialsTextSize = (int)getResources().getDimension(R.dimen.timeline_post_author_initials_text_size);
        commentPhotoSize = (int)getResources().getDimension(R.dimen.timeline_post_comment_photo_size);
        commentInitialsTextSize = (int)getResources().getDimension(R.dimen.timeline_post_comment_initials_text_size);
        // Requires a selected event. Its branding color becomes the accent used for the icons,
        // action backgrounds, labels and tagged-item text.
        accentColor = getAppManager().getSelectedEvent().getBrandingColor();

        // SRC_ATOP paints the color only where the drawable already has pixels, so each icon keeps
        // its shape and takes the new color.
        likeDrawable.setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);
        likedDrawable.setColorFilter(0xffffffff, PorterDuff.Mode.SRC_ATOP);
        commentDrawable.setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);
        likeBackgroundOff.setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);
        likeBackgroundOn.setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Listens only while resumed. A broadcast sent by likePost or unlikePost while this
        // fragment is in front reaches the receiver and triggers refreshPost.
        getActivity().registerReceiver(timelineReceiver, new IntentFilter("RD_Palermo_Timeline"));

        // Sign-in state and user ID are worked out before the refresh because the like button,
        // flag visibility and liker ordering all depend on them.
        isSignedIn = AccountManager.getInstance().hasCredentials(getActivity());
        if (isSignedIn) {
            Details accountInfo = AccountManager.getInstance().getAccountInfo(getActivity());
            if (accountInfo != null) {
                currentUserId = accountInfo.getUserId();
            }
        }

        refreshPost();
    }

    @Override
    public void onPause() {

        // Unregistered before super.onPause so no refresh can be started from a broadcast once the
        // fragment is pausing.
        getActivity().unregisterReceiver(timelineReceiver);

        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Only the approval check is cancelled here; cancel(true) lets a running background call
        // be interrupted so onPostExecute is skipped.
        if (approvalCheckTask != null) {
            approvalCheckTask.cancel(true);
        }

        super.onDestroy();
    }

    /**
     * Reloads everything shown from the local database and rebinds the header and comment list. It
     * returns early, with a toast and no UI change, when the post or its author profile is
     * missing.
     */
    public void refreshPost() {
        // The broadcast receiver can call this after the fragment has lost its activity, and every
        // step below needs a context.
        if (getActivity() == null) {
            return;
        }

        if (TextUtils.isEmpty(postId)) {
            return;
        }

        TimelinePostDao timelinePostDao = getAppManager().getDaoSession().getTimelinePostDao();
        TimelineLikeDao timelineLikeDao = getAppManager().getDaoSession().getTimelineLikeDao();
        TimelineCommentDao timelineCommentDao = getAppManager().getDaoSession().getTimelineCommentDao();

        post = timelinePostDao.queryBuilder()
                .where(TimelinePostDao.Properties.Id.eq(postId))
                .unique();

        // A missing post row leaves the previous header and list untouched; only a toast is shown.
        if (post == null) {
            Toast.makeText(getActivity(), R.string.ErrorUnableToLoadItem, Toast.LENGTH_SHORT).show();
            return;
        }

        // Cleared before the author lookup, so the map is empty if the author profile turns out to
        // be missing.
        profilesById.clear();
        // Profiles are scoped to the selected event, so the same user ID has a separate profile
        // per event.
        Session authorProfile = getAppManager().getDaoSession().getSocialProfileDao().queryBuilder()
                .where(SocialProfileDao.Properties.EventId.eq(getAppManager().getSelectedEvent().getId()),
                        SocialProfileDao.Properties.UserId.eq(post.getUserId()))
                .unique();

        if (authorProfile == null) {
            Toast.makeText(getActivity(), R.string.ErrorUnableToLoadItem, Toast.LENGTH_SHORT).show();
            return;
        }
        profilesById.put(authorProfile.getUserId(), authorProfile);

        // Ordered by user ID so liker photos keep a stable order between refreshes; the current
        // user's like is moved to the front below.
        List<Track> likesData = timelineLikeDao.queryBuilder()
                .where(TimelineLikeDao.Properties.TimelinePostId.eq(postId))
                .orderAsc(TimelineLikeDao.Properties.UserId)
                .list();

        likes.clear();
        likes.addAll(likesData);

        // Makes the stored count match the like rows actually present. For example, a stored count
        // of 5 with 3 rows becomes 3 and is written back; a null count is also set and written.
        if (post.getLikesCount() == null || post.getLikesCount() != likesData.size()) {
            post.setLikesCount(likesData.size());
            timelinePostDao.update(post);
        }

        Track currentUserLike = null;
        // The user ID match ignores case and skips empty IDs; if several rows match, the last one
        // found is kept.
        for (Track like : likes) {
            if (!TextUtils.isEmpty(currentUserId) && !TextUtils.isEmpty(like.getUserId()) &&
                    like.getUserId().equalsIgnoreCase(currentUserId)) {
                currentUserLike = like;
            }
        }

        //Ensure that the current user's like is shown first
        if (currentUserLike != null) {
            likes.remove(currentUserLike);
            likes.addFirst(currentUserLike);
        }

        // Must run after likes is filled and currentUserId is known, since it compares the two and
        // may rewrite the post's liked flag.
        syncLikeState();

        // Removed comments and comments by muted users are left out, and the rest are sorted
        // newest first.
        List<com.telrerix.eventsential.Venue> commentData = timelineCommentDao.queryBuilder()
                .where(TimelineCommentDao.Properties.TimelinePostId.eq(postId),
                        TimelineCommentDao.Properties.IsRemoved.notEq(true),
                        TimelineCommentDao.Properties.UserId.notIn(AccountManager.getInstance().getMutedUserIds()))
                .orderDesc(TimelineCommentDao.Properties.PostedOn)
                .list();

        comments.clear();
        comments.addAll(commentData);

        //Load the profiles of everyone who liked or commented on the post
        Set<String> userIds = new HashSet<>();
        for (Track like : likes) {
            userIds.add(like.getUserId());
        }
        for (com.telrerix.eventsential.Venue comment : comments) {
            userIds.add(comment.getUserId());
        }

        List<Session> profileData = getAppManager().getDaoSession().getSocialProfileDao().queryBuilder()
                .where(SocialProfileDao.Properties.EventId.eq(getAppManager().getSelectedEvent().getId()),
                        SocialProfileDao.Properties.UserId.in(userIds))
                .list();

        for (Session profile : profileData) {
            profilesById.put(profile.getUserId(), profile);
        }

        // Any exception from the query, such as more than one matching row, is caught and
        // participation is left null, so later actions treat the user as unapproved.
        try {
            participation = getAppManager().getDaoSession().getSocialParticipationDao().queryBuilder()
                    .where(SocialParticipationDao.Properties.EventId.eq(getAppManager().getSelectedEvent().getId()))
                    .unique();
        }
        catch (Exception e) {
            Log.e(TAG, "Social participation record was not unique!");
            participation = null;
        }

        //Header setup
        if (headerView == null) {
            LayoutInflater inflater = getLayoutInflater(null);
            headerView = (LinearLayout) inflater.inflate(R.layout.listitem_timeline_post_detail, commentList, false);
            authorPhoto = (AvatarLayout) headerView.findViewById(R.id.authorPhoto);
            authorName = (TextView) headerView.findViewById(R.id.authorName);
            taggedContent = (TextView) headerView.findViewById(R.id.taggedContent);
            timestamp = (TextView) headerView.findViewById(R.id.timestamp);
            content = (TextView) headerView.findViewById(R.id.content);
            photoContent = (ImageView) headerView.findViewById(R.id.photoContent);
            flag = (ImageView) headerView.findViewById(R.id.flag);
            interactionsTopDivider = headerView.findViewById(R.id.interactionsTopDivider);
            likeButtonContainer = (LinearLayout) headerView.findViewById(R.id.likeButtonContainer);
            likeLabel = (TextView) headerView.findViewById(R.id.likeLabel);
            likeButton = (ImageView) headerView.findViewById(R.id.likeButton);
            likeButtonBackground = (ImageView) headerView.findViewById(R.id.likeButtonBackground);
            commentButtonContainer = (LinearLayout) headerView.findViewById(R.id.commentButtonContainer);
            commentLabel = (TextView) headerView.findViewById(R.id.commentLabel);
            commentButton = (ImageView) headerView.findViewById(R.id.commentButton);
            commentButtonBackground = (ImageView) headerView.findViewById(R.id.commentButtonBackground);
            likeTotal = (TextView) headerView.findViewById(R.id.likeTotal);
            likesContainer = (LinearLayout) headerView.findViewById(R.id.likesContainer);
            likerPhotos = (NotifyingLinearLayout) headerView.findViewById(R.id.likesPhotosContainer);
            commentTotal = (TextView) headerView.findViewById(R.id.commentTotal);
        }

        // The last argument marks whether the author is one of the user's favorite profiles, as
        // reported by AccountManager.
        authorPhoto.setAvatarUrlAndName(authorProfile.getPictureUrl(), authorProfile.getGivenName(),
                authorProfile.getFamilyName(), authorPhotoSize, authorInitialsTextSize,
                AccountManager.getInstance().isFavoriteProfile(post.getUserId()));
        authorPhoto.setTag(R.id.userId, post.getUserId());
        // Tapping the author's photo needs approved participation (UserClickListener), while
        // tapping the name opens the profile directly (ProfileClickListener2).
        authorPhoto.setOnClickListener(new UserClickListener());
        authorName.setText(authorProfile.getGivenName() + " " + authorProfile.getFamilyName());
        authorName.setTag(R.id.userId, post.getUserId());
        authorName.setOnClickListener(new ProfileClickListener2());

        // Relative, abbreviated time span measured from now with one-second resolution;
        // FORMAT_NUMERIC_DATE applies when the span is shown as a date instead.
        long postTime = post.getPostedOn().getTime();
        long today = new Date().getTime();
        timestamp.setText(DateUtils.getRelativeTimeSpanString(postTime, today, DateUtils.SECOND_IN_MILLIS,
                DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_NUMERIC_DATE));

        // A tagged event item becomes a link in the accent color that opens its detail screen.
        // Without one the view is INVISIBLE rather than GONE, so its space stays reserved.
        if (!TextUtils.isEmpty(post.getEventItemName())) {
            taggedContent.setText(post.getEventItemName());
            taggedContent.setTextColor(accentColor);
            taggedContent.setTag(R.id.eventItemId, post.getEventItemId());
            taggedContent.setOnClickListener(new EventClickListener());
            taggedContent.setVisibility(View.VISIBLE);
        }
        else {
            taggedContent.setVisibility(View.INVISIBLE);
        }

        if (!TextUtils.isEmpty(post.getContent())) {
            content.setText(post.getContent());
            content.setVisibility(View.VISIBLE);
        }
        else {
            content.setVisibility(View.GONE);
        }

        // The image is requested at the fragment view's width with half that height. Before layout
        // the width is 0, so a 320 dp fallback is used; for example, 1080 px gives
        // "?maxWidth=1080&maxHeight=540".
        if (!TextUtils.isEmpty(post.getPhotoUrl())) {
            int width;
            if (getView() != null) {
                width = getView().getWidth();
            }
            else {
                width = 0;
            }

            if (width == 0) {
                width = (int)CommonTools.dipToPixels(getActivity(), 320);
            }
            int height = width / 2;
            PicassoProvider.getPicasso(getActivity().getApplicationContext())
                    .load(post.getPhotoUrl() + "?maxWidth=" + width + "&maxHeight=" + height)
                    .error(R.drawable.image_loading_failed)
                    .placeholder(R.drawable.photo_loading_placeholder)
                    .into(photoContent);
            // The tag keeps the plain photo URL without the size query, so the photo viewer gets
            // the image at its full size.
            photoContent.setTag(R.id.url, post.getPhotoUrl());
            photoContent.setOnClickListener(new LinkClickListener());
            photoContent.setVisibility(View.VISIBLE);
            // With a photo shown, the divider above the interaction row is hidden; without one,
            // the divider is shown instead.
            interactionsTopDivider.setVisibility(View.GONE);
        }
        else {
            photoContent.setVisibility(View.GONE);
            interactionsTopDivider.setVisibility(View.VISIBLE);
        }

        // For a signed-in, approved user a tap on the like button toggles: a liked post gets an
        // unlike handler and an unliked post gets a like handler. Everyone else gets
        // CommentClickListener, which likes when signed in or opens the sign-in pitch when not.
        if (isSignedIn && participation != null && participation.getIsApproved() != null && participation.getIsApproved()) {
            if (post.getLikedByUser() != null && post.getLikedByUser()) {
                likeButton.setImageDrawable(likedDrawable);
                likeButtonBackground.setImageDrawable(likeBackgroundOn);
                likeButtonContainer.setOnClickListener(new RefreshClickListener2());
            }
            else {
                likeButton.setImageDrawable(likeDrawable);
                likeButtonBackground.setImageDrawable(likeBackgroundOff);
                likeButtonContainer.setOnClickListener(new ReloadClickListener2());
            }
        }
        else {
            likeButton.setImageDrawable(likeDrawable);
            likeButtonBackground.setImageDrawable(likeBackgroundOff);
            likeButtonContainer.setOnClickListener(new CommentClickListener());
        }
        likeLabel.setTextColor(accentColor);

        // Both branches show the same icon. Approved signed-in users open the composer directly;
        // the others go through a sign-in check, and openCommentCompose still shows the unapproved
        // dialog if approval is missing.
        if (isSignedIn && participation != null && participation.getIsApproved() != null && participation.getIsApproved()) {
            commentButton.setImageDrawable(commentDrawable);
            commentButtonBackground.setImageDrawable(likeBackgroundOff);
            commentButtonContainer.setOnClickListener(new SyncClickListener());
        }
        else {
            commentButton.setImageDrawable(commentDrawable);
            commentButtonBackground.setImageDrawable(likeBackgroundOff);
            commentButtonContainer.setOnClickListener(new LikeClickListener2());
        }
        commentLabel.setTextColor(accentColor);

        // && binds tighter than ||, so the flag is hidden when the signed-in user owns the post,
        // or when the post was already reported by this user.
        if ((isSignedIn && !TextUtils.isEmpty(currentUserId) //The user is signed in
                && post.getUserId().equals(currentUserId)) //But they also own the post
                || post.getHasBeenReportedByUser() != null && post.getHasBeenReportedByUser()) {

            flag.setVisibility(View.GONE);
        }
        else {
            flag.setVisibility(View.VISIBLE);
        }
        // A new listener carrying this refresh's author profile is set each time, so the report
        // screen gets the current author name.
        flag.setOnClickListener(new ShareTimelineClickListener(authorProfile));

        // Draws nothing until likerPhotos has been measured; the size listener set next calls it
        // again once a size is known.
        updateLikerPhotos();

        likerPhotos.setOnSizeChangedListener(new ContentLayoutListener());
        commentTotal.setText(String.valueOf(comments.size()));

        // Rebuild path: the selected comment ID is carried to the new adapter. The header is added
        // before setAdapter, because on older platform versions a ListView takes header views only
        // before an adapter is set.
        if (commentAdapter == null || needsRebuild) {
            String selectedId = null;
            if (commentAdapter != null) {
                selectedId = commentAdapter.selectedCommentId;
            }
            commentAdapter = new CommentAdapter(getActivity(),
                    R.layout.listitem_timeline_comment, comments);
            commentAdapter.selectedCommentId = selectedId;
            commentList.addHeaderView(headerView, null, false);
            commentList.setAdapter(commentAdapter);
            needsRebuild = false;
        }
        else {
            // The header is added only when the list has none, then the rows are redrawn from the
            // refilled comments list.
            if (commentList.getHeaderViewsCount() == 0) {
                commentList.addHeaderView(headerView, null, false);
            }
            commentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Ensures that the post's liked-by-user flag matches the current user's like records
     */
    private void syncLikeState() {
        // Uses an exact match on user ID; with no signed-in user, currentUserId is null and no
        // like matches.
        boolean likedByUser = false;
        for (Track like : likes) {
            if (like.getUserId().equals(currentUserId)) {
                likedByUser = true;
                break;
            }
        }

        DaoSession session = getAppManager().getDaoSession();
        TimelinePostDao postDao = session.getTimelinePostDao();
        TimelineSnapshotPostDao snapshotPostDao = session.getTimelineSnapshotPostDao();
        List<Event2> snapshotPosts;

        // The post row and every snapshot row for this post are set to the same liked state, so
        // lists built from snapshots agree with the detail screen.
        if ((post.getLikedByUser() != null && post.getLikedByUser()) && !likedByUser) {
            //The post is marked as liked, but the current user has no like record. Fix it.
            post.setLikedByUser(false);
            postDao.update(post);

            // Snapshot copies of the post are found by post ID and written back in one transaction
            // with insertOrReplaceInTx.
            snapshotPosts = snapshotPostDao.queryBuilder()
                    .where(TimelineSnapshotPostDao.Properties.PostId.eq(postId))
                    .list();

            for (Event2 snapshotPost : snapshotPosts) {
                snapshotPost.setLikedByUser(false);
            }
            snapshotPostDao.insertOrReplaceInTx(snapshotPosts);

            Log.v(TAG, "Found Like record for the current user but likedByUser was false; corrected.");
        }
        else if ((post.getLikedByUser() == null || !post.getLikedByUser()) && likedByUser) {
            //The post is not marked as liked, but the current user has a like record. Fix it.
            post.setLikedByUser(true);
            postDao.update(post);

            snapshotPosts = snapshotPostDao.queryBuilder()
                    .where(TimelineSnapshotPostDao.Properties.PostId.eq(postId))
                    .list();

            for (Event2 snapshotPost : snapshotPosts) {
                snapshotPost.setLikedByUser(true);
            }
            snapshotPostDao.insertOrReplaceInTx(snapshotPosts);

            Log.v(TAG, "Found no Like record for the current user but likedByUser was true; corrected.");
        }
    }

    /**
     * Used for comment avatars. Unlike UserClickListener it opens the profile without checking
     * approval, and shows an error toast when the tag has no user ID.
     */
    private class DetailUserClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            String userId = (String)v.getTag(R.id.userId);
            if (!TextUtils.isEmpty(userId)) {
                openSocialProfile(userId);
            }
            else {
                Toast.makeText(getActivity(), R.string.ErrorUnableToLoadItem, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Used for the author photo. Opening the profile requires approved participation; otherwise
     * the unapproved dialog is shown.
     */
    private class UserClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (participation != null && participation.getIsApproved() != null && participation.getIsApproved()) {
                String userId = (String)v.getTag(R.id.userId);
                if (!TextUtils.isEmpty(userId)) {
                    openSocialProfile(userId);
                }
                else {
                    Toast.makeText(getActivity(), R.string.ErrorUnableToLoadItem, Toast.LENGTH_SHORT).show();
                }
            }
            else {
                showUnapprovedDialog();
            }
        }
    }

    /**
     * Shows the like total and fills likerPhotos with as many avatars as fit in one row, the last
     * one turning into a "+N" overflow. For example, width 300 px, 40 px photos and 16 px spacing
     * give 300 / 56 = 5 slots; with 9 likes, 4 are hidden and the fifth slot shows "+5".
     */
    final void updateLikerPhotos() {
        if (post == null) {
            return;
        }

        // Unboxes the stored count; refreshPost has already set it to the number of like rows when
        // it was null.
        int likedCount = post.getLikesCount();

        likeTotal.setText(String.valueOf(likedCount));

        if (likes != null && likes.size() > 0) {
            try {
                if (likerPhotos.getVisibility() != View.VISIBLE) {
                    likerPhotos.setVisibility(View.VISIBLE);
                }

                // Nothing is built until NotifyingLinearLayout reports a measured size;
                // ContentLayoutListener calls this method again when that size changes.
                if (likerPhotos.getLastMeasuredWidth() > 0 && likerPhotos.getLastMeasuredHeight() > 0) {
                    int spaceBetweenImages = Math.round(CommonTools.dipToPixels(getActivity(), 8));
                    int itemWidth = commentPhotoSize + spaceBetweenImages;
                    int photoCount = Math.min(likerPhotos.getLastMeasuredWidth() / itemWidth, likes.size());

                    // Avatars are recreated only when the number that fits changes; otherwise the
                    // existing children are reused and just rebound below.
                    if (photoCount != likerPhotos.getChildCount()) {
                        likerPhotos.removeAllViews();
                        LayoutInflater inflater = LayoutInflater.from(getActivity());
                        for (int i = 0; i < photoCount; i++) {
                            final AvatarLayout photoLayout = (AvatarLayout)inflater.inflate(R.layout.avatar, likerPhotos, false);
                            photoLayout.setOnClickListener(new UserOrRefreshClickListener());

                            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(commentPhotoSize, commentPhotoSize);
                            params.setMargins(0, 0, spaceBetweenImages, 0);
                            // setMarginEnd exists from API 17 and gives the same spacing in
                            // right-to-left layouts; earlier versions rely on the right margin
                            // alone.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                params.setMarginEnd(spaceBetweenImages);
                            }

                            photoLayout.setLayoutParams(params);
                            likerPhotos.addView(photoLayout);
                        }
                    }

                    // Likers that don't get their own slot; when positive, the last slot shows the
                    // overflow instead of a liker.
                    int overflowValue = likes.size() - photoCount;
                    int photoRealCount = likerPhotos.getChildCount();

                    for (int index = 0; index < photoRealCount; index++) {
                        AvatarLayout photoLayout = (AvatarLayout)likerPhotos.getChildAt(index);
                        if (photoLayout == null) {
                            Log.e(TAG, "Avatar at index " + index + " was null");
                            continue;
                        }

                        if (overflowValue > 0 && index == (photoRealCount - 1)) {
                            //The last item should be overflow
                            String overflowText = "+" + String.valueOf(overflowValue + 1);
                            photoLayout.setInitialsText(overflowText, 16);
                            // A null tag makes UserOrRefreshClickListener open the full likes list
                            // instead of a profile.
                            photoLayout.setTag(null);
                        }
                        else {
                            // Slots are filled in the order of likes, so the current user's like,
                            // moved to the front during refresh, comes first.
                            Track currentLike = likes.get(index);
                            Session profile = profilesById.get(currentLike.getUserId());
                            photoLayout.setTag(currentLike.getUserId());

                            if (profile != null) {
                                photoLayout.setAvatarUrlAndName(profile.getPictureUrl(), profile.getGivenName(),
                                        profile.getFamilyName(), commentPhotoSize, commentInitialsTextSize,
                                        AccountManager.getInstance().isFavoriteProfile(currentLike.getUserId()));
                            }
                            else {
                                // A liker whose profile was not found still gets an avatar, with
                                // no picture or name.
                                photoLayout.setAvatarUrlAndName(null, null, null, commentPhotoSize, commentInitialsTextSize,
                                        AccountManager.getInstance().isFavoriteProfile(currentLike.getUserId()));
                            }
                        }
                    }
                }
            }
            catch (Exception e) {
                // Any failure while building avatars is only logged; the row keeps whatever
                // children it already had.
                Log.e(TAG, "Exception caught while attempting to display liker photos: " + e.getMessage());
            }
        }
        else {
            // With no likes the photo row is hidden entirely, while the total still shows 0.
            likerPhotos.setVisibility(View.GONE);
        }
    }

    private class UserOrRefreshClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            //Liker avatars carry the user ID as their tag; the overflow avatar has none
            String userId = (String)v.getTag();
            if (!TextUtils.isEmpty(userId)) {
                openSocialProfile(userId);
            }
            else {
                openLikesList();
            }
        }
    }

    /**
     * Does nothing with no likes or no activity. Otherwise it passes every liker's user ID, in
     * display order, to the likes screen as a string list under "UserID".
     */
    final void openLikesList() {
        if (likes == null || likes.isEmpty() || getActivity() == null) {
            return;
        }

        ArrayList<String> likeIds = new ArrayList<>();
        for (Track like : likes) {
            likeIds.add(like.getUserId());
        }

        Intent intent = new Intent(getActivity(), SocialLikesActivity.class);
        intent.putStringArrayListExtra("UserID", likeIds);
        startActivity(intent);
    }

    /**
     * Phones open a separate profile activity; tablets replace the detail pane with a profile
     * fragment, with the user ID under "UserID" either way.
     */
    void openSocialProfile(String userId) {
        if (!getAppManager().isTablet()) {
            Intent intent = new Intent(getActivity(), SocialProfileActivity.class);
            intent.putExtra("UserID", userId);
            startActivity(intent);
        }
        else {
            SocialProfileFragment fragment = new SocialProfileFragment();
            Bundle data = new Bundle();
            data.putString("UserID", userId);
            fragment.setArguments(data);
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.detailFragmentStub, fragment, "SocialProfileFragment").commit();
        }
    }

    /**
     * The tag holds the tagged event item ID set during refresh; it is unboxed to long before
     * lookup.
     */
    private class EventClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            long eventItemId = (long)v.getTag(R.id.eventItemId);
            openEventItem(eventItemId);
        }
    }

    /**
     * Used for the author name; opens the profile without an approval check, or shows an error
     * toast when the tag is empty.
     */
    private class ProfileClickListener2 implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            String userId = (String)v.getTag(R.id.userId);
            if (!TextUtils.isEmpty(userId)) {
                openSocialProfile(userId);
            }
            else {
                Toast.makeText(getActivity(), R.string.ErrorUnableToLoadItem, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Looks the ID up as a session, then an exhibitor, then a speaker, and the first hit wins, so
     * an ID found in more than one table opens the session. An ID found nowhere is logged and
     * ignored.
     */
    void openEventItem(long itemId) {
        if (getActivity() == null) {
            return;
        }

        Session2 session = null;
        Exhibitor2 exhibitor = null;
        Speaker speaker = null;
        DaoSession dao;

        dao = getAppManager().getDaoSession();
        session = dao.getSessionDao().load(itemId);
        if (session == null) {
            exhibitor = dao.getExhibitorDao().load(itemId);
        }
        if (session == null && exhibitor == null) {
            speaker = dao.getSpeakerDao().load(itemId);
        }
        if (session == null && exhibitor == null && speaker == null) {
            Log.e(TAG, "Event item not found: " + itemId);
            return;
        }

        // Phones start the matching detail activity with the ID under a type-specific extra name;
        // tablets put the matching detail fragment into the detail pane with the same key.
        if (!getAppManager().isTablet()) {
            Intent intent = null;
            if (session != null) {
                intent = new Intent(getActivity(), SessionDetailActivity.class);
                intent.putExtra("SessionID", itemId);
            }
            else if (exhibitor != null) {
                intent = new Intent(getActivity(), ExhibitorDetailActivity.class);
                intent.putExtra("ExhibitorID", itemId);
            }
            else if (speaker != null) {
                intent = new Intent(getActivity(), SpeakerDetailActivity.class);
                intent.putExtra("SpeakerID", itemId);
            }

            if (intent != null) {
                startActivity(intent);
            }
        }
        else {
            if (session != null) {
                SessionDetailFragment fragment = new SessionDetailFragment();
                Bundle data = new Bundle();
                data.putLong("SessionID", itemId);
                fragment.setArguments(data);
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.detailFragmentStub, fragment, "SessionDetailFragment").commit();
            }
            else if (exhibitor != null) {
                ExhibitorDetailFragment fragment = new ExhibitorDetailFragment();
                Bundle data = new Bundle();
                data.putLong("ExhibitorID", itemId);
                fragment.setArguments(data);
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.detailFragmentStub, fragment, "ExhibitorDetailFragment").commit();
            }
            else if (speaker != null) {
                SpeakerDetailFragment fragment = new SpeakerDetailFragment();
                Bundle data = new Bundle();
                data.putLong("SpeakerID", itemId);
                fragment.setArguments(data);
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.detailFragmentStub, fragment, "SpeakerDetailFragment").commit();
            }
        }
    }

    /**
     * Opens the full-size photo viewer for the URL kept in the view's url tag; an empty tag does
     * nothing.
     */
    private class LinkClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            String url = (String)v.getTag(R.id.url);
            if (!TextUtils.isEmpty(url)) {
                openPhotoViewer(url);
            }
        }
    }

    final void openPhotoViewer(String url) {
        if (getActivity() == null) {
            return;
        }

        Intent intent = new Intent(getActivity(), PhotoViewerActivity.class);
        intent.putExtra("URL", url);
        startActivity(intent);
    }

    /**
     * Set on the like button when the post is already liked by an approved user, so a tap unlikes.
     */
    private class RefreshClickListener2 implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            unlikePost();
        }
    }

    /**
     * Set on the like button when an approved user has not liked the post, so a tap likes.
     */
    private class ReloadClickListener2 implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            likePost();
        }
    }

    /**
     * Like handler for users without approval or not signed in. It ignores taps on one's own post
     * or a post this user reported, likes when signed in (likePost then checks participation), and
     * opens the sign-in pitch otherwise.
     */
    private class CommentClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if ((isSignedIn && !TextUtils.isEmpty(currentUserId)
                    && post.getUserId().equals(currentUserId))
                    || (post.getHasBeenReportedByUser() != null && post.getHasBeenReportedByUser())) {
                return;
            }
            else if (isSignedIn) {
                likePost();
            }
            else {
                openSalesPitch(getString(R.string.TimelineSignInToBeAbleToLike));
            }
        }
    }

    /**
     * Comment handler for users without approval or not signed in: signed-in users go on to
     * openCommentCompose, others see the sign-in pitch with a comment-specific message.
     */
    private class LikeClickListener2 implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (isSignedIn) {
                openCommentCompose();
            }
            else {
                openSalesPitch(getString(R.string.TimelineSignInToBeAbleToComment));
            }
        }
    }

    /**
     * Comment handler set for approved signed-in users; openCommentCompose still checks approval
     * itself.
     */
    private class SyncClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            openCommentCompose();
        }
    }

    /**
     * Opens the composer for this post only with approved participation; otherwise shows the
     * unapproved dialog.
     */
    final void openCommentCompose() {
        if (participation != null && participation.getIsApproved() != null && participation.getIsApproved()) {
            Intent intent = new Intent(getActivity(), TimelineCommentComposeActivity.class);
            intent.putExtra("PostID", postId);
            startActivity(intent);
        }
        else {
            showUnapprovedDialog();
        }
    }

    final void openSalesPitch(String loginMessage) {
        if (getActivity() == null) {
            return;
        }

        Intent intent = new Intent(getActivity(), AccountSalesPitchActivity.class);
        intent.putExtra("LoginMessage", loginMessage);
        startActivity(intent);
    }

    /**
     * The yes button just closes the dialog, while the no button, labelled as a status check,
     * leads to ReloadListener.onCancel and a fresh approval check.
     */
    final void showUnapprovedDialog() {
        ConfirmDialogFragment dialog = ConfirmDialogFragment.newInstance();
        Bundle data = new Bundle();
        data.putInt("iconId", 0);
        data.putString("title", getString(R.string.DialogUnapprovedTitle));
        data.putString("message", getString(R.string.DialogUnapprovedMessageTimeline));
        data.putString("yesButtonText", getString(android.R.string.ok));
        data.putString("noButtonText", getString(R.string.DialogUnapprovedCheckStatus));
        dialog.setArguments(data);
        dialog.setListener(new ReloadListener());
        dialog.show(getFragmentManager(), "YesNoDialogFragment");
    }

    /**
     * Confirming does nothing; the cancel side runs checkApprovalStatus so the user can ask the
     * server for their approval state again.
     */
    private class ReloadListener implements ConfirmCallback {
        @Override
        public void onConfirm() {
        }

        @Override
        public void onCancel() {
            checkApprovalStatus();
        }
    }

    /**
     * Starts an approval check for the selected event unless one is already RUNNING, so repeated
     * taps don't stack requests or loading dialogs.
     */
    final void checkApprovalStatus() {
        if (getActivity() == null) {
            return;
        }

        if (getAppManager().getSelectedEvent() == null) {
            return;
        }

        if (approvalCheckTask == null) {
            approvalCheckTask = new ApprovalCheckTask(getActivity(), getAppManager().getSelectedEvent().getId());
            approvalCheckTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        else {
            if (!approvalCheckTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
                approvalCheckTask = new ApprovalCheckTask(getActivity(), getAppManager().getSelectedEvent().getId());
                approvalCheckTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    /**
     * Shows a loading dialog, pulls the participation record from the server in the background,
     * then reloads the local row and reports the approval state or an error in a toast.
     */
    private class ApprovalCheckTask extends AsyncTask<Void, Void, ApiResponse2> {

        private Context context;
        private Long eventId;

        public ApprovalCheckTask(Context context, Long eventId) {
            this.context = context;
            this.eventId = eventId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            LoadingDialogFragment loadingDialog = LoadingDialogFragment.newInstance(getString(R.string.DialogMessageCheckingApprovalStatus));
            loadingDialog.show(getFragmentManager(), "LoadingDialogFragment");
        }

        @Override
        protected ApiResponse2 doInBackground(Void... params) {
            ApiResponse2 result;

            // With no network the server is not called; -999 is the status code that onPostExecute
            // turns into the no-connection message.
            if (!getAppManager().isNetworkAvailable()) {
                result = new ApiResponse2(false, -999);
            }
            else {
                result = AccountManager.getInstance().pullSocialParticipation(context, eventId);
            }

            return result;
        }

        @Override
        protected void onPostExecute(ApiResponse2 result) {
            super.onPostExecute(result);

            // The loading dialog is found by the tag it was shown with. dismissAllowingStateLoss
            // lets it close even if the task ends after the activity saved its state.
            LoadingDialogFragment dialog = (LoadingDialogFragment)getFragmentManager()
                    .findFragmentByTag("LoadingDialogFragment");
            if (dialog != null) {
                dialog.dismissAllowingStateLoss();
            }

            if (result != null && result.success) {
                // The participation row is loaded by event ID, replacing the field used by the
                // like and comment checks.
                participation = getAppManager().getDaoSession().getSocialParticipationDao()
                        .load(eventId);

                if (participation != null && participation.getIsApproved() != null && participation.getIsApproved()) {
                    Toast.makeText(context, R.string.ApprovedForSocialFeatures, Toast.LENGTH_SHORT).show();
                }
                else {
                    Toast.makeText(context, R.string.NotYetApprovedForSocialFeatures, Toast.LENGTH_SHORT).show();
                }
            }
            else {
                String errorMessage;
                if (result != null) {
                    // Status codes map to messages: -999 no connection, -998 invalid session, -996
                    // internet permission denied, anything else service unavailable.
                    switch (result.statusCode) {
                        case -999:
                            errorMessage = getString(R.string.ErrorNoConnection);
                            break;
                        case -998:
                            errorMessage = getString(R.string.ErrorInvalidSession);
                            break;
                        case -996:
                            errorMessage = getString(R.string.ErrorPermissionDeniedInternet);
                            break;
                        default:
                            errorMessage = getString(R.string.ErrorServiceUnavailable);
                            break;
                    }
                }
                else {
                    errorMessage = getString(R.string.ErrorServiceUnavailable);
                }

                Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Applies the like locally and then asks the server. Snapshot rows and the post get liked
     * flags and counts one higher, like rows are inserted, a timeline broadcast refreshes the
     * screen, and LikePostTask sends the request.
     */
    final void likePost() {
        if (getActivity() == null || commentAdapter == null || post == null) {
            return;
        }

        // Approval here comes from AccountManager.isSocialParticipating for the selected event
        // rather than from the participation field.
        if (!AccountManager.getInstance().isSocialParticipating(getAppManager().getSelectedEvent().getId())) {
            showUnapprovedDialog();
            return;
        }

        DaoSession session = getAppManager().getDaoSession();
        //Update the database, then send like command to server
        try {
            List<Event2> snapshotsToUpdate = session.getTimelineSnapshotPostDao().queryBuilder()
                    .where(TimelineSnapshotPostDao.Properties.PostId.eq(postId))
                    .list();

            // Gathers each snapshot's getSnapshotId value so one snapshot like row can be written per
            // value.
            Set<Long> usersToUpdate = new HashSet<>();
            for (Event2 snapshotPost : snapshotsToUpdate) {
                usersToUpdate.add(snapshotPost.getSnapshotId());
                snapshotPost.setLikedByUser(true);
                // A null count counts as zero, so it becomes 1; otherwise it goes up by one, e.g.
                // 4 becomes 5.
                if (snapshotPost.getLikesCount() == null) {
                    snapshotPost.setLikesCount(1);
                }
                else {
                    snapshotPost.setLikesCount(snapshotPost.getLikesCount() + 1);
                }
            }
            session.getTimelineSnapshotPostDao().insertOrReplaceInTx(snapshotsToUpdate);

            post.setLikedByUser(true);
            if (post.getLikesCount() == null) {
                post.setLikesCount(1);
            }
            else {
                post.setLikesCount(post.getLikesCount() + 1);
            }
            session.getTimelinePostDao().update(post);

            // Create local like records immediately
            if (getActivity() != null) {
                Details credentials = AccountManager.getInstance().getAccountInfo(getActivity());
                if (credentials != null) {
                    // Like rows are keyed by the local UserProfile's ID. Without a local profile
                    // for the signed-in user no like rows are written, though the flags and counts
                    // above are already updated.
                    UserProfile priorityUser = session.getUserProfileDao().load(credentials.getUserId());
                    if (priorityUser != null) {
                        //One snapshot like record for each snapshot of this post
                        List<Feedback> feedbackRows = new ArrayList<>();
                        for (Long userId : usersToUpdate) {
                            Feedback feedback = new Feedback(null, userId, postId, priorityUser.getId());
                            feedbackRows.add(feedback);
                        }
                        session.getTimelineSnapshotLikeDao().insertOrReplaceInTx(feedbackRows);

                        Track like = new Track(null, postId, priorityUser.getId());
                        session.getTimelineLikeDao().insertOrReplace(like);
                    }
                }
            }
        }
        catch (Exception e) {
            // Any database failure is logged and ends the method before the broadcast and the
            // server request.
            Log.e(TAG, "Failed to update database records with like status: " + e.getMessage());
            return;
        }

        // The broadcast reaches this fragment's registered receiver, which calls refreshPost and
        // redraws the like button, count and liker photos from the new rows.
        getAppManager().broadcastResult("RD_Palermo_Timeline", getAppManager().getSelectedEvent().getId(), true);

        startLikeTask();
    }

    /**
     * While a like request is RUNNING a repeat tap sends no second request, although the local
     * rows were still updated.
     */
    private void startLikeTask() {
        if (likeTask == null) {
            likeTask = new LikePostTask(getActivity(), postId);
            likeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        else if (likeTask.getStatus() != AsyncTask.Status.RUNNING) {
            likeTask = new LikePostTask(getActivity(), postId);
            likeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Sends the like for one post ID. A failure is only logged: the local like rows and counts
     * stay as written.
     */
    private class LikePostTask extends AsyncTask<Void, Void, ApiResponse2> {

        private Context context;
        private String postId;

        public LikePostTask(Context context, String postId) {
            this.context = context;
            this.postId = postId;
        }

        @Override
        protected ApiResponse2 doInBackground(Void... params) {
            ApiResponse2 result;

            if (!getAppManager().isNetworkAvailable()) {
                result = new ApiResponse2(false, -999);
            }
            else {
                result = AccountManager.getInstance().likeTimelinePost(context, postId);
            }

            return result;
        }

        @Override
        protected void onPostExecute(ApiResponse2 result) {
            super.onPostExecute(result);

            if (result == null || !result.success) {
                Log.e(TAG, "LikePostTask failed");
            }
        }
    }

    /**
     * Reverses a like locally, then asks the server. Approval here is checked from the
     * participation field, unlike likePost.
     */
    final void unlikePost() {
        if (getActivity() == null || commentAdapter == null || post == null) {
            return;
        }

        if (participation == null || participation.getIsApproved() == null || !participation.getIsApproved()) {
            showUnapprovedDialog();
            return;
        }

        //Update the database, then send unlike command to server
        DaoSession session = getAppManager().getDaoSession();
        try {
            List<Event2> snapshotsToUpdate = session.getTimelineSnapshotPostDao().queryBuilder()
                    .where(TimelineSnapshotPostDao.Properties.PostId.eq(postId))
                    .list();

            for (Event2 snapshotPost : snapshotsToUpdate) {
                snapshotPost.setLikedByUser(false);
                // Counts never go below zero: a null or zero count becomes 0, and 3 becomes 2.
                if (snapshotPost.getLikesCount() != null && snapshotPost.getLikesCount() > 0) {
                    snapshotPost.setLikesCount(snapshotPost.getLikesCount() - 1);
                }
                else {
                    snapshotPost.setLikesCount(0);
                }
            }
            session.getTimelineSnapshotPostDao().insertOrReplaceInTx(snapshotsToUpdate);

            post.setLikedByUser(false);
            if (post.getLikesCount() != null && post.getLikesCount() > 0) {
                post.setLikesCount(post.getLikesCount() - 1);
            }
            else {
                post.setLikesCount(0);
            }
            session.getTimelinePostDao().update(post);

            //Remove the like and feedback items immediately
            if (getActivity() != null) {
                Details credentials = AccountManager.getInstance().getAccountInfo(getActivity());
                if (credentials != null) {
                    TimelineSnapshotLikeDao dao = session.getTimelineSnapshotLikeDao();
                    // Deletes the snapshot like rows whose SnapshotPostId equals this post ID for
                    // the signed-in user's ID, then the one timeline like row for the same post
                    // and user, if present.
                    dao.deleteInTx(dao.queryBuilder()
                            .where(TimelineSnapshotLikeDao.Properties.SnapshotPostId.eq(postId),
                                    TimelineSnapshotLikeDao.Properties.UserId.eq(credentials.getUserId()))
                            .list());

                    TimelineLikeDao likeDao = session.getTimelineLikeDao();
                    Track like = likeDao.queryBuilder()
                            .where(TimelineLikeDao.Properties.TimelinePostId.eq(postId),
                                    TimelineLikeDao.Properties.UserId.eq(credentials.getUserId()))
                            .unique();
                    if (like != null) {
                        likeDao.delete(like);
                    }
                }
            }
        }
        catch (Exception e) {
            Log.e(TAG, "Failed to update database records with like status: " + e.getMessage());
            return;
        }

        getAppManager().broadcastResult("RD_Palermo_Timeline", getAppManager().getSelectedEvent().getId(), true);

        startUnlikeTask();
    }

    /**
     * Same guard as startLikeTask: no second unlike request while one is RUNNING.
     */
    private void startUnlikeTask() {
        if (unlikeTask == null) {
            unlikeTask = new UnlikePostTask(getActivity(), postId);
            unlikeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        else if (unlikeTask.getStatus() != AsyncTask.Status.RUNNING) {
            unlikeTask = new UnlikePostTask(getActivity(), postId);
            unlikeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Sends the unlike for one post ID. A failure is only logged, and the local rows stay removed.
     */
    private class UnlikePostTask extends AsyncTask<Void, Void, ApiResponse2> {

        private Context context;
        private String postId;

        public UnlikePostTask(Context context, String postId) {
            this.context = context;
            this.postId = postId;
        }

        @Override
        protected ApiResponse2 doInBackground(Void... params) {
            ApiResponse2 result;

            if (!getAppManager().isNetworkAvailable()) {
                result = new ApiResponse2(false, -999);
            }
            else {
                result = AccountManager.getInstance().unlikeTimelinePost(context, postId);
            }

            return result;
        }

        @Override
        protected void onPostExecute(ApiResponse2 result) {
            super.onPostExecute(result);

            if (result == null || !result.success) {
                Log.e(TAG, "UnlikePostTask failed");
            }
        }
    }

    /**
     * Opens the report screen with the content ID, its content type string, the owner's user ID
     * and display name.
     */
    final void openReportContent(String id, String idType, String userId, String userName) {
        if (getActivity() == null) {
            return;
        }

        Intent intent = new Intent(getActivity(), ReportContentActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("ContentType", idType);
        intent.putExtra("UserID", userId);
        intent.putExtra("Name", userName);
        startActivity(intent);
    }

    /**
     * Refreshes the post when a timeline broadcast for the current event reports success
     */
    public class TimelineUpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (getAppManager().getSelectedEvent() == null) {
                return;
            }

            // A missing "EventID" extra reads as 0 and is ignored unless the selected event's ID
            // is 0; only broadcasts with "Success" true trigger a refresh.
            long eventId = intent.getLongExtra("EventID", 0l);
            if (eventId != getAppManager().getSelectedEvent().getId()) {
                return;
            }

            boolean success = intent.getBooleanExtra("Success", false);

            if (success) {
                refreshPost();
            }
        }
    }

    /**
     * Cached on each row under the viewHolder tag so recycled rows skip the findViewById lookups.
     */
    private static class CommentViewHolder {
        AvatarLayout avatar;
        TextView contentText;
        TextView timestamp;
        ImageView flagButton;
    }


    /**
     * Adapter that manages presenting the comments list properly
     */
    class CommentAdapter extends ArrayAdapter<Venue> {

        /**
         * Explicit reference to the fragment; getView uses the fragment's profiles, sizes and
         * sign-in fields directly.
         */
        final TimelinePostDetailFragment fragment = TimelinePostDetailFragment.this;
        private final int itemLayoutId;
        private LayoutInflater inflater;
        private StringBuilder textBuilder;
        /**
         * Carried into a new adapter when refreshPost rebuilds it, so a rebuild keeps the selected
         * comment ID.
         */
        public String selectedCommentId = null;

        public CommentAdapter(Context context, int layoutId, ArrayList<Venue> items) {
            super(context, layoutId, items);

            itemLayoutId = layoutId;
            inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            textBuilder = new StringBuilder();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        /**
         * Binds one comment row. If the item can't be read from the backing list, it logs the
         * cause and returns an empty View rather than throwing.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            long now = new Date().getTime();
            Venue item;

            try {
                item = getItem(position);
            }
            catch (NullPointerException e) {
                Log.e("TimeDetFrag&Adpt", "List item was null (position: " + position + ")");
                com.crashlytics.android.Crashlytics.log(Log.ERROR, "TimeDetFrag&Adpt", "NullPointerException when attempting to load list item from backing array (position: " + position + ")");
                if (getActivity() != null) {
                    return new View(getActivity());
                }
                else {
                    return new View(getAppManager().getApplicationContext());
                }
            }
            catch (IndexOutOfBoundsException e) {
                Log.e("TimeDetFrag&Adpt", "Index out of bounds: " + e.getMessage());
                com.crashlytics.android.Crashlytics.log(Log.ERROR, "TimeDetFrag&Adpt", "IndexOutOfBoundsException when attempting to load list item from backing array (position: " + position + ", size: " + getCount() + ")");
                if (getActivity() != null) {
                    return new View(getActivity());
                }
                else {
                    return new View(getAppManager().getApplicationContext());
                }
            }
            catch (Exception e) {
                Log.e("TimeDetFrag&Adpt", "Unknown exception: " + e.getMessage());
                if (e.getMessage() == null) {
                    e.printStackTrace();
                }
                com.crashlytics.android.Crashlytics.log(Log.ERROR, "TimeDetFrag&Adpt", "Unrecognized exception when attempting to load list item from backing array: " + e.getMessage());
                if (getActivity() != null) {
                    return new View(getActivity());
                }
                else {
                    return new View(getAppManager().getApplicationContext());
                }
            }

            View rowView;
            CommentViewHolder viewHolder;
            FrameLayout rowLayout;

            if (convertView == null) {
                // New rows wrap the inflated layout in a FrameLayout, so every convertView can be
                // cast to FrameLayout when reused.
                rowView = new FrameLayout(getContext());
                rowLayout = (FrameLayout) rowView;
                inflater.inflate(itemLayoutId, rowLayout, true);
            } else {
                rowView = convertView;
                rowLayout = (FrameLayout) rowView;
            }

            if (rowLayout.getTag(R.id.viewHolder) != null) {
                viewHolder = (CommentViewHolder) rowLayout.getTag(R.id.viewHolder);
            }
            else {
                viewHolder = new CommentViewHolder();
                viewHolder.avatar = (AvatarLayout)rowLayout.findViewById(R.id.photo);
                viewHolder.contentText = (TextView)rowLayout.findViewById(R.id.content);
                viewHolder.timestamp = (TextView)rowLayout.findViewById(R.id.timestamp);
                viewHolder.flagButton = (ImageView)rowLayout.findViewById(R.id.flag);

                rowLayout.setTag(R.id.viewHolder, viewHolder);
            }

            if (item != null) {
                // Without a profile for the commenter nothing is bound: the row keeps what it
                // already showed, or the freshly inflated layout, and the miss is logged.
                Session itemProfile = profilesById.get(item.getUserId());
                if (itemProfile != null) {
                    viewHolder.avatar.setAvatarUrlAndName(itemProfile.getPictureUrl(), itemProfile.getGivenName(),
                            itemProfile.getFamilyName(), commentPhotoSize, commentInitialsTextSize,
                            AccountManager.getInstance().isFavoriteProfile(item.getUserId()));
                    viewHolder.avatar.setTag(R.id.userId, item.getUserId());
                    viewHolder.avatar.setOnClickListener(new DetailUserClickListener());

                    // The builder is shared by all rows and reset first. The commenter's name is
                    // wrapped in bold tags and Html.fromHtml renders the combined string.
                    textBuilder.setLength(0);
                    textBuilder.append("<b>")
                            .append(itemProfile.getGivenName()).append(" ").append(itemProfile.getFamilyName())
                            .append(":</b> ")
                            .append(item.getContent());
                    viewHolder.contentText.setText(Html.fromHtml(textBuilder.toString()));

                    long commentTime = item.getPostedOn().getTime();
                    // A posted time later than now, for example from clock differences, is shown
                    // as now rather than as a future span.
                    if (commentTime > now) { //Don't allow times in the future
                        commentTime = now;
                    }
                    viewHolder.timestamp.setText(DateUtils.getRelativeTimeSpanString(commentTime, now, DateUtils.SECOND_IN_MILLIS,
                            DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_NUMERIC_DATE));

                    // Holds the comment ID, which the flag listener passes to the report screen as
                    // the content ID.
                    final String nameText = item.getId();
                    final String userId = item.getUserId();
                    final String userName = itemProfile.getGivenName() + " " + itemProfile.getFamilyName();

                    // The flag is hidden on the user's own comments and on comments where
                    // getHasBeenReportedByUser is true.
                    if ((isSignedIn && !TextUtils.isEmpty(currentUserId)
                            && userId.equals(currentUserId)) || (item.getHasBeenReportedByUser() != null && item.getHasBeenReportedByUser())) {
                        viewHolder.flagButton.setVisibility(View.GONE);
                    }
                    else {
                        viewHolder.flagButton.setVisibility(View.VISIBLE);
                    }
                    // The listener is set even when the flag is hidden; it ignores the user's own
                    // comments itself.
                    viewHolder.flagButton.setOnClickListener(new TimelineCommentClickListener(nameText, userId, userName));
                }
                else {
                    Log.e("TimeDetFrag&Adpt", "Missing social profile ID " + item.getUserId());
                }
            }

            return rowView;
        }
    }

    /**
     * Reports one comment with the "TimelineComment" content type. Taps on the signed-in user's
     * own comments are ignored.
     */
    private class TimelineCommentClickListener implements View.OnClickListener {

        private String nameText;
        private String userId;
        private String userName;

        public TimelineCommentClickListener(String nameText, String userId, String userName) {
            this.nameText = nameText;
            this.userId = userId;
            this.userName = userName;
        }

        @Override
        public void onClick(View v) {
            if (isSignedIn && !TextUtils.isEmpty(currentUserId) && userId.equals(currentUserId)) {
                return;
            }

            openReportContent(nameText, "TimelineComment", userId, userName);
        }
    }

    /**
     * Flag handler for the post header. It opens the report screen for the post with the
     * "TimelinePost" type and the author's full name, ignoring the post's owner.
     */
    private class ShareTimelineClickListener implements View.OnClickListener {

        private Session author;

        public ShareTimelineClickListener(Session author) {
            this.author = author;
        }

        @Override
        public void onClick(View v) {
            if (isSignedIn && !TextUtils.isEmpty(currentUserId)
                && post.getUserId().equals(currentUserId)) {
                return;
            }

            openReportContent(postId, "TimelinePost", post.getUserId(), author.getGivenName() + " " + author.getFamilyName());
        }
    }

    /**
     * Rebuilds liker photos whenever likerPhotos changes size, which is how the first measured
     * width leads to avatars being drawn.
     */
    private class ContentLayoutListener implements SizeChangeListener {
        @Override
        public void onSizeChanged(int w, int h) {
            updateLikerPhotos();
        }
    }
}
