/*
 * Collects an email address for an event, asks the server to attach it to the signed-in account,
 * then waits for the user to verify it before opening the event's detail screen. onCreate loads
 * the event named by the "EventID" extra and tints the views with its branding color. When an
 * "EmailAddress" extra is supplied, onCreate prefills it and submits it at once.
 * enableBeaconScanning validates the input, then either goes straight to the event (address
 * already verified) or runs AddEmailTask. reprocessKnownRegions runs ConfirmEmailTask, which
 * refreshes the profile and checks verification. The isAddingEmail flag, read by AddEmailTask,
 * turns later runs of that task from a first submission into a resend once an add succeeds.
 */
package com.telrerix.eventsential.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telrerix.eventsential.Event3;
import com.telrerix.eventsential.R;
import com.telrerix.eventsential.UserProfile;
import com.telrerix.eventsential.account.AccountManager;
import com.telrerix.eventsential.account.ApiResponse2;
import com.telrerix.eventsential.account.NetworkDelegate2;
import com.telrerix.eventsential.model.AuthToken;
import com.telrerix.eventsential.dao.EventDao;
import com.telrerix.eventsential.util.CommonTools;

public class EventAuthAddEmailActivity extends BaseActivity {
	
	RelativeLayout inputForm;
	private RelativeLayout verifyForm;
	private EditText emailInput;
	private TextView verifyHeader;
	private TextView instructionsHeader;
	private TextView instructionsText;
	AppCompatButton addEmailButton;
	private AppCompatButton verifyButton;
	private AppCompatButton resendButton;
	private ProgressBar addEmailSpinner;
	private ProgressBar verifySpinner;
	private ProgressBar resendSpinner;
	
	/**
	 * Defaults to 0 when the intent carries no "EventID" extra.
	 */
	private Long eventId = 0L;
	private Event3 event = null;
	/**
	 * Holds the address being submitted; enableBeaconScanning resets it to null whenever
	 * validation fails, and both tasks read it when they run.
	 */
	private String emailAddress = null;
	/**
	 * True until the first successful AddEmailTask. After that, every AddEmailTask run is treated
	 * as a resend, which changes the controls it toggles, the message shown on success and the
	 * default error text.
	 */
	private boolean isAddingEmail = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_eventauth_addemail);
		
		eventId = getIntent().getLongExtra("EventID", 0);
		emailAddress = getIntent().getStringExtra("EmailAddress");
		
		// Load event
		try {
			// Looked up by primary key; any failure, including no matching row, lands in the catch
			// and closes the screen before any view is touched, so later code can rely on event
			// being non-null.
			event = getSessionId().getDaoSession().getEventDao().queryBuilder().where(EventDao.Properties.Id.eq(eventId)).uniqueOrThrow();
		} catch ( Exception ex ) {
			Log.e("EvAuthAddEmailAct", "Unable to load event");
			Toast.makeText(this, R.string.ErrorUnableToLoadEvent, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		
		// Falls back to the app blue when the event has no branding color; the chosen color then
		// tints the toolbar, spinners and buttons.
		int accentColor = ContextCompat.getColor(this, R.color.ESBlue);
		if ( event.getBrandingColor() != null ) {
			accentColor = event.getBrandingColor();
		}
		
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        ActionBar actionBar = setupToolbar(toolbar, accentColor, true);
        if ( actionBar != null ) {
        	actionBar.setTitle(R.string.EventDownloadEmailPromptTitle);
        }
		
		inputForm = (RelativeLayout) findViewById(R.id.inputForm);
        verifyForm = (RelativeLayout)  findViewById(R.id.verifyForm);
        emailInput = (EditText) findViewById(R.id.emailInput);
        addEmailButton = (AppCompatButton) findViewById(R.id.addEmailButton);
        addEmailSpinner = (ProgressBar) findViewById(R.id.addEmailSpinner);
        verifyHeader = (TextView) findViewById(R.id.verifyHeader);
        verifyButton = (AppCompatButton) findViewById(R.id.verifyButton);
        resendButton = (AppCompatButton) findViewById(R.id.resendButton);
        verifySpinner = (ProgressBar) findViewById(R.id.verifySpinner);
        resendSpinner = (ProgressBar) findViewById(R.id.resendSpinner);
        instructionsHeader = (TextView) findViewById(R.id.instructionsHeader);
        instructionsText = (TextView) findViewById(R.id.instructionsText);
		
		// Tint controls
		addEmailSpinner.getIndeterminateDrawable().setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);
		verifySpinner.getIndeterminateDrawable().setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);
		// The literal string "null" is handled the same as a missing value, hiding both
		// instruction views.
		if ( event.getAuthInstructions() == null || event.getAuthInstructions().equals("null") ) {
			instructionsText.setVisibility(View.GONE);
			instructionsHeader.setVisibility(View.GONE);
		} else {
			instructionsText.setText(event.getAuthInstructions());
			instructionsText.setVisibility(View.VISIBLE);
			instructionsHeader.setVisibility(View.VISIBLE);
		}
		addEmailButton.setSupportBackgroundTintList(CommonTools.buildColorStateList(accentColor));
		addEmailButton.setOnClickListener(new AddEmailCancelClickListener(this));
		verifyButton.setSupportBackgroundTintList(CommonTools.buildColorStateList(accentColor));
		verifyButton.setOnClickListener(new AddEmailSubmitClickListener(this));
		resendButton.setTextColor(accentColor);
        resendButton.setOnClickListener(new AddEmailRetryClickListener(this));
		
		// Add editor action
        emailInput.setOnEditorActionListener(new AddEmailEditorActionListener(this));
	
		// Initialize
		if ( !TextUtils.isEmpty(emailAddress) ) {
			emailInput.setText(emailAddress);
			enableBeaconScanning();
		}
		
	}
	
	/**
	 * Validates the typed address, then opens the event directly or starts AddEmailTask. The check
	 * only needs non-empty text containing "@" and "." anywhere: "name@host" fails for lacking a
	 * dot, while "a@b." passes.
	 */
	final void enableBeaconScanning() {

		// Dismiss the keyboard
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Runs first so the keyboard closes even when validation fails and the method returns
		// early.
		imm.hideSoftInputFromWindow(emailInput.getWindowToken(), 0);
		
		// Validate email address to see if it meets basic rules
		emailAddress = emailInput.getText().toString();
		if ( TextUtils.isEmpty(emailAddress) || !emailAddress.contains("@") || !emailAddress.contains(".") ) {
			emailAddress = null;
			Toast.makeText(this, R.string.ErrorEnterYourEmail, Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Make sure the user has an account
		AccountManager am = AccountManager.getInstance();
		UserProfile profile = am.getProfile(this);
		// A missing profile, or one with an empty id, leaves no account to attach the address to;
		// emailAddress is cleared just as for invalid input.
		if ( profile == null || TextUtils.isEmpty(profile.getId()) ) {
			emailAddress = null;
			Toast.makeText(this, R.string.ErrorInvalidSession, Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Has the email address been verified?
		if ( am.hasEmailAddress(emailAddress) && am.isEmailVerified(emailAddress) ) {
			sendBeaconMessages();
			return;
		}
			        
        // Show the sent message and add the email address
    	String emailMsg = getString(R.string.EventAuthAddEmailSentText);
    	// Replaces the "[email]" placeholder in the string resource with the address. This happens
    	// before the task runs, so the verify form already names the address when it fades in.
    	emailMsg = emailMsg.replace("[email]", emailAddress);
        verifyHeader.setText(emailMsg);
        // Uses the thread pool executor so the task is not queued behind other AsyncTasks on the
        // default serial executor.
        new AddEmailTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	
	}

	/**
	 * Starts a verification check; ConfirmEmailTask hides the verify button while the check runs.
	 */
	final void reprocessKnownRegions() {
		new ConfirmEmailTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Submits emailAddress through changeEmail on a background thread and updates the UI on the
	 * main thread. It reads isAddingEmail both before and after the request, so the flag decides
	 * which controls it toggles.
	 */
	class AddEmailTask extends AsyncTask<Void, Void, ApiResponse2> {
		
		private Context context;
		final EventAuthAddEmailActivity outer = EventAuthAddEmailActivity.this;
		
		AddEmailTask(Context context) {
			this.context = context;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// A first submission disables the input so the address cannot change mid-request; a
			// resend only swaps the resend button for its spinner.
			if ( isAddingEmail) {
				addEmailSpinner.setVisibility(View.VISIBLE);
				addEmailButton.setVisibility(View.INVISIBLE);
				emailInput.setEnabled(false);
			} else {
				resendButton.setVisibility(View.INVISIBLE);
				resendSpinner.setVisibility(View.VISIBLE);
			}
			
		}
		
		/**
		 * Runs off the main thread. With no network it builds a failure with status -999, which
		 * the result handler maps to the no-connection message; a missing or empty access token
		 * gives a failure without that code.
		 */
		protected ApiResponse2 requestAddEmail(Void... params) {
			ApiResponse2 response = null;
			
			if ( !getSessionId().isNetworkAvailable() ) {
				response = new ApiResponse2(false, -999);
			} else {
				AuthToken token = AccountManager.getInstance().getAuthToken(this.context, false);
				if ( token == null || TextUtils.isEmpty(token.getAccessToken()) ) {
					Log.e("EvAuthAddEmailAct", "Failed to acquire auth token");
					response = new ApiResponse2(false);
				} else {
					NetworkDelegate2 nd = NetworkDelegate2.getInstance();
					response = nd.changeEmail(this.context, token.getAccessToken(), emailAddress);
				}
			}
			
			return response;
		}
		
		protected ApiResponse2 doInBackground(Void... params) {
			return this.requestAddEmail(params);
		}
		
		protected void onPostExecute(ApiResponse2 response) {
			this.handleAddEmailResult(response);
		}
		
		/**
		 * Restores the controls hidden in onPreExecute before anything else, so they reappear
		 * after both success and failure.
		 */
		protected void handleAddEmailResult(ApiResponse2 response) {
			
			super.onPostExecute(response);
			
			if ( isAddingEmail ) {
				addEmailSpinner.setVisibility(View.INVISIBLE);
				addEmailButton.setVisibility(View.VISIBLE);
			} else {
				resendSpinner.setVisibility(View.INVISIBLE);
				resendButton.setVisibility(View.VISIBLE);
			}
			
			if ( response.success ) {
				if ( isAddingEmail ) {
					
					// Add email address to profile
					AccountManager am = AccountManager.getInstance();
					// Recorded before the form switches, so the account already holds the address
					// that the later verification check looks up.
					am.addEmailAddress(emailAddress, false);
					
					// Transition to verification
					isAddingEmail = false;
					verifyForm.setVisibility(View.VISIBLE);
					// Alpha is set to 0 before the animation starts, so the form does not show at
					// full opacity for a frame after becoming visible.
					verifyForm.setAlpha(0f);
                    ObjectAnimator fadeIn = ObjectAnimator.ofFloat(verifyForm, View.ALPHA, 0f,  1f);
                    ObjectAnimator slideIn = ObjectAnimator.ofFloat(verifyForm, View.TRANSLATION_X, 100f, 0f);
                    ObjectAnimator fadeOut = ObjectAnimator.ofFloat(inputForm, View.ALPHA,  1f, 0f);
                    ObjectAnimator slideOut = ObjectAnimator.ofFloat(inputForm, View.TRANSLATION_X,  0f, -100f);
                    fadeOut.addListener(new ErrorViewFadeOutListener(this));
                    AnimatorSet animatorSet = new AnimatorSet();
                    // Both forms cross-fade and slide left by 100 px over 500 ms: verifyForm moves
                    // from +100 to 0 while inputForm moves from 0 to -100.
                    animatorSet.setDuration(500);
                    animatorSet.playTogether(fadeIn, slideIn, fadeOut, slideOut);
                    animatorSet.start();
                    
				} else {
					String toastMsg = getString(R.string.EventAuthAddEmailSentToast);
		        	toastMsg = toastMsg.replace("[email]", emailAddress);
					Toast.makeText(context, toastMsg, Toast.LENGTH_SHORT).show();
				}
			} else {
				if ( isAddingEmail ) {
					// Only a first submission disabled the input, so only that case re-enables it.
					emailInput.setEnabled(true);
				}
				 
				// Interpret failure
				Log.e("EvAuthAddEmailAct", "AddEmailTask failed: " + response.statusCode);
				String errorMsg;
				// -999 is the code requestAddEmail sets when offline, and -996 maps to the
				// internet-permission message. 401 and 409 are HTTP statuses; any other code gets
				// a message that depends on whether this run was an add or a resend.
				switch ( response.statusCode )
				{
					case -999:
						errorMsg = getString(R.string.ErrorNoConnection);
						break;
					case -996:
						errorMsg = getString(R.string.ErrorPermissionDeniedInternet);
						break;
					case 401:
						errorMsg = getString(R.string.ErrorInvalidSession);
						break;
					case 409:
						errorMsg = getString(R.string.ErrorEmailInUse);
						break;
					default:
						if (isAddingEmail) {
							errorMsg = getString(R.string.ErrorFailedToAdd);
						} else {
							errorMsg = getString(R.string.ErrorFailedToResendVerificationEmail);
						}
						break;
				}
				
				Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
				
			}
			
		}
	}

	/**
	 * Refreshes the account profile in the background, then checks whether emailAddress is now
	 * marked verified.
	 */
	private class ConfirmEmailTask extends AsyncTask<Void, Void, ApiResponse2> {
		
		private Context context;
		
		ConfirmEmailTask(Context context) {
			this.context = context;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			verifyButton.setVisibility(View.INVISIBLE);
			verifySpinner.setVisibility(View.VISIBLE);
			
		}
		
		protected ApiResponse2 requestConfirmation(Void... params) {
			ApiResponse2 response = null;
			if ( !getSessionId().isNetworkAvailable() ) {
				response = new ApiResponse2(false, -999);
			} else {
				// Pulling the profile first means the isEmailVerified check that follows reflects
				// the server's current state.
				response = AccountManager.getInstance().pullProfile(context);
			}

			return response;
		}
		
		protected ApiResponse2 doInBackground(Void... params) {
			return this.requestConfirmation(params);
		}
		
		protected void onPostExecute(ApiResponse2 response) {
			handleConfirmResult(response);
		}
				
		protected void handleConfirmResult(ApiResponse2 response) {
			
			super.onPostExecute(response);
			
			verifyButton.setVisibility(View.VISIBLE);
			verifySpinner.setVisibility(View.INVISIBLE);
			
			if ( response.success ) {
				AccountManager am = AccountManager.getInstance();
				// A successful pull with the address still unverified is not treated as an error:
				// only a toast appears, and the user stays on the verify form to try again.
				if ( am.isEmailVerified(emailAddress) ) {
					
					// Thank the user and open the event
					Toast.makeText(context, R.string.EventAuthAddEmailVerified, Toast.LENGTH_SHORT).show();
		    		sendBeaconMessages();
					
				} else {
					
					// Indicate that the email has still not been verified
					Toast.makeText(context, R.string.ErrorEmailNotConfirmed, Toast.LENGTH_SHORT).show();
					
				}
			} else {
				 
				// Interpret failure
				Log.e("EvAuthAddEmailAct", "ConfirmEmailTask failed: " + response.statusCode);
				String errorMsg;
				// Same mapping as AddEmailTask minus the 409 case; any other failure is reported
				// as not confirmed.
				switch ( response.statusCode )
				{
					case -999:
						errorMsg = getString(R.string.ErrorNoConnection);
						break;
					case -996:
						errorMsg = getString(R.string.ErrorPermissionDeniedInternet);
						break;
					case 401:
						errorMsg = getString(R.string.ErrorInvalidSession);
						break;
					default:
						errorMsg = getString(R.string.ErrorEmailNotConfirmed);
						break;
				}
				
				Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
				
			}
			
		}
	}
	
	/**
	 * Opens the detail screen for the same event id and finishes this activity, so going back from
	 * the detail screen does not return here.
	 */
	private void sendBeaconMessages() {
		Intent intent = new Intent(this, EventDetailActivity.class);
		intent.putExtra("EventID", eventId);
		this.startActivity(intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		// Back always goes to the event detail screen instead of the default back navigation.
		sendBeaconMessages();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch ( item.getItemId() ) {
		case android.R.id.home:
            // Home opens the event detail; the break then falls through to the super call, whose
            // result is returned.
            sendBeaconMessages();
            break;
		}
		return super.onOptionsItemSelected(item);
	}
}
