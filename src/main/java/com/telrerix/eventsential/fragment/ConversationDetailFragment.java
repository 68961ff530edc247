/*
 * Shows one chat thread with another user for the selected event: it lists messages from the local
 * database and sends new ones over the network. onResume registers a broadcast receiver and starts
 * a timer that posts a refresh to the handler every 20 seconds, and onPause unregisters and
 * cancels both, so the two must stay paired. loadMessages appends rows not yet listed to the
 * shared messages list that backs MessageAdapter, then marks unread rows read. sendMessage adds a
 * PENDING row at once, and SendMessageTask later sets that row to SUCCESSFUL or FAILED and
 * broadcasts on the action the receiver listens to.
 */
package com.telrerix.eventsential.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.telrerix.eventsential.Exhibitor3;
import com.telrerix.eventsential.Session;
import com.telrerix.eventsential.Notification2;
import com.telrerix.eventsential.R;
import com.telrerix.eventsential.account.AccountManager;
import com.telrerix.eventsential.account.ApiResponse2;
import com.telrerix.eventsential.activity.SocialProfileActivity;
import com.telrerix.eventsential.dao.MessageDao;
import com.telrerix.eventsential.dao.SocialParticipationDao;
import com.telrerix.eventsential.dao.SocialProfileDao;
import com.telrerix.eventsential.model.RegistrationResult;
import com.telrerix.eventsential.util.AvatarLayout;
import com.telrerix.eventsential.util.CommonTools;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class ConversationDetailFragment extends BaseFragment {
    /**
     * Period between poll timer runs: 20000 ms, so a poll every 20 seconds; the first run starts
     * with no delay on resume.
     */
    private final long pollIntervalMs = 20000;
    /**
     * Bound to the looper of the thread that constructs the fragment; PollTask posts through it so
     * that work leaves the Timer's background thread.
     */
    private final Handler handler = new Handler();

    private ListView listView;
    private RelativeLayout containerLayout;
    private EditText messageInput;
    AppCompatButton sendButton;

    /**
     * Id of the other party. When it is null or empty, the conversation container is hidden and
     * loading, fetching and read-marking all return early.
     */
    private String otherUserId = null;
    /**
     * Looked up again on each loadMessages. It is null when no single profile matches, and then
     * incoming rows show the placeholder avatar.
     */
    private Session otherProfile = null;

    private MessageDao messageDao;
    private MessageAdapter adapter = null;
    /**
     * The adapter is built over this same list instance, so rows appended here appear after
     * notifyDataSetChanged.
     */
    private ArrayList<RegistrationResult> messages = new ArrayList<>();
    /**
     * Ids appended next to each row added to messages, used as the NOT IN filter so later loads
     * fetch only new rows.
     */
    private ArrayList<String> messageIds = new ArrayList<>();
    /**
     * Kept so fetchMessages can see whether the last sync is still running before it starts
     * another.
     */
    private SyncMessagesTask syncTask = null;
    private MessageReceiver receiver = null;

    private Timer updateTimer;
    private TimerTask updateTask;

    /**
     * Both flags are recomputed from the event's participation record on every resume.
     */
    boolean notApproved = false;
    boolean messagingDisabled = false;

    private com.google.analytics.tracking.android.Tracker tracker;

    public ConversationDetailFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The "UserID" argument picks the conversation; setUserId can change it later.
        Bundle args = getArguments();
        if (args != null) {
            otherUserId = args.getString("UserID");
        }

        // Created once here, and registered or unregistered on each resume and pause.
        receiver = new MessageReceiver();
        messageDao = getAppManager().getDaoSession().getMessageDao();
        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // With no parent supplied, a full-size FrameLayout is made so inflate can still resolve
        // the root's layout params; attachToRoot is false, so the frame never holds the view.
        if (container == null) {
            container = new FrameLayout(getActivity());
            container.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        View rootView = inflater.inflate(R.layout.fragment_conversationdetail, container, false);

        containerLayout = (RelativeLayout) rootView.findViewById(R.id.container);

        listView = (ListView) rootView.findViewById(R.id.listView);
        messageInput = (EditText) rootView.findViewById(R.id.messageInput);
        sendButton = (AppCompatButton) rootView.findViewById(R.id.send);

        // Scrolls to the newest row whenever data changes, and fills from the bottom so a short
        // thread sits next to the input.
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        listView.setStackFromBottom(true);
        messageInput.addTextChangedListener(new ReplyTextWatcher(this));
        sendButton.setOnClickListener(new SendClickListener(this));

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Fetched once the activity exists; onResume only uses it when it is non-null.
        tracker = com.google.analytics.tracking.android.GoogleAnalytics.getInstance(getActivity()).getDefaultTracker();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Paired with the unregister in onPause so registrations stay balanced across lifecycle
        // cycles.
        getActivity().registerReceiver(receiver, new IntentFilter("RD_Palermo_Messages"));

        int ESBlue = ContextCompat.getColor(getActivity(), R.color.ESBlue);
        // Uses the selected event's branding colour when both the event and the colour exist,
        // otherwise the app's ESBlue; the send button is tinted with it.
        int accentColor = (getAppManager().getSelectedEvent() != null && getAppManager().getSelectedEvent().getBrandingColor() != null) ? getAppManager().getSelectedEvent().getBrandingColor() : ESBlue;

        sendButton.setSupportBackgroundTintList(CommonTools.buildColorStateList(accentColor));

        // Starts a timed Flurry event that onPause ends; the event id and title are attached only
        // when an event is selected.
        Map<String, String> logMap = new HashMap<String, String>();

        if (getAppManager().getSelectedEvent() != null) {
            logMap.put("eventID", String.valueOf(getAppManager().getSelectedEvent().getId()));
            logMap.put("eventName", getAppManager().getSelectedEvent().getTitle());
        }
        FlurryAgent.logEvent("Conversation", logMap, true);

        // Sets the screen name and three custom dimensions (event id, organizer id, package name)
        // before sending one app-view hit; values set on the tracker stay for its later hits.
        if (tracker != null && getAppManager().getSelectedEvent() != null) {
            tracker.set("&cd", "Conversation");
            tracker.set(com.google.analytics.tracking.android.Fields.customDimension(1), String.valueOf(getAppManager().getSelectedEvent().getId()));
            tracker.set(com.google.analytics.tracking.android.Fields.customDimension(2), String.valueOf(getAppManager().getSelectedEvent().getOrganizerId()));
            tracker.set(com.google.analytics.tracking.android.Fields.customDimension(3), getAppManager().getPackageName());

            tracker.send(com.google.analytics.tracking.android.MapBuilder.createAppView().build());
        }

        // A new daemon timer on each resume: the first run has no delay, then one run every
        // pollIntervalMs. A cancelled Timer cannot be scheduled again, so onPause's cancel means a
        // new one must be built here.
        updateTask = new PollTask();
        updateTimer = new Timer("updateTimer", true);
        updateTimer.scheduleAtFixedRate(updateTask, 0, pollIntervalMs);

        Notification2 reg = getAppManager().getDaoSession().getSocialParticipationDao().queryBuilder().where(SocialParticipationDao.Properties.EventId.eq(getAppManager().getSelectedEvent().getId())).unique();

        // Only an explicit true counts as approved; a missing record, a null flag or false all
        // count as unapproved.
        notApproved = (reg == null || reg.getIsApproved() == null || reg.getIsApproved() == false);

        // Messaging is disabled only by an explicit false option on an existing record; null
        // leaves it enabled.
        messagingDisabled = (reg != null && reg.getMessagingOption() != null && reg.getMessagingOption() == false);

        // Unapproved takes precedence over disabled messaging. Either one clears the draft,
        // disables send and swaps the hint. Otherwise the button follows the draft, so a draft
        // kept across a pause keeps send enabled.
        if (notApproved) {
            sendButton.setEnabled(false);
            messageInput.setText("");
            messageInput.setHint(R.string.ConversationInputHintUnapproved);
        } else if (messagingDisabled) {
            sendButton.setEnabled(false);
            messageInput.setText("");
            messageInput.setHint(R.string.ConversationInputHintMessagingDisabled);
        } else {
            if (messageInput.getText().length() == 0) {
                sendButton.setEnabled(false);
            } else {
                sendButton.setEnabled(true);
            }
        }

        // Shows what the local database already holds as soon as the screen resumes.
        loadMessages();
    }

    @Override
    public void onPause() {
        // Undoes the registration from onResume; unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        getActivity().unregisterReceiver(receiver);

        if (updateTimer != null) {
            // cancel stops future runs, purge drops the cancelled task from the queue, and setting
            // the field to null leaves onResume free to build a new timer.
            updateTimer.cancel();
            updateTimer.purge();

            updateTimer = null;
        }

        // Closes the timed event opened in onResume.
        FlurryAgent.endTimedEvent("Conversation");

        super.onPause();
    }

    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts can arrive after the fragment detaches; without an activity there is no
            // UI to update.
            if (getActivity() == null) {
                return;
            }

            // Reacts only to successful results for the selected event. A missing EventID reads as
            // 0 and a missing Success reads as false, so such broadcasts are ignored.
            if (intent.getLongExtra("EventID", 0) == getAppManager().getSelectedEvent().getId() && intent.getBooleanExtra("Success", false) == true) {
                markMessagesRead();
                loadMessages();
            }
        }
    }

    public void loadMessages() {
        if (getActivity() == null) {
            return;
        }

        if (TextUtils.isEmpty(otherUserId)) {
            containerLayout.setVisibility(View.GONE);
        } else {
            containerLayout.setVisibility(View.VISIBLE);

            try {
                // unique() throws when several profiles share this user and event; that case is
                // logged and handled like a missing profile.
                otherProfile = getAppManager().getDaoSession().getSocialProfileDao().queryBuilder().where(SocialProfileDao.Properties.UserId.eq(otherUserId), SocialProfileDao.Properties.EventId.eq(getAppManager().getSelectedEvent().getId())).unique();
            } catch (de.greenrobot.dao.DaoException nue) {
                Log.e("ConvDetailFrag", "Social profile was not unique");
                otherProfile = null;
            }

            // On tablets the action bar is left unchanged; on phones it shows the partner's full
            // name with the event title as subtitle.
            if (otherProfile != null && !getAppManager().isTablet()) {
                ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
                if (actionBar != null) {
                    actionBar.setTitle(otherProfile.getGivenName() + " " + otherProfile.getFamilyName());
                    actionBar.setSubtitle(getAppManager().getSelectedEvent().getTitle());
                }
            }

            // Only messages not yet in the list are loaded
            List<Exhibitor3> messageChunk;
            // Example: after a first load showed ids a and b, with c and d now stored, the second
            // query returns only c and d, ordered by SentOn, and they are appended after b.
            if (messages == null || messages.isEmpty()) {
                messageChunk = messageDao.queryBuilder()
                        .where(MessageDao.Properties.OtherPartyId.eq(otherUserId), MessageDao.Properties.EventId.eq(getAppManager().getSelectedEvent().getId()))
                        .orderAsc(MessageDao.Properties.SentOn)
                        .list();
            } else {
                messageChunk = messageDao.queryBuilder()
                        .where(MessageDao.Properties.OtherPartyId.eq(otherUserId), MessageDao.Properties.EventId.eq(getAppManager().getSelectedEvent().getId()), MessageDao.Properties.Id.notIn(messageIds))
                        .orderAsc(MessageDao.Properties.SentOn)
                        .list();
            }

            // Rows and ids are appended together so messageIds tracks every row added to messages.
            for (Exhibitor3 message : messageChunk) {
                messages.add(new RegistrationResult(message));
                messageIds.add(message.getId());
            }

            // The adapter is created on the first call that gets here and reused afterwards; the
            // list is only notified when new rows arrived.
            if (adapter == null) {
                adapter = new MessageAdapter(getActivity(), R.layout.listitem_conversation_message, messages);
                listView.setAdapter(adapter);
            } else if (!messageChunk.isEmpty()) {
                adapter.notifyDataSetChanged();
            }

            // Read flags are written only when something new was listed.
            if (!messageChunk.isEmpty()) {
                markMessagesRead();
            }
        }
    }

    final void fetchMessages() {
        // && binds tighter than ||, so this returns when there is no partner, or when the previous
        // sync is still RUNNING.
        if (TextUtils.isEmpty(otherUserId) || syncTask != null && syncTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
            return;
        }

        // THREAD_POOL_EXECUTOR lets this sync run alongside SendMessageTask instead of queueing
        // behind it on AsyncTask's serial executor; 0 is passed as sinceId.
        syncTask = new SyncMessagesTask(getActivity(), 0L);
        syncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void markMessagesRead() {
        if (TextUtils.isEmpty(otherUserId)) {
            return;
        }

        // Finds every unread row in this thread for the selected event, sets the flag in memory,
        // and writes them back in one transaction; an empty result changes no rows.
        List<Exhibitor3> items = messageDao.queryBuilder()
                .where(MessageDao.Properties.OtherPartyId.eq(otherUserId), MessageDao.Properties.EventId.eq(getAppManager().getSelectedEvent().getId()), MessageDao.Properties.IsRead.eq(false))
                .list();

        for (Exhibitor3 message : items) {
            message.setIsRead(true);
        }

        messageDao.insertOrReplaceInTx(items);
    }

    final void sendMessage() {
        if (getActivity() == null) {
            return;
        }

        // Only an explicit false option on the partner's profile blocks sending; a null profile or
        // null option lets the message through.
        if (otherProfile != null && otherProfile.getMessagingOption() != null && otherProfile.getMessagingOption() == false) {
            Toast.makeText(getActivity(), R.string.ErrorUserHasDisabledMessaging, Toast.LENGTH_SHORT).show();

            return;
        }

        String body = messageInput.getText().toString();
        if (TextUtils.isEmpty(body)) {
            return;
        }

        // Both checks come before the input is cleared, so a refused message keeps its text for a
        // retry.
        if (!getAppManager().isNetworkAvailable()) {
            Toast.makeText(getActivity(), R.string.ErrorUnableToConnectFatal, Toast.LENGTH_SHORT).show();

            return;
        }

        messageInput.setText("");

        // A random UUID is the message id both here and in the server call, which is how
        // SendMessageTask finds this row again.
        String networkId = UUID.randomUUID().toString();
        Exhibitor3 message = new Exhibitor3(networkId, otherUserId, getAppManager().getSelectedEvent().getId(), true, body, new Date(), null, true);
        messages.add(new RegistrationResult(message, RegistrationResult.Status.PENDING));
        // Recording the id keeps loadMessages from listing the message a second time if a row with
        // the same id reaches the database.
        messageIds.add(networkId);
        adapter.notifyDataSetChanged();
        listView.smoothScrollToPosition(messages.size() - 1);

        SendMessageTask task = new SendMessageTask(getActivity(), message);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    final void openProfile() {
        // Uses the same "UserID" key that onCreate reads from its arguments.
        Intent intent = new Intent(getActivity(), SocialProfileActivity.class);
        intent.putExtra("UserID", otherUserId);
        startActivity(intent);
    }

    /**
     * Drops the cached profile and empties the shared list, so the next loadMessages runs the full
     * query for the new user; it does not load anything by itself.
     */
    public void setUserId(String userId) {
        otherUserId = userId;
        otherProfile = null;

        messages.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Child views of one row, stored as a tag under R.id.viewHolder so recycled rows skip
     * findViewById.
     */
    private static class ViewHolder {
        AvatarLayout avatar;
        TextView receivedMessage;
        TextView sentMessage;
        TextView receivedTimestamp;
        TextView sentTimestamp;
        TextView failedIcon;
        ProgressBar spinner;
    }

    class MessageAdapter extends ArrayAdapter<RegistrationResult> {
        final ConversationDetailFragment fragment = ConversationDetailFragment.this;
        private final int layoutResource;
        private LayoutInflater inflater;
        /**
         * SHORT date and time in the default locale, used for both the sent and the received
         * timestamps.
         */
        private DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);

        public MessageAdapter(Context context, int layoutResource, ArrayList<RegistrationResult> messages) {
            // ArrayAdapter works on the list it is given, so this adapter and the fragment share
            // one list.
            super(context, layoutResource, messages);

            this.layoutResource = layoutResource;

            inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            RegistrationResult item = null;
            Exhibitor3 message = null;

            // If the item cannot be read, the failure is logged to logcat and to Crashlytics at
            // priority 6 (Log.ERROR), and a bare empty View is returned instead of a row.
            try {
                item = getItem(position);
                message = item.getAttendee();
            } catch (NullPointerException npe) {
                Log.e("ConvDetFrag$Adpt", "List item was null (position: " + position + ")");
                com.crashlytics.android.Crashlytics.log(6, "ConvDetFrag$Adpt", "NullPointerException when attempting to load list item from backing array (position: " + position + ")");

                return (getActivity() != null) ? new View(getActivity()) : new View(getAppManager().getApplicationContext());
            } catch (IndexOutOfBoundsException ioobe) {
                Log.e("ConvDetFrag$Adpt", "Index out of bounds: " + ioobe.getMessage());
                com.crashlytics.android.Crashlytics.log(6, "ConvDetFrag$Adpt", "IndexOutOfBoundsException when attempting to load list item from backing array (position: " + position + ", size: " + getCount() + ")");

                return (getActivity() != null) ? new View(getActivity()) : new View(getAppManager().getApplicationContext());
            } catch (Exception e) {
                Log.e("ConvDetFrag$Adpt", "Unknown exception: " + e.getMessage());
                if (e.getMessage() == null) {
                    e.printStackTrace();
                }

                com.crashlytics.android.Crashlytics.log(6, "ConvDetFrag$Adpt", "Unrecognized exception when attempting to load list item from backing array: " + e.getMessage());

                return (getActivity() != null) ? new View(getActivity()) : new View(getAppManager().getApplicationContext());
            }

            View row = null;
            AvatarLayout avatarView;
            TextView receivedMessageView;
            TextView sentMessageView;
            TextView receivedTimestampView;
            TextView sentTimestampView;
            TextView failedView;
            ProgressBar spinner;

            // A new row is a RelativeLayout wrapper with the item layout inflated into it; a
            // recycled row is cast back to that wrapper.
            if (v == null) {
                RelativeLayout layout = new RelativeLayout(getContext());
                row = layout;
                inflater.inflate(layoutResource, layout, true);
            } else {
                RelativeLayout layout = (RelativeLayout) v;
                row = layout;
            }

            // A tagged row reuses its cached views; an untagged row looks them up once and stores
            // them.
            if (row.getTag(R.id.viewHolder) != null) {
                ViewHolder holder = (ViewHolder) row.getTag(R.id.viewHolder);
                avatarView = holder.avatar;
                receivedMessageView = holder.receivedMessage;
                sentMessageView = holder.sentMessage;
                receivedTimestampView = holder.receivedTimestamp;
                sentTimestampView = holder.sentTimestamp;
                failedView = holder.failedIcon;
                spinner = holder.spinner;
            } else {
                avatarView = (AvatarLayout) row.findViewById(R.id.avatar);
                receivedMessageView = (TextView) row.findViewById(R.id.receivedMessage);
                sentMessageView = (TextView) row.findViewById(R.id.sentMessage);
                receivedTimestampView = (TextView) row.findViewById(R.id.receivedTimestamp);
                sentTimestampView = (TextView) row.findViewById(R.id.sentTimestamp);
                failedView = (TextView) row.findViewById(R.id.failed);
                spinner = (ProgressBar) row.findViewById(R.id.spinner);

                // The avatar click listener is attached only once, when the holder is first built.
                avatarView.setOnClickListener(new ConversationHeaderClickListener(this));

                ViewHolder holder = new ViewHolder();
                holder.avatar = avatarView;
                holder.receivedMessage = receivedMessageView;
                holder.sentMessage = sentMessageView;
                holder.receivedTimestamp = receivedTimestampView;
                holder.sentTimestamp = sentTimestampView;
                holder.failedIcon = failedView;
                holder.spinner = spinner;
                row.setTag(R.id.viewHolder, holder);
            }

            // Every view's visibility is set on each call because recycled rows alternate between
            // outgoing and incoming messages. Outgoing rows show the sent bubble plus one status
            // view; incoming rows show the avatar, text and time and hide all sent-side views.
            if (message.isOutgoing()) {
                avatarView.setVisibility(View.GONE);
                receivedMessageView.setVisibility(View.GONE);
                receivedTimestampView.setVisibility(View.GONE);
                sentMessageView.setVisibility(View.VISIBLE);

                sentMessageView.setText(message.getContent());

                // PENDING shows the spinner, FAILED shows the failed mark, and SUCCESSFUL shows
                // the formatted SentOn. A message just sent keeps its spinner until
                // SendMessageTask sets its status.
                switch (item.getStatus()) {
                    case PENDING:
                        spinner.setVisibility(View.VISIBLE);
                        failedView.setVisibility(View.GONE);
                        sentTimestampView.setVisibility(View.GONE);
                        break;
                    case FAILED:
                        failedView.setVisibility(View.VISIBLE);
                        spinner.setVisibility(View.GONE);
                        sentTimestampView.setVisibility(View.GONE);
                        break;
                    case SUCCESSFUL:
                        sentTimestampView.setText(dateFormat.format(message.getSentOn()));

                        sentTimestampView.setVisibility(View.VISIBLE);
                        spinner.setVisibility(View.GONE);
                        failedView.setVisibility(View.GONE);
                        break;
                }
            } else {
                avatarView.setVisibility(View.VISIBLE);
                receivedMessageView.setVisibility(View.VISIBLE);
                receivedTimestampView.setVisibility(View.VISIBLE);
                sentMessageView.setVisibility(View.GONE);
                sentTimestampView.setVisibility(View.GONE);
                failedView.setVisibility(View.GONE);
                spinner.setVisibility(View.GONE);

                // With a profile, the avatar uses its picture or name and the favourite flag
                // looked up by email address; without one, the placeholder image is shown.
                if (otherProfile != null) {
                    avatarView.setAvatarUrlOrNameFavorite(otherProfile.getPictureUrl(), otherProfile.getGivenName(), otherProfile.getFamilyName(), AccountManager.getInstance().isFavoritePerson(otherProfile.getEmailAddress()));
                } else {
                    avatarView.setAvatar(R.drawable.nophoto);
                }

                receivedMessageView.setText(message.getContent());
                receivedTimestampView.setText(dateFormat.format(message.getSentOn()));
            }

            return row;
        }
    }

    private class SendMessageTask extends AsyncTask<Void, Void, ApiResponse2> {
        private Context context;
        private Exhibitor3 message;

        public SendMessageTask(Context context, Exhibitor3 message) {
            this.context = context;
            this.message = message;
        }

        @Override
        protected ApiResponse2 doInBackground(Void... unused) {
            ApiResponse2 response = null;

            // The network is checked again on the worker thread; when there is none, a failed
            // response with code -999 is built and the server is not called.
            if (!getAppManager().isNetworkAvailable()) {
                response = new ApiResponse2(false, -999);
            } else {
                AccountManager accountManager = AccountManager.getInstance();
                response = accountManager.sendMessage(context, message.getEventId(), message.getOtherPartyId(), message.getId(), message.getContent());
            }

            return response;
        }

        @Override
        protected void onPostExecute(ApiResponse2 response) {
            super.onPostExecute(response);

            RegistrationResult item = null;

            // Scans the whole list and compares ids case-insensitively, so the last match wins. If
            // the row is gone, for example after setUserId cleared the list, no status changes and
            // nothing is broadcast.
            for (RegistrationResult result : messages) {
                if (result.getAttendee().getId().equalsIgnoreCase(message.getId())) {
                    item = result;
                }
            }

            if (item != null) {
                if (response != null && response.success) {
                    item.setStatus(RegistrationResult.Status.SUCCESSFUL);
                } else {
                    item.setStatus(RegistrationResult.Status.FAILED);
                }

                adapter.notifyDataSetChanged();

                if (getAppManager().getSelectedEvent() != null) {
                    // Broadcasts on the action string MessageReceiver filters on, with the success
                    // flag set to true in both outcomes.
                    getAppManager().broadcastResult("RD_Palermo_Messages", getAppManager().getSelectedEvent().getId(), true);
                }
            }

            if (response == null || !response.success) {
                // A null response is logged without a code and gets the generic failure toast.
                Log.e("ConvDetailFrag", "SendMessageTask failed: " + (response == null ? "no response" : response.statusCode));
                // 400 shows the messaging-disabled message, 401 the invalid-session message, and
                // any other code, including -999 from the network check, the generic send failure.
                switch (response == null ? 0 : response.statusCode) {
                    case 400:
                        Toast.makeText(this.context, R.string.ErrorUserHasDisabledMessaging, Toast.LENGTH_SHORT).show();
                        break;
                    case 401:
                        Toast.makeText(this.context, R.string.ErrorInvalidSession, Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        Toast.makeText(this.context, R.string.ErrorFailedToSendMessage, Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        }
    }

    private class SyncMessagesTask extends AsyncTask<Void, Void, ApiResponse2> {
        private Context context;
        private long sinceId;

        public SyncMessagesTask(Context context, long sinceId) {
            this.context = context;
            this.sinceId = sinceId;
        }

        @Override
        protected ApiResponse2 doInBackground(Void... unused) {
            ApiResponse2 downloadResponse = null;

            // Same offline handling as SendMessageTask: a failed response with code -999 and no
            // server call.
            if (!getAppManager().isNetworkAvailable()) {
                downloadResponse = new ApiResponse2(false, -999);
            } else {
                AccountManager accountManager = AccountManager.getInstance();
                downloadResponse = accountManager.downloadConversation(context, getAppManager().getSelectedEvent().getId(), otherUserId, sinceId);
            }

            return downloadResponse;
        }

        @Override
        protected void onPostExecute(ApiResponse2 response) {
            super.onPostExecute(response);

            // Runs whatever the download returned, without reading the response, and marks rows
            // read before reloading from the database.
            markMessagesRead();
            loadMessages();
        }
    }

    class PollTask extends TimerTask {
        final ConversationDetailFragment fragment = ConversationDetailFragment.this;

        @Override
        public void run() {
            // run executes on the Timer's background thread, so the refresh is posted to the
            // handler instead of touching views here.
            handler.post(new ConversationRefreshTask(this));
        }
    }
}
