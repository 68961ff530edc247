/*
 * Lets the user change their password from a three-field form with the old password, the new
 * password and its confirmation. onCreate binds the views and hands the activity to a submit
 * listener. enableBeaconScanning checks the fields and reports whether the form may be sent; it
 * first calls reprocessKnownRegions to clear the previous round's flags, icons and error text.
 * startChangePassword runs ChangePasswordTask, which shows a loading dialog and calls
 * AccountManager.updatePassword on a pool thread. On success it finishes the activity; on failure
 * it re-enables the button and shows an error toast.
 */
package com.telrerix.eventsential.activity;

import android.animation.LayoutTransition;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telrerix.eventsential.R;
import com.telrerix.eventsential.account.AccountManager;
import com.telrerix.eventsential.account.ApiResponse2;
import com.telrerix.eventsential.dialogs.LoadingDialogFragment;
import com.telrerix.eventsential.util.AnimatedLayoutTransition;
import com.telrerix.eventsential.util.CommonTools;

public class ProfileChangePasswordActivity extends BaseActivity {
	
	/**
	 * Container of the form fields, whose layout transition animates child views as they are shown
	 * or hidden.
	 */
	private RelativeLayout formContainer;
	    /**
	     * The two password fields and the submit button are package-private, so other classes in
	     * this package can reach them directly.
	     */
	    EditText oldPassInput;
	    EditText newPassInput;
	private EditText newPassConfirmInput;
	private TextView oldPassNote;
	private TextView newPassNote;
	private TextView newPassConfirmNote;
	AppCompatButton submitButton;
	private TextInputLayout oldPassLayout;
	private TextInputLayout newPassLayout;
	private TextInputLayout newPassConfirmLayout;
		  
  /**
   * Error messages for each field; they are null between rounds and loaded from resources in
   * enableBeaconScanning just before use.
   */
  private String oldPassError=null;
  private String newPassError=null;
  private String newPassConfirmError=null;
  
  /**
   * Per-round validation state: hasErrors is true when any field failed, and each Failed flag
   * marks its own field; reprocessKnownRegions sets all four to false before every check.
   */
  private boolean hasErrors = false;
  private boolean oldPassFailed = false;
  private boolean newPassFailed = false;
  private boolean newPassConfirmFailed = false;
  
  /**
   * The running or last-run task, kept so startChangePassword can see whether a request is still
   * in flight.
   */
  private ChangePasswordTask changePasswordTask;

  @Override
  public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_profile_change_password);

      Toolbar toolbar = findViewById(R.id.toolbar);
      setupToolbar(toolbar, ContextCompat.getColor(this, R.color.ESOrange), true);

      this.formContainer = findViewById(R.id.formFieldContainer);
      this.oldPassInput = findViewById(R.id.oldPassInput);
      this.newPassInput = findViewById(R.id.newPassInput);
      this.newPassConfirmInput = findViewById(R.id.newPassConfirmInput);
      this.oldPassNote = findViewById(R.id.oldPassNote);
      this.newPassNote = findViewById(R.id.newPassNote);
      this.newPassConfirmNote = findViewById(R.id.newPassConfirmNote);
      this.submitButton = findViewById(R.id.submitButton);
      this.oldPassLayout = findViewById(R.id.oldPassLayout);
      this.newPassLayout = findViewById(R.id.newPassLayout);
      this.newPassConfirmLayout = findViewById(R.id.newPassConfirmLayout);

      oldPassInput.setCompoundDrawablesWithIntrinsicBounds(R.drawable.input_lock, 0, 0, 0);
      newPassInput.setCompoundDrawablesWithIntrinsicBounds(R.drawable.input_lock, 0, 0, 0);
      newPassConfirmInput.setCompoundDrawablesWithIntrinsicBounds(R.drawable.input_lock, 0, 0, 0);

      LayoutTransition transition = new AnimatedLayoutTransition(this);
      // Views that become visible in the container start their appear animation 500 ms after the
      // layout change.
      transition.setStartDelay(LayoutTransition.APPEARING, 500); 
      formContainer.setLayoutTransition(transition);
      
      ColorStateList btnColorStateList = CommonTools.buildColorStateList(ContextCompat.getColor(this, R.color.ESBlue));
      submitButton.setSupportBackgroundTintList(btnColorStateList);
      submitButton.setOnClickListener(new ChangePasswordSubmitListener(this));
  }

  /**
   * Validates the three fields and updates their icons, error text and notes; it returns true only
   * when all three are non-empty and the new password equals its confirmation. Example: old "a",
   * new "x" and confirm "y" fail only the match check, which flags both new fields, so the old
   * field keeps the success icon and the method returns false.
   */
  final boolean enableBeaconScanning() {
      boolean validPassword = true;

      // Must run first: the flags are fields, so without this reset a failure from an earlier
      // attempt would stick even after the input is corrected.
      reprocessKnownRegions();

      String oldPassword = oldPassInput.getText().toString();
      String newPassword = newPassInput.getText().toString();
      String newPasswordConfirm = newPassConfirmInput.getText().toString();

      if (TextUtils.isEmpty(oldPassword)) {
          oldPassFailed = true;
          hasErrors = true;
      }

      if (TextUtils.isEmpty(newPassword)) {
          newPassFailed = true;
          hasErrors = true;
      }

      if (TextUtils.isEmpty(newPasswordConfirm)) {
          newPassConfirmFailed = true;
          hasErrors = true;
      }

      // The match check runs only when both fields are filled, so an empty field is reported once
      // as empty, and the other field is not also flagged for a mismatch.
      if (!TextUtils.isEmpty(newPasswordConfirm) && !TextUtils.isEmpty(newPassword)) {
          if (!newPassword.equals(newPasswordConfirm)) {
              newPassFailed = true;
              newPassConfirmFailed = true;
              hasErrors = true;
          }
      }

      // The error strings are fetched on every call because the reset above nulls them.
      oldPassError = getString(R.string.ChangePassOldPassErrorLabel);
      newPassError = getString(R.string.SignupPasswordErrorNoteLabel);
      newPassConfirmError = getString(R.string.ChangePassConfirmErrorLabel);
      
      // Hides all three notes whatever the outcome, undoing the reset that made them visible.
      this.oldPassNote.setVisibility(View.GONE);
      this.newPassNote.setVisibility(View.GONE);
      this.newPassConfirmNote.setVisibility(View.GONE);

      if (hasErrors) {
          //we have an error for at least one of the fields, so we want the success icon on everything first, 
          //then remove successful icons and toss EDITTEXT error on the failures
          Log.d("ProfileAcctPassActivity", "Has errors");
          oldPassInput.setCompoundDrawablesWithIntrinsicBounds(R.drawable.input_lock, 0, R.drawable.ic_validation_success, 0);
          newPassInput.setCompoundDrawablesWithIntrinsicBounds(R.drawable.input_lock, 0, R.drawable.ic_validation_success, 0);
          newPassConfirmInput.setCompoundDrawablesWithIntrinsicBounds(R.drawable.input_lock, 0, R.drawable.ic_validation_success, 0);
          
          //Is there an error with the old password?
          if (this.oldPassFailed) {
              Log.d("ProfileAcctPassActivity", "oldPassError");
              //Remove successful icon on failed EDITTEXT
              oldPassInput.setCompoundDrawablesWithIntrinsicBounds(R.drawable.input_lock, 0, R.drawable.ic_validation_failure, 0);
              //add the error text, hide the instructions
              this.oldPassLayout.setError(oldPassError);
              this.oldPassNote.setVisibility(View.GONE);
          }
          else {
              this.oldPassLayout.setError(null);
          }

          // When both new fields failed (a mismatch or both empty), both get errors here;
          // otherwise both are cleared, and the two blocks below set each one separately. Example:
          // new empty and confirm "y" clears both here, then the new field gets its error and the
          // confirmation stays clear.
          if (this.newPassFailed && this.newPassConfirmFailed) {
              Log.d("ProfileAcctPassActivity", "newPassError + newPassConfirmError");
              //remove successful icon and remove from failed EDITTEXTs
              newPassInput.setCompoundDrawablesWithIntrinsicBounds(R.drawable.input_lock, 0, R.drawable.ic_validation_failure, 0);
              newPassConfirmInput.setCompoundDrawablesWithIntrinsicBounds(R.drawable.input_lock, 0, R.drawable.ic_validation_failure, 0);
              //add the error text, hide the instructions
              this.newPassLayout.setError(newPassError);
              this.newPassConfirmLayout.setError(newPassConfirmError);
              this.newPassNote.setVisibility(View.GONE);
              this.newPassConfirmNote.setVisibility(View.GONE);
          }
          else {
              this.newPassLayout.setError(null);
              this.newPassConfirmLayout.setError(null);
          }
          
          if (this.newPassFailed) {
              Log.d("ProfileAcctPassActivity", "newPassError");
              //remove successful icon and remove from failed EDITTEXT
              newPassInput.setCompoundDrawablesWithIntrinsicBounds(R.drawable.input_lock, 0, R.drawable.ic_validation_failure, 0);
              //add the error text, hide the instructions
              this.newPassLayout.setError(newPassError);
              this.newPassNote.setVisibility(View.GONE);
          }
          else {
              this.newPassLayout.setError(null);
          }
          
          if (this.newPassConfirmFailed) {
              Log.d("ProfileAcctPassActivity", "newPassConfirmError");
              //remove successful icon and remove from failed EDITTEXT
              newPassConfirmInput.setCompoundDrawablesWithIntrinsicBounds(R.drawable.input_lock, 0, R.drawable.ic_validation_failure, 0);
              //add the error text, hide the instructions
              this.newPassConfirmLayout.setError(newPassConfirmError);
              this.newPassConfirmNote.setVisibility(View.GONE);
          }
          else {
              this.newPassConfirmLayout.setError(null);
          }

          // Any failure makes the result false; with no errors the fields keep the icons set by
          // the reset and true is returned.
          validPassword = false;
      }

      return validPassword;
  }

  /**
   * Clears the previous validation round: flags back to false, right-hand icons removed, layout
   * errors and cached messages nulled, and the instruction notes shown again.
   */
  private void reprocessKnownRegions() {
      hasErrors = false;
      oldPassFailed = false;
      newPassFailed = false;
      newPassConfirmFailed = false;
      oldPassInput.setCompoundDrawablesWithIntrinsicBounds(R.drawable.input_mail, 0, 0, 0);
      newPassInput.setCompoundDrawablesWithIntrinsicBounds(R.drawable.input_lock, 0, 0, 0);
      newPassConfirmInput.setCompoundDrawablesWithIntrinsicBounds(R.drawable.input_person, 0, 0, 0);
      oldPassLayout.setError(null);
      newPassLayout.setError(null);
      newPassConfirmLayout.setError(null);
      oldPassError = null;
      newPassError = null;
      newPassConfirmError = null;
      oldPassNote.setVisibility(View.VISIBLE);
      newPassNote.setVisibility(View.VISIBLE);
      newPassConfirmNote.setVisibility(View.VISIBLE);
  }

  final void startChangePassword(String oldPassword, String newPassword) {
    //Only start a new task if none is currently running.
    if((changePasswordTask == null || changePasswordTask.getStatus() != AsyncTask.Status.RUNNING)) {
        // An AsyncTask instance can run only once, so each attempt gets a new one that replaces a
        // pending or finished task.
        changePasswordTask = new ChangePasswordTask(this, oldPassword, newPassword);
        // The thread pool executor runs this task in parallel with other AsyncTasks instead of
        // queueing it on the default serial executor.
        changePasswordTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
  }

  /**
   * Raw AsyncTask, so parameters and the result travel as Object and onPostExecute casts the
   * result back to ApiResponse2; as an inner class it uses the activity's fields and methods
   * directly.
   */
  private class ChangePasswordTask extends AsyncTask {

    private Context context;
    private String oldPassword;
    private String newPassword;

    public ChangePasswordTask(
        Context context,
        String oldPassword,
        String newPassword) {
      this.context = context;
      this.oldPassword = oldPassword;
      this.newPassword = newPassword;
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
    	LoadingDialogFragment dialog = LoadingDialogFragment.newInstance(getString(R.string.DialogMessageChangingPassword));
    	// This tag must match the one looked up in onPostExecute, or the dialog would never be
    	// dismissed.
    	dialog.show(getSupportFragmentManager(), "LoadingDialogFragment");
    }

    @Override
    protected ApiResponse2 doInBackground(Object[] params) {
      ApiResponse2 response;

      if (getSessionId().isNetworkAvailable()) {
        response = AccountManager.getInstance().updatePassword(context, oldPassword, newPassword);
      } else {
        Log.e("ProfileAcctPassActivity", "ChangePasswordTask failed: offline");
        response = new ApiResponse2(false, -999);
      }

      return response;
    }

    @Override
    protected void onPostExecute(Object result) {
      super.onPostExecute(result);

      LoadingDialogFragment loadingDialog = (LoadingDialogFragment) getSupportFragmentManager().findFragmentByTag("LoadingDialogFragment");
      // dismissAllowingStateLoss avoids an exception if the activity's state was already saved
      // when the request ended; a null lookup means no dialog is showing.
      if (loadingDialog != null) {
        loadingDialog.dismissAllowingStateLoss();
      }

      ApiResponse2 response = (ApiResponse2) result;

        if(response != null && response.success) {
            // The application context lets the toast outlive the activity closed on the next line.
            Toast.makeText(getApplicationContext(), R.string.PasswordChangeSuccessful, Toast.LENGTH_SHORT).show();
            finish();
        } else {

            // Failure makes the submit button usable again so another attempt can be made.
            submitButton.setEnabled(true);
            //Display error message.

            String errorMessage;
            if (response != null) {
                // A status of -999 or a null response gives the no-connection message, -996 has
                // its own message, and any other code gets the generic change-failed message.
                switch (response.statusCode) {
                    case -999: {
                        errorMessage = getString(R.string.ErrorNoConnection);
                        break;
                    }
                    case -996:{
                        errorMessage = getString(R.string.ErrorPermissionDeniedInternet);
                        break;
                    }
                    default: {
                        errorMessage = getString(R.string.ErrorChangePasswordFailed);
                        break;
                    }
                }
            }
            else {
                errorMessage = getString(R.string.ErrorNoConnection);
            }
            
            Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
        }
    }

  }
  
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean eventHandled = false;
		
		switch(item.getItemId()) {
	        case android.R.id.home: {
	        	eventHandled = true;
	        	finish();
	        	break;
	        }
            default: {
            	eventHandled = super.onOptionsItemSelected(item);
            	break;
            }
		}
		
		return eventHandled;
	}

}
