/*
 * Lets the user report a timeline post or comment and, if they choose, mute its author. onCreate
 * reads the item id, content type name, author user id and author name from the intent, and it
 * finishes early when the id or type is missing or unrecognized. It then looks up the social
 * participation record for the selected event. Only an approved record shows the reason choices
 * and makes submit send a report; otherwise submit only mutes. submitReport mutes first and then
 * starts a ReportSendTask, which sends the report off the UI thread, flags the local row as
 * reported on success and finishes the activity.
 */
package com.telrerix.eventsential.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.telrerix.eventsential.Event;
import com.telrerix.eventsential.Notification2;
import com.telrerix.eventsential.R;
import com.telrerix.eventsential.Venue;
import com.telrerix.eventsential.account.AccountManager;
import com.telrerix.eventsential.account.ApiResponse2;
import com.telrerix.eventsential.dao.SocialParticipationDao;
import com.telrerix.eventsential.dialogs.LoadingDialogFragment;
import com.telrerix.eventsential.util.CommonTools;

public class ReportContentActivity extends InnerActivity {

    /**
     * Kinds of content that can be reported; the intent's "ContentType" extra maps "TimelinePost"
     * and "TimelineComment" onto these two values.
     */
    enum ContentType {
        TIMELINE_POST,
        TIMELINE_COMMENT
    }

    /**
     * Stays null when the type extra is missing or unrecognized, and in that case onCreate
     * finishes before anything reads it.
     */
    private ContentType contentType = null;
    private String itemId;
    private String contentTypeName;
    private String userId;
    private String authorName;

    RadioGroup reasonGroup;
    RadioButton reasonSpamButton;
    RadioButton reasonInappropriateButton;
    RadioButton reasonOtherButton;
    CheckBox muteUserCheckBox;

    private TextView titleView;
    private TextView instructionsView;
    private TextView notApprovedView;
    private AppCompatButton submitButton;
    private AppCompatButton cancelButton;

    /**
     * Starts as the raw resource text. onCreate fills in its [type] placeholder, and also its
     * [name] placeholder when a user id is present.
     */
    private String notApprovedMessage;

    /**
     * Participation record for the selected event. It is null when none is found or the lookup
     * throws, and both onCreate and submitReport treat null as not approved.
     */
    private Notification2 socialParticipation;

    /**
     * The last send task started, kept so that a second submit while it is running does not start
     * a duplicate request.
     */
    private ReportSendTask sendTask = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flag_content);

        // When the base class failed to load the event, the activity closes without reading extras
        // or wiring views.
        if(eventLoadFailed) { //eventLoadFailed is inherited from the super class.
            finish();
        } else {
            itemId = getIntent().getStringExtra("id");
            contentTypeName = getIntent().getStringExtra("ContentType");
            userId = getIntent().getStringExtra("UserID");
            authorName = getIntent().getStringExtra("Name");

            if(TextUtils.isEmpty(itemId))
                Log.e("ReportContentAct", "Item ID is empty");

            if(TextUtils.isEmpty(contentTypeName)) {
                Log.e("ReportContentAct", "Content type is null or empty");
                contentType = null;
            } else {
                if(contentTypeName.equals("TimelinePost")) {
                    contentType = ContentType.TIMELINE_POST;
                } else if(contentTypeName.equals("TimelineComment")) {
                    contentType = ContentType.TIMELINE_COMMENT;
                } else {
                    Log.e("ReportContentAct", "Unrecognized content type: " + contentTypeName);
                    contentType = null;
                    // Clearing the name as well lets the single check below reject empty and
                    // unrecognized types alike.
                    contentTypeName = null;
                }
            }

            // After this check contentType is non-null, which the switch further down relies on,
            // since switching on a null enum throws.
            if(TextUtils.isEmpty(itemId) || TextUtils.isEmpty(contentTypeName)) {
                Log.e("ReportContentAct", "Item information is invalid, can't proceed");
                Toast.makeText(this, R.string.ErrorUnableToLoadItem, Toast.LENGTH_SHORT).show();
                finish();
                return;
            }

            if(TextUtils.isEmpty(authorName)) {
                // Falls back to a generic label so the [name] placeholder is never replaced by an
                // empty or null author.
                authorName = getString(R.string.ReportContentAuthorNameGeneric);
            }

            titleView = (TextView) findViewById(R.id.title);
            instructionsView = (TextView) findViewById(R.id.instructions);
            reasonGroup = (RadioGroup) findViewById(R.id.reasonGroup);
            reasonSpamButton = (RadioButton) findViewById(R.id.reasonSpam);
            reasonInappropriateButton = (RadioButton) findViewById(R.id.reasonInappropriate);
            reasonOtherButton = (RadioButton) findViewById(R.id.reasonOther);
            notApprovedView = (TextView) findViewById(R.id.notApprovedMessage);
            muteUserCheckBox = (CheckBox) findViewById(R.id.muteUser);
            submitButton = (AppCompatButton) findViewById(R.id.submit);
            cancelButton = (AppCompatButton) findViewById(R.id.cancel);
            notApprovedMessage = getString(R.string.ReportContentNotApproved);

            int toolbarColor = ContextCompat.getColor(this, R.color.ESBlue);
            // Uses the event's branding color when one is set, otherwise the default blue; the
            // same color also tints the submit button below.
            if(getSessionId().getSelectedEvent() != null && getSessionId().getSelectedEvent().getBrandingColor() != null)
                toolbarColor = getSessionId().getSelectedEvent().getBrandingColor();
            ActionBar actionBar = setupToolbar((Toolbar) findViewById(R.id.toolbar),
                    toolbarColor, true);

            try {
                // unique() throws when more than one row matches the event id. Any exception here,
                // including one from a missing selected event, leaves the record null.
                socialParticipation = getSessionId().getDaoSession().getSocialParticipationDao().queryBuilder()
                        .where(SocialParticipationDao.Properties.EventId.eq(getSessionId().getSelectedEvent().getId()))
                        .unique();
            } catch (Exception e) {
                Log.e("ReportContentAct", "Social participation record was not unique!");
                socialParticipation = null;
            }

            String tempString;
            // Each branch fills the same three texts from templates. String.replace swaps every
            // "[type]" occurrence, so a template that mentions the type twice gets the comment,
            // post or generic label in both places.
            switch (contentType) {
                case TIMELINE_COMMENT:
                    tempString = getString(R.string.ReportContentTitle).replace("[type]", getString(R.string.ReportContentTypeComment));
                    titleView.setText(tempString);
                    actionBar.setTitle(tempString);
                    instructionsView.setText(getString(R.string.ReportContentInstructions).replace("[type]", getString(R.string.ReportContentTypeComment)));
                    notApprovedMessage = getString(R.string.ReportContentNotApproved).replace("[type]", getString(R.string.ReportContentTypeComment));
                    break;
                case TIMELINE_POST:
                    tempString = getString(R.string.ReportContentTitle).replace("[type]", getString(R.string.ReportContentTypePost));
                    titleView.setText(tempString);
                    actionBar.setTitle(tempString);
                    instructionsView.setText(getString(R.string.ReportContentInstructions).replace("[type]", getString(R.string.ReportContentTypePost)));
                    notApprovedMessage = getString(R.string.ReportContentNotApproved).replace("[type]", getString(R.string.ReportContentTypePost));
                    break;
                default:
                    tempString = getString(R.string.ReportContentTitle).replace("[type]", getString(R.string.ReportContentTypeGeneric));
                    titleView.setText(tempString);
                    actionBar.setTitle(tempString);
                    instructionsView.setText(getString(R.string.ReportContentInstructions).replace("[type]", getString(R.string.ReportContentTypeGeneric)));
                    notApprovedMessage = getString(R.string.ReportContentNotApproved).replace("[type]", getString(R.string.ReportContentTypeGeneric));
                    break;
            }

            // Without an author id there is nobody to mute, so the checkbox is hidden and the
            // not-approved view keeps its layout text with no name filled in.
            if(TextUtils.isEmpty(userId)) {
                muteUserCheckBox.setVisibility(View.GONE);
            } else {
                muteUserCheckBox.setVisibility(View.VISIBLE);
                muteUserCheckBox.setText(getString(R.string.ReportContentMuteUser).replace("[name]", authorName));
                notApprovedMessage = notApprovedMessage.replace("[name]", authorName); //Now that we have the author's name, we can filter it into the not approved message, too.
                notApprovedView.setText(notApprovedMessage);
            }

            // Reporting is offered only when the participation record exists and its approval
            // is true; otherwise the submit button only mutes.
            if(socialParticipation != null && socialParticipation.getIsApproved() != null && socialParticipation.getIsApproved()) {
                instructionsView.setVisibility(View.VISIBLE);
                reasonGroup.setVisibility(View.VISIBLE);
                notApprovedView.setVisibility(View.GONE);
                submitButton.setText(R.string.ReportContentSubmit);
            } else {
                instructionsView.setVisibility(View.GONE);
                reasonGroup.setVisibility(View.GONE);
                notApprovedView.setVisibility(View.VISIBLE);
                submitButton.setText(R.string.ReportContentMuteButton);
            }

            submitButton.setOnClickListener(new ReportContentSubmitListener(this));
            submitButton.setSupportBackgroundTintList(CommonTools.buildColorStateList(toolbarColor));
            cancelButton.setOnClickListener(new ReportContentCancelListener(this));
        }
    }

    /**
     * Mutes the author first whenever asked, whatever the approval state. With an approved
     * participation record, it starts a report send for the given reason unless one is already
     * running; a finished task is replaced because an AsyncTask instance can execute only once.
     * Without approval, a mute request shows a confirmation and closes the screen, while a submit
     * without mute does nothing.
     */
    final void submitReport(String reason, boolean mute) {
        if(mute)
            AccountManager.getInstance().setUserMuted(this.userId, this.authorName, true);

        if(socialParticipation != null && socialParticipation.getIsApproved() != null && socialParticipation.getIsApproved()) {
            if(sendTask == null || sendTask.getStatus() != AsyncTask.Status.RUNNING) {
                sendTask = new ReportSendTask(this, itemId, contentType, reason);
                // THREAD_POOL_EXECUTOR lets the send run in parallel rather than queue behind
                // other AsyncTasks on the default serial executor.
                sendTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            }
        } else if(mute && (socialParticipation == null || socialParticipation.getIsApproved() == null || !socialParticipation.getIsApproved())) {
            Toast.makeText(this, R.string.ReportContentMuteSuccessful, Toast.LENGTH_SHORT).show();
            finish();
        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean handled = false;
        int id = menuItem.getItemId();
        // The toolbar's up arrow just closes the report screen.
        if (id == android.R.id.home) {
            finish();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(menuItem);
        }
        return handled;
    }


    /**
     * Raw AsyncTask whose Object-typed doInBackground and onPostExecute forward to the typed
     * sendReport and onReportSent. It uses the outer activity's session, strings and fragment
     * manager in both phases.
     */
    private class ReportSendTask extends AsyncTask {
        private Context context;
        private String itemId;
        private ReportContentActivity.ContentType contentType;
        private String reason;

        public ReportSendTask(Context context, String itemId, ReportContentActivity.ContentType contentType, String reason) {
            this.context = context;
            this.itemId = itemId;
            this.contentType = contentType;
            this.reason = reason;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The dialog is shown under a fixed tag so that onReportSent can find and dismiss it
            // without holding a reference.
            LoadingDialogFragment loadingDialog = LoadingDialogFragment.newInstance(getString(R.string.DialogMessageSendingReport));
            loadingDialog.show(getSupportFragmentManager(), "LoadingDialogFragment");
        }

        /**
         * Runs on the worker thread. With no network it returns a failure carrying -999 without
         * calling the server, which onReportSent shows as the no-connection error. Otherwise the
         * report goes to the AccountManager call that matches the content type.
         */
        protected ApiResponse2 sendReport(Void ... params) {
            ApiResponse2 response = null;
            if(!getSessionId().isNetworkAvailable()) {
                response = new ApiResponse2(false, -999);
            } else {
                switch (contentType) {
                    case TIMELINE_POST:
                        response = AccountManager.getInstance().reportTimelinePost(context, itemId, reason);
                        break;
                    case TIMELINE_COMMENT:
                        response = AccountManager.getInstance().reportTimelineComment(context, itemId, reason);
                        break;
                    default:
                        response = new ApiResponse2(false);
                        break;
                }
            }
            return response;
        }
        protected void onReportSent(ApiResponse2 response) {
            super.onPostExecute(response);
            // Runs on the UI thread. dismissAllowingStateLoss avoids the exception a plain dismiss
            // throws once the activity has saved its state.
            LoadingDialogFragment loadingDialog = (LoadingDialogFragment) getSupportFragmentManager().findFragmentByTag("LoadingDialogFragment");
            if (loadingDialog != null) {
                loadingDialog.dismissAllowingStateLoss();
            }

            // On success the local post or comment row, if it exists, is flagged as reported by
            // this user and saved, and then the activity finishes. On failure the screen stays
            // open so the user can submit again.
            if(response != null && response.success) {
                Toast.makeText(context, R.string.ReportContentSuccessful, Toast.LENGTH_SHORT).show();
                switch (contentType) {
                    case TIMELINE_POST:
                        Event timelinePost = getSessionId().getDaoSession().getTimelinePostDao().load(itemId);
                        if (timelinePost != null) {
                            timelinePost.setHasBeenReportedByUser(true);
                            getSessionId().getDaoSession().getTimelinePostDao().update(timelinePost);
                        }
                        break;
                    case TIMELINE_COMMENT:
                        Venue timelineComment = getSessionId().getDaoSession().getTimelineCommentDao().load(itemId);
                        if (timelineComment != null) {
                            timelineComment.setHasBeenReportedByUser(true);
                            getSessionId().getDaoSession().getTimelineCommentDao().update(timelineComment);
                        }
                        break;
                }
                finish();
            } else if(response != null) {
                String message;
                // Maps known negative status codes to specific messages; for example, -999 from
                // the offline path in sendReport becomes the no-connection text. Any other code
                // falls back to service unavailable.
                switch (response.statusCode) {
                    case -999:
                        message = getString(R.string.ErrorNoConnection);
                        break;
                    case -998:
                        message = getString(R.string.ErrorInvalidSession);
                        break;
                    case -996:
                        message = getString(R.string.ErrorPermissionDeniedInternet);
                        break;
                    default:
                        message = getString(R.string.ErrorServiceUnavailable);
                        break;
                }
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            } else {
                // A null response gets the same service-unavailable message as an unknown status
                // code.
                Toast.makeText(context, R.string.ErrorServiceUnavailable, Toast.LENGTH_SHORT).show();
            }
        }


        @Override
        protected Object doInBackground(Object[] params) {
            // The cast holds because submitReport executes with an empty Void array, so params is
            // a Void[] at runtime.
            return sendReport((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            // result is whatever sendReport returned, so the cast to ApiResponse2 always holds.
            onReportSent((ApiResponse2) result);
        }
    }
}
