/*
 * Drives one screen that signs in, creates an account, requests a password reset or confirms the
 * signed-in user again, and it switches between these by showing and hiding parts of a single
 * form. onCreate reads the intent extras, wires the buttons to listener objects and picks the
 * starting mode through setMode. validateForm begins with clearErrors, checks only the fields the
 * current mode uses and marks each failure on its layout. login, signup and resetPassword copy the
 * form text into AsyncTask subclasses, which call the account services off the main thread and
 * report back in onPostExecute, either with a toast or by closing the screen. The mode field and
 * the validation flags are shared state that these steps read in turn.
 */
package com.telrerix.eventsential.activity;

import android.animation.LayoutTransition;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.telrerix.eventsential.Event3;
import com.telrerix.eventsential.R;
import com.telrerix.eventsential.UserProfile;
import com.telrerix.eventsential.account.AccountManager;
import com.telrerix.eventsential.account.ApiResponse2;
import com.telrerix.eventsential.account.NetworkDelegate2;
import com.telrerix.eventsential.account.UserDataManager;
import com.telrerix.eventsential.dialogs.ConfirmDialogFragment;
import com.telrerix.eventsential.dialogs.LoadingDialogFragment;
import com.telrerix.eventsential.model.Details;
import com.telrerix.eventsential.util.AnimatedLayoutTransition;
import com.telrerix.eventsential.util.CommonTools;
import com.telrerix.eventsential.util.PreferenceStore;

public class AccountSignupActivity extends BaseActivity {

    /**
     * The four states of the form. RELOGIN is entered only when the IsReloginPrompt extra is true;
     * the other three come from the AccountAction extra at start or from a later call to setMode.
     */
    enum AccountMode {
        LOGIN,
        SIGNUP,
        RESET,
        RELOGIN
    }

    private ImageView logoView;
    private TextView riderText;
    RelativeLayout formContainer;
    private TextInputEditText emailInput;
    private TextInputEditText passwordInput;
    private TextInputEditText firstNameInput;
    private TextInputEditText lastNameInput;
    private TextInputLayout emailLayout;
    private TextInputLayout passwordLayout;
    private TextInputLayout firstNameLayout;
    private TextInputLayout lastNameLayout;
    private TextView emailNote;
    private TextView passwordNote;
    private TextView nameNote;
    private AppCompatButton switchToSignupModeButton;
    private AppCompatButton switchToLoginModeButton;
    private AppCompatButton forgotPasswordButton;
    private ImageButton closeButton;
    /**
     * Messages picked per mode inside validateForm and shown on the TextInputLayouts; clearErrors
     * sets all three back to null before each check.
     */
    private String emailError = null;
    private String passwordError = null;
    private String nameError = null;
    /**
     * Filled only for a relogin prompt, from the stored profile. LoginTask compares the account
     * email against reloginEmail and puts reloginName into the mismatch message.
     */
    private String reloginEmail = null;
    private String reloginName = null;
    /**
     * Tenant from the TenantID extra, 0 when the extra is absent; LoginTask refreshes tenant
     * events only when the value is greater than 0.
     */
    private long tenantId = 0;

    /**
     * Per-check results. clearErrors sets all five to false, validateForm sets the ones that fail,
     * and validationFailed is true when any field failed.
     */
    private boolean validationFailed = false;
    private boolean emailInvalid = false;
    private boolean passwordMissing = false;
    private boolean firstNameMissing = false;
    private boolean lastNameMissing = false;

    /**
     * True when the screen is opened for the one-time account migration. The stored sync email
     * then prefills the email field, and the stored auth token is sent with login or signup.
     */
    private boolean isOneTimeUpgrade = false;
    boolean isReloginPrompt = false;
    AppCompatButton submitButton;
    private AppCompatButton logoutButton;
    /**
     * Holds the last logout task started, so startLogoutTask can skip launching a second one while
     * this one is running.
     */
    private LogoutTask logoutTask;

    /**
     * Current form state. validateForm and handleBack branch on it, so it must be changed through
     * setMode, or the visible fields and the checks fall out of step.
     */
    AccountMode mode = AccountMode.LOGIN;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_accountsignup);

        applyStatusBarColor(Color.BLACK);

        // Both flags default to false and the tenant id defaults to 0 when the caller leaves the
        // extra out.
        isOneTimeUpgrade = getIntent().getBooleanExtra("IsOneTimeUpgrade", false);
        isReloginPrompt = getIntent().getBooleanExtra("IsReloginPrompt", false);
        tenantId = getIntent().getLongExtra("TenantID", 0);

        formContainer = findViewById(R.id.formFieldContainer);
        logoView = findViewById(R.id.esLogo);
        closeButton = findViewById(R.id.close);
        riderText = findViewById(R.id.rider);
        emailInput = findViewById(R.id.emailInput);
        passwordInput = findViewById(R.id.passwordInput);
        firstNameInput = findViewById(R.id.firstNameInput);
        lastNameInput = findViewById(R.id.lastNameInput);
        emailNote = findViewById(R.id.emailNote);
        passwordNote = findViewById(R.id.passwordNote);
        nameNote = findViewById(R.id.nameNote);
        switchToLoginModeButton = findViewById(R.id.switchToLoginModeButton);
        switchToSignupModeButton = findViewById(R.id.switchToSignupModeButton);
        forgotPasswordButton = findViewById(R.id.forgotPasswordButton);
        submitButton = findViewById(R.id.submitButton);
        logoutButton = findViewById(R.id.logoutButton);
        emailLayout = findViewById(R.id.emailLayout);
        passwordLayout = findViewById(R.id.passwordLayout);
        firstNameLayout = findViewById(R.id.firstNameLayout);
        lastNameLayout = findViewById(R.id.lastNameLayout);

        // Sets each input's leading icon. validateForm and clearErrors redraw these with the same
        // left icon plus a trailing mark, so changing an icon means changing it in all three
        // places.
        emailInput.setCompoundDrawablesWithIntrinsicBounds(R.drawable.input_mail, 0, 0,0);
        passwordInput.setCompoundDrawablesWithIntrinsicBounds(R.drawable.input_lock,0,0,0);
        firstNameInput.setCompoundDrawablesWithIntrinsicBounds(R.drawable.input_person,0,0,0);
        lastNameInput.setCompoundDrawablesWithIntrinsicBounds(R.drawable.input_person,0,0,0);

        // The field show and hide animations from setMode run through this transition; appearing
        // views wait 500 ms before they animate in.
        LayoutTransition transition = new AnimatedLayoutTransition(this);
        transition.setStartDelay(LayoutTransition.APPEARING, 500);
        formContainer.setLayoutTransition(transition);

        // Tints the submit button blue and the logout button red, using color state lists built
        // from the app colors.
        ColorStateList blueTint = CommonTools.buildColorStateList(ContextCompat.getColor(this, R.color.ESBlue));
        submitButton.setSupportBackgroundTintList(blueTint);
        ColorStateList redTint = CommonTools.buildColorStateList(ContextCompat.getColor(this, R.color.ErrorText));
        logoutButton.setSupportBackgroundTintList(redTint);

        // During migration a stored sync email prefills the email field; an empty one leaves the
        // field blank.
        if (isOneTimeUpgrade) {
            String esEmail = UserDataManager.getSyncEmail(this);
            if (!TextUtils.isEmpty(esEmail)) {
                emailInput.setText(esEmail);
            }
        }

        // A relogin prompt needs the stored profile to compare against. Without it, the activity
        // finishes and returns before any listener is wired or any mode is set. With a profile,
        // reloginName joins the given and family names with a space, so "A" and "B" give "A B".
        if (isReloginPrompt) {
            UserProfile profile = AccountManager.getInstance().getProfile(this);
            if (profile == null) {
                Log.e("AcctSignupAct", "Unable to locate user's existing profile data; closing relogin prompt");
                finish();
                return;
            }

            reloginEmail = profile.getEmailAddress();
            reloginName = profile.getGivenName() + " " + profile.getFamilyName();
        }

        closeButton.setOnClickListener(new AccountSignupHeaderClickListener(this));
        switchToLoginModeButton.setOnClickListener(new AccountSignupLoginClickListener(this));
        forgotPasswordButton.setOnClickListener(new AccountSignupResetClickListener(this));
        switchToSignupModeButton.setOnClickListener(new AccountSignupSignupClickListener(this));
        submitButton.setOnClickListener(new AccountSignupSubmitClickListener(this));
        logoutButton.setOnClickListener(new AccountSignupFooterClickListener(this));

        // Mode precedence: the relogin flag wins. Otherwise an AccountAction of "AccountLogin"
        // gives LOGIN, "AccountReset" gives RESET, and any other value gives SIGNUP.
        String action = getIntent().getStringExtra("AccountAction");
        if (isReloginPrompt) {
            setMode(AccountMode.RELOGIN);
        } else if(action.equals("AccountLogin")) {
            setMode(AccountMode.LOGIN);
        } else if(action.equals("AccountReset")){
            setMode(AccountMode.RESET);
        } else {
            setMode(AccountMode.SIGNUP);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Landscape hides the logo and the rider text, leaving the short screen height to the
        // form; any other orientation shows them again. This runs only when the system delivers
        // the change to the activity instead of recreating it.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            logoView.setVisibility(View.GONE);
            riderText.setVisibility(View.GONE);
        } else {
            logoView.setVisibility(View.VISIBLE);
            riderText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Switches the form by setting the visibility, texts and keyboard focus order of the views the
     * modes differ on. Each branch lists its own visibility for every field and button, so a new
     * view must get a line in all four branches.
     */
    void setMode(AccountMode mode) {
        this.mode = mode;

        if (mode == AccountMode.SIGNUP) {
            // Resets the change-appearing delay to 0, so fields that move aside for newly shown
            // ones start at once. Views that are actually appearing keep the 500 ms delay set in
            // onCreate.
            LayoutTransition transition = formContainer.getLayoutTransition();
            transition.setStartDelay(LayoutTransition.CHANGE_APPEARING, 0);
            formContainer.setLayoutTransition(transition);

            riderText.setText(R.string.LoginFormSignupRider);
            passwordInput.setVisibility(View.VISIBLE);
            firstNameInput.setVisibility(View.VISIBLE);
            lastNameInput.setVisibility(View.VISIBLE);
            emailNote.setText(R.string.SignupEmailNoteLabel);
            emailNote.setVisibility(View.VISIBLE);
            passwordNote.setVisibility(View.VISIBLE);
            nameNote.setVisibility(View.VISIBLE);
            forgotPasswordButton.setVisibility(View.GONE);
            switchToSignupModeButton.setVisibility(View.GONE);
            switchToLoginModeButton.setVisibility(View.VISIBLE);
            submitButton.setText(R.string.LoginFormSignupButtonLabel);
            logoutButton.setVisibility(View.GONE);

            // In signup the keyboard's next key moves from email to password to first name,
            // following the visible fields.
            emailInput.setNextFocusDownId(R.id.passwordInput);
            passwordInput.setNextFocusDownId(R.id.firstNameInput);
        } else if (mode == AccountMode.LOGIN) {
            LayoutTransition transition = formContainer.getLayoutTransition();
            transition.setStartDelay(LayoutTransition.CHANGE_APPEARING, 0);
            formContainer.setLayoutTransition(transition);

            riderText.setText(R.string.LoginFormLoginRider);
            firstNameInput.setVisibility(View.GONE);
            lastNameInput.setVisibility(View.GONE);
            emailNote.setVisibility(View.GONE);
            passwordInput.setVisibility(View.VISIBLE);
            passwordNote.setVisibility(View.GONE);
            nameNote.setVisibility(View.GONE);
            forgotPasswordButton.setVisibility(View.VISIBLE);
            switchToLoginModeButton.setVisibility(View.GONE);
            switchToSignupModeButton.setVisibility(View.VISIBLE);
            submitButton.setText(R.string.LoginFormLoginButtonLabel);
            logoutButton.setVisibility(View.GONE);

            // With the name fields hidden, next from the password goes straight to the submit
            // button.
            emailInput.setNextFocusDownId(R.id.passwordInput);
            passwordInput.setNextFocusDownId(R.id.submitButton);
        } else if (mode == AccountMode.RESET) {
            LayoutTransition transition = formContainer.getLayoutTransition();
            transition.setStartDelay(LayoutTransition.CHANGE_APPEARING, 0);
            formContainer.setLayoutTransition(transition);

            riderText.setText(R.string.ForgotPassRider);
            emailNote.setText(R.string.ForgotPassNoteLabel);
            emailNote.setVisibility(View.VISIBLE);
            passwordInput.setVisibility(View.GONE);
            passwordNote.setVisibility(View.GONE);
            firstNameInput.setVisibility(View.GONE);
            lastNameInput.setVisibility(View.GONE);
            nameNote.setVisibility(View.GONE);
            forgotPasswordButton.setVisibility(View.GONE);
            switchToLoginModeButton.setVisibility(View.VISIBLE);
            // Reset reuses the login switch button, with its own label, as the way back to login.
            switchToLoginModeButton.setText(R.string.ForgotPassLoginLinkLabel);
            switchToSignupModeButton.setVisibility(View.GONE);
            submitButton.setText(R.string.ForgotPassButtonLabel);
            logoutButton.setVisibility(View.GONE);

            // Reset shows only the email field, so next from it goes to submit.
            emailInput.setNextFocusDownId(R.id.submitButton);
        } else if (mode == AccountMode.RELOGIN) {
            LayoutTransition transition = formContainer.getLayoutTransition();
            transition.setStartDelay(LayoutTransition.CHANGE_APPEARING, 0);
            formContainer.setLayoutTransition(transition);

            // Relogin is the login form without the signup switch, plus a visible logout button.
            riderText.setText(getString(R.string.LoginFormReloginRider));
            firstNameInput.setVisibility(View.GONE);
            lastNameInput.setVisibility(View.GONE);
            emailNote.setVisibility(View.GONE);
            passwordInput.setVisibility(View.VISIBLE);
            passwordNote.setVisibility(View.GONE);
            nameNote.setVisibility(View.GONE);
            forgotPasswordButton.setVisibility(View.VISIBLE);
            switchToLoginModeButton.setVisibility(View.GONE);
            switchToSignupModeButton.setVisibility(View.GONE);
            submitButton.setText(R.string.LoginFormReloginButtonLabel);
            logoutButton.setVisibility(View.VISIBLE);

            emailInput.setNextFocusDownId(R.id.passwordInput);
            passwordInput.setNextFocusDownId(R.id.submitButton);
        }
    }

    /**
     * Returns true when every field the current mode uses passes. Otherwise it marks each failing
     * field and returns false. clearErrors runs first so flags and marks from a previous attempt
     * do not carry over.
     */
    final boolean validateForm() {
        boolean result = true;

        clearErrors();

        // All four fields are read as typed, without trimming, even when hidden; only the mode's
        // own fields are checked below.
        String email = emailInput.getText().toString();
        String password = passwordInput.getText().toString();
        String firstName = firstNameInput.getText().toString();
        String lastName = lastNameInput.getText().toString();

        if (mode == AccountMode.SIGNUP) {
            if (TextUtils.isEmpty(email) || !email.contains("@") || !email.contains(".")) {
                emailInvalid = true;
                validationFailed = true;
            }
            if (TextUtils.isEmpty(password)) {
                passwordMissing = true;
                validationFailed = true;
            }
            if (TextUtils.isEmpty(firstName)) {
                firstNameMissing = true;
                validationFailed = true;
            }
            if (TextUtils.isEmpty(lastName)) {
                lastNameMissing = true;
                validationFailed = true;
            }

            // Error texts are chosen per mode. Signup uses format notes for the password and
            // names, while login only asks that the password be filled.
            emailError = getString(R.string.SignupEmailRequiredErrorLabel);
            passwordError = getString(R.string.SignupPasswordErrorNoteLabel);
            nameError = getString(R.string.SignupNameErrorNoteLabel);

            // The helper notes that clearErrors just made visible are hidden again in every mode.
            // So after the first submit they stay hidden whether or not it passed, until setMode
            // shows them again.
            nameNote.setVisibility(View.GONE);
            passwordNote.setVisibility(View.GONE);
            emailNote.setVisibility(View.GONE);
        } else if (mode == AccountMode.LOGIN || mode == AccountMode.RELOGIN) {
            if (TextUtils.isEmpty(email) || !email.contains("@") || !email.contains(".")) {
                emailInvalid = true;
                validationFailed = true;
            }
            if (TextUtils.isEmpty(password)) {
                passwordMissing = true;
                validationFailed = true;
            }

            emailError = getString(R.string.SignupEmailRequiredErrorLabel);
            passwordError = getString(R.string.SignupPasswordRequiredErrorLabel);
            // Login and relogin never check the names, so nameError stays null there.
            nameError = null;

            nameNote.setVisibility(View.GONE);
            passwordNote.setVisibility(View.GONE);
            emailNote.setVisibility(View.GONE);
        } else if (mode == AccountMode.RESET) {
            if (TextUtils.isEmpty(email) || !email.contains("@") || !email.contains(".")) {
                emailInvalid = true;
                validationFailed = true;
            }

            emailError = getString(R.string.ForgotPassErrorNoteLabel);
            passwordError = null;
            nameError = null;

            nameNote.setVisibility(View.GONE);
            passwordNote.setVisibility(View.GONE);
            emailNote.setVisibility(View.GONE);
        }

        // On any failure every input first gets the success mark. The failing ones are then
        // redrawn with the failure mark and get their layout error. Hidden fields get the mark
        // too, but it is not seen.
        if (validationFailed) {
            emailInput.setCompoundDrawablesWithIntrinsicBounds(R.drawable.input_mail, 0, R.drawable.ic_validation_success, 0);
            passwordInput.setCompoundDrawablesWithIntrinsicBounds(R.drawable.input_lock,0,R.drawable.ic_validation_success,0);
            firstNameInput.setCompoundDrawablesWithIntrinsicBounds(R.drawable.input_person,0,R.drawable.ic_validation_success,0);
            lastNameInput.setCompoundDrawablesWithIntrinsicBounds(R.drawable.input_person,0,R.drawable.ic_validation_success,0);

            if (emailInvalid) {
                emailInput.setCompoundDrawablesWithIntrinsicBounds(R.drawable.input_mail,0,R.drawable.ic_validation_failure,0);
                emailLayout.setError(emailError);
                emailNote.setVisibility(View.GONE);
            } else {
                emailLayout.setError(null);
            }

            // The mode checks keep a field the mode hides from showing an error, such as the names
            // in login. passwordMissing is never set in reset, because reset checks only the
            // email.
            if (passwordMissing && mode != AccountMode.RESET) {
                passwordInput.setCompoundDrawablesWithIntrinsicBounds(R.drawable.input_lock,0,R.drawable.ic_validation_failure,0);
                passwordLayout.setError(passwordError);
                passwordNote.setVisibility(View.GONE);
            } else {
                passwordLayout.setError(null);
            }

           if (firstNameMissing && mode == AccountMode.SIGNUP) {
                firstNameInput.setCompoundDrawablesWithIntrinsicBounds(R.drawable.input_person,0,R.drawable.ic_validation_failure,0);
                firstNameLayout.setError(nameError);
                nameNote.setVisibility(View.GONE);
            } else {
                firstNameLayout.setError(null);
            }

            if (lastNameMissing && mode == AccountMode.SIGNUP) {
                lastNameInput.setCompoundDrawablesWithIntrinsicBounds(R.drawable.input_person,0,R.drawable.ic_validation_failure,0);
                lastNameLayout.setError(nameError);
                nameNote.setVisibility(View.GONE);
            } else {
                lastNameLayout.setError(null);
            }
            result = false;
        }
        return result;
    }

    /**
     * Returns every flag, icon, layout error and message to the untouched state and makes every
     * helper note visible; validateForm relies on this before it sets new values.
     */
    final void clearErrors() {
        validationFailed = false;
        emailInvalid = false;
        passwordMissing = false;
        firstNameMissing = false;
        lastNameMissing = false;

        emailInput.setCompoundDrawablesWithIntrinsicBounds(R.drawable.input_mail, 0, 0,0);
        passwordInput.setCompoundDrawablesWithIntrinsicBounds(R.drawable.input_lock,0,0,0);
        firstNameInput.setCompoundDrawablesWithIntrinsicBounds(R.drawable.input_person,0,0,0);
        lastNameInput.setCompoundDrawablesWithIntrinsicBounds(R.drawable.input_person,0,0,0);

        emailLayout.setError(null);
        passwordLayout.setError(null);
        firstNameLayout.setError(null);
        lastNameLayout.setError(null);

        emailError = null;
        passwordError = null;
        nameError = null;

        emailNote.setVisibility(View.VISIBLE);
        passwordNote.setVisibility(View.VISIBLE);
        nameNote.setVisibility(View.VISIBLE);
    }

    /**
     * The stored auth token is sent only during the one-time migration; otherwise it is null. The
     * task runs on the thread pool, so it is not queued behind other AsyncTasks on the serial
     * executor.
     */
    final void login() {
        String syncToken = isOneTimeUpgrade ? UserDataManager.getAuthToken(this) : null;
        LoginTask task = new LoginTask(this,
                this.emailInput.getText().toString(),
                this.passwordInput.getText().toString(),
                syncToken);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Uses the same token rule as login; all four fields are sent as typed.
     */
    final void signup() {
        String syncToken = isOneTimeUpgrade ? UserDataManager.getAuthToken(this) : null;
        CreateAccountTask task = new CreateAccountTask(this,
                this.emailInput.getText().toString(),
                this.passwordInput.getText().toString(),
                this.firstNameInput.getText().toString(),
                this.lastNameInput.getText().toString(),
                syncToken);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The reset request sends only the email and carries no token.
     */
    final void resetPassword() {
        ResetPasswordTask task = new ResetPasswordTask(this, this.emailInput.getText().toString());
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    /**
     * During relogin, back opens a confirm dialog instead of closing. Otherwise the soft keyboard
     * is hidden through the close button's window token before the activity finishes.
     */
    final void handleBack() {
        if (mode == AccountMode.RELOGIN) {
            showReloginCancelDialog();
        } else {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(closeButton.getWindowToken(), 0);
            finish();
        }
    }

    /**
     * Configures the dialog only through its argument bundle keys, with icon id 0 and yes labelled
     * log out. The listener built with this activity receives the user's choice.
     */
    private void showReloginCancelDialog() {
        ConfirmDialogFragment cancelDialog = ConfirmDialogFragment.newInstance();
        Bundle cancelArgs = new Bundle();
        cancelArgs.putInt("iconId", 0);
        cancelArgs.putString("title", getString(R.string.DialogReloginCancelTitle));
        cancelArgs.putString("message", getString(R.string.DialogReloginCancelMessage));
        cancelArgs.putString("yesButtonText", getString(R.string.LogOut));
        cancelArgs.putString("noButtonText", getString(R.string.Cancel));
        cancelDialog.setArguments(cancelArgs);
        cancelDialog.setListener(new AccountSignupDialogListener(this));
        cancelDialog.show(getSupportFragmentManager(), "YesNoDialogFragment");
    }

    /**
     * Starts a new LogoutTask only when none exists or the last one is not RUNNING, so repeated
     * requests during a logout do nothing and a finished task is replaced. execute() runs it on
     * the serial executor.
     */
    final void startLogoutTask() {
        if (logoutTask == null || logoutTask.getStatus() != AsyncTask.Status.RUNNING){
            logoutTask = new LogoutTask(this, "User canceled out of re-login prompt");
            logoutTask.execute();
        }
    }

    /**
     * Signs in on a worker thread and, on success, refreshes the data the app shows.
     * isUserMismatch is set in doInBackground and read in onPostExecute, which run in that order
     * for one task.
     */
    private class LoginTask extends AsyncTask<Void, Void, ApiResponse2> {
        private Context context;
        private String email;
        private String password;
        private String tenantToken;
        private boolean isUserMismatch = false;

        public LoginTask(Context context, String email, String password, String tenantToken) {
            this.context = context;
            this.email = email;
            this.password = password;
            this.tenantToken = tenantToken;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Shows the loading dialog only when the network looks available. Offline,
            // doInBackground fails at once and onPostExecute finds no dialog to dismiss.
            if (getSessionId().isNetworkAvailable()) {
                LoadingDialogFragment dialog = LoadingDialogFragment.newInstance(AccountSignupActivity.this.getString(R.string.DialogMessageLoggingIn));
                dialog.show(getSupportFragmentManager(), "LoadingDialogFragment");
            }
        }

        @Override
        protected ApiResponse2 doInBackground(Void... params) {
            ApiResponse2 result;

            // Offline produces a local failure with status -999, which onPostExecute maps to the
            // no-connection message.
            if (getSessionId().isNetworkAvailable()) {
                result = AccountManager.getInstance().login(this.context, this.email, this.password, this.tenantToken);

                if (result.success) {
                    if (AccountSignupActivity.this.isReloginPrompt) {
                        // Verify this user name against the stored session email
                        Details details = AccountManager.getInstance().getAccountInfo(this.context);
                        // A server login succeeding is not enough during a relogin prompt. The
                        // account email must match the stored profile email, ignoring case, or the
                        // attempt counts as failed.
                        if (details != null && !TextUtils.isEmpty(details.getEmailAddress()) && details.getEmailAddress().equalsIgnoreCase(reloginEmail)) {
                            // email matches
                        } else {
                            // A mismatch ends here with a plain failure and skips the refreshes
                            // below.
                            isUserMismatch = true;
                            return new ApiResponse2(false);
                        }
                    }

                    // After a successful sign-in, tenant events are refreshed when a tenant id was
                    // given, and any selected event is reloaded with its stored version and
                    // catch-up range.
                    if (tenantId > 0) {
                        getSessionId().refreshTenantEvents(tenantId);
                    }

                    Event3 event = getSessionId().getSelectedEvent();
                    if (event != null) {
                        getSessionId().refreshEventDetails(
                            event.getId(),
                            event.getIsPreview(),
                            event.getPreviewCode(),
                            event.getLastVersion(),
                            false,
                            true,
                            event.getCatchUpFrom(),
                            event.getCaughtUpThrough());
                    }
                }
            } else {
                result = new ApiResponse2(false, -999);
            }

            return result;
        }

        @Override
        protected void onPostExecute(ApiResponse2 result) {
            super.onPostExecute(result);

            // Looks up the dialog by the tag it was shown with and dismisses it allowing state
            // loss, so this does not throw when the activity state has already been saved. The
            // dialog is absent when the task ran offline.
            LoadingDialogFragment dialog =
                (LoadingDialogFragment)getSupportFragmentManager().findFragmentByTag("LoadingDialogFragment");

            if (dialog != null) {
                dialog.dismissAllowingStateLoss();
            }

            // Enables the submit button again on every outcome, so the user can retry after a
            // failure.
            submitButton.setEnabled(true);

            // On success this refreshes upcoming events and syncs profile changes, ends the
            // migration when a non-empty token was sent, records the relogin time for a prompt,
            // then closes the screen.
            if (result != null && result.success) {
                getSessionId().refreshUpcomingEvents();
                AccountManager.getInstance().syncProfileChanges(getApplicationContext());

                if (!TextUtils.isEmpty(this.tenantToken)) {
                    // A sync token was supplied, so the one-time account migration is complete
                    PreferenceStore.setHasPerformedEsAccountMigration(this.context, true);
                    UserDataManager.clearAuthData(this.context);
                }

                if (AccountSignupActivity.this.isReloginPrompt) {
                    AccountManager.getInstance().recordReloginTime();
                }

                finish();
            } else {
                String message;
                // A mismatch takes priority over the status code. Its message text has a [name]
                // placeholder, which is replaced by the stored full name.
                if (isUserMismatch) {
                    // User logged in as a different user
                    message = AccountSignupActivity.super.getString(R.string.ReloginUserLoggedInAsDifferentUser).replace("[name]", reloginName);
                } else if (result != null) {
                    // 400 gives the invalid-login message and -999, set here when offline, gives
                    // no connection. -996 gives denied internet permission, and any other code
                    // gives service unavailable. A null result also counts as no connection.
                    switch (result.statusCode) {
                        case 400:
                            message = AccountSignupActivity.this.getString(R.string.ErrorInvalidLogin);
                            break;

                        case -999:
                            message = AccountSignupActivity.this.getString(R.string.ErrorNoConnection);
                            break;

                        case -996:
                            message = AccountSignupActivity.this.getString(R.string.ErrorPermissionDeniedInternet);
                            break;

                        default:
                            message = AccountSignupActivity.this.getString(R.string.ErrorServiceUnavailable);
                    }
                } else {
                    message = AccountSignupActivity.this.getString(R.string.ErrorNoConnection);
                }

                Toast.makeText(this.context, message, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Creates an account off the main thread and returns a Boolean. On failure, doInBackground
     * fills errorMessage for onPostExecute to show as a toast.
     */
    private class CreateAccountTask extends AsyncTask<Void, Void, Boolean> {
        private Context context;
        private String email;
        private String password;
        private String firstName;
        private String lastName;
        private String tenantToken;
        private String errorMessage = null;

        public CreateAccountTask(
            Context context, String email, String password, String firstName, String lastName, String tenantToken) {

            this.context = context;
            this.email = email;
            this.password = password;
            this.firstName = firstName;
            this.lastName = lastName;
            this.tenantToken = tenantToken;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (getSessionId().isNetworkAvailable()) {
                LoadingDialogFragment dialog = LoadingDialogFragment.newInstance(AccountSignupActivity.this.getString(R.string.DialogMessageCreatingAccount));
                dialog.show(getSupportFragmentManager(), "LoadingDialogFragment");
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            Boolean success = false;

            if (getSessionId().isNetworkAvailable()) {
                ApiResponse2 response = AccountManager.getInstance().createAccount(
                    this.context, this.email, this.password, this.firstName, this.lastName, this.tenantToken);

                if (response.success) {
                    return true;
                } else {
                    // 409 gives the email-in-use message and 400 gives the validation-failure
                    // message; every other code gives service unavailable.
                    switch (response.statusCode) {
                        case 409:
                            errorMessage = AccountSignupActivity.this.getString(R.string.ErrorEmailInUse);
                            break;

                        case 400:
                            errorMessage = AccountSignupActivity.this.getString(R.string.ErrorValidationFailure);
                            break;

                        default:
                            errorMessage = AccountSignupActivity.this.getString(R.string.ErrorServiceUnavailable);
                    }
                }
            } else {
                // Offline has its own fatal connect message, and no loading dialog was shown in
                // that case.
                Log.e("AcctSignupAct", "CreateAccountTask failed: offline");
                errorMessage = AccountSignupActivity.this.getString(R.string.ErrorUnableToConnectFatal);
            }

            return success;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);

            LoadingDialogFragment dialog =
                (LoadingDialogFragment)getSupportFragmentManager().findFragmentByTag("LoadingDialogFragment");

            if (dialog != null) {
                dialog.dismissAllowingStateLoss();
            }

            submitButton.setEnabled(true);

            // On success any non-null sync token marks the migration done and clears the stored
            // auth data. The selected event is then reloaded and the screen closes. Unlike login,
            // upcoming events are not refreshed here.
            if (success) {
                if (this.tenantToken != null) {
                    PreferenceStore.setHasPerformedEsAccountMigration(this.context, true);
                    UserDataManager.clearAuthData(this.context);
                }

                Event3 event = getSessionId().getSelectedEvent();
                if (event != null) {
                    getSessionId().refreshEventDetails(
                        event.getId(),
                        event.getIsPreview(),
                        event.getPreviewCode(),
                        event.getLastVersion(),
                        false,
                        true,
                        event.getCatchUpFrom(),
                        event.getCaughtUpThrough());
                }

                finish();
            } else {
                // A failure that left no message shows nothing.
                if (!TextUtils.isEmpty(this.errorMessage)) {
                    Toast.makeText(this.context, errorMessage, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Requests a password reset for the given email. Unlike the other tasks, it shows no loading
     * dialog.
     */
    private class ResetPasswordTask extends AsyncTask<Void, Void, ApiResponse2> {
        private Context context;
        private String email;

        public ResetPasswordTask(Context context, String email) {
            this.context = context;
            this.email = email;
        }

        @Override
        protected ApiResponse2 doInBackground(Void... params) {
            ApiResponse2 response;

            if (getSessionId().isNetworkAvailable()) {
                response = NetworkDelegate2.getInstance().resetPassword(this.context, this.email);
            } else {
                Log.e("AcctSignupAct", "ResetPasswordTask failed: offline");
                response = new ApiResponse2(false, -999);
            }

            return response;
        }

        @Override
        protected void onPostExecute(ApiResponse2 response) {
            super.onPostExecute(response);

            // The whole result handling sits in a try block, so any exception here, such as one
            // from a null response, is only logged and no toast appears.
            try {
                submitButton.setEnabled(true);

                if (response.success) {
                    Toast.makeText(this.context, R.string.ForgotPassSuccessful, Toast.LENGTH_SHORT).show();
                } else {
                    String message;
                    // 404 means no account matches the email, and -999 is set here when offline.
                    // Both success and failure use short toasts.
                    switch (response.statusCode) {
                        case 404:
                            message = AccountSignupActivity.this.getString(R.string.ForgotPassFailedNoMatch);
                            break;

                        case -999:
                            message = AccountSignupActivity.this.getString(R.string.ErrorNoConnection);
                            break;

                        case -996:
                            message = AccountSignupActivity.this.getString(R.string.ErrorPermissionDeniedInternet);
                            break;

                        default:
                            message = AccountSignupActivity.this.getString(R.string.ErrorServiceUnavailable);
                    }

                    Toast.makeText(this.context, message, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Log.e("AcctSignupAct", "Exception caught in ResetPasswordTask.onPostExecute(): " + e.getMessage());
            }
        }
    }

    /**
     * Clears the stored user data on a worker thread, then restarts the app on success. The
     * constructor's second argument is forwarded, with the context, to clearUserData.
     */
    private class LogoutTask extends AsyncTask<Void, Void, Boolean> {
        private Context context;
        private String email;

        public LogoutTask(Context context, String email) {
            this.context = context;
            this.email = email;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The logout dialog uses the same tag as the other loading dialogs, so onPostExecute
            // finds it the same way.
            LoadingDialogFragment dialog = LoadingDialogFragment.newInstance(AccountSignupActivity.super.getString(R.string.DialogMessageLoggingOut));
            dialog.show(getSupportFragmentManager(), "LoadingDialogFragment");
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // asynchronous part of the operation happens here...
            AccountManager manager = AccountManager.getInstance();
            return manager.clearUserData(this.context, this.email);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);

            LoadingDialogFragment dialog =
                (LoadingDialogFragment)getSupportFragmentManager().findFragmentByTag("LoadingDialogFragment");

            if (dialog != null) {
                dialog.dismissAllowingStateLoss();
            }

            // A null or false result counts as failure. On success, AppLoaderActivity starts in a
            // new, cleared task, and finishAffinity closes this activity and those below it in its
            // task.
            if (success != null && success) {
                // Restart from the AppLoaderActivity in a fresh task
                Intent startIntent = new Intent(this.context, AppLoaderActivity.class);
                startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                AccountSignupActivity.this.startActivity(startIntent);
                Toast.makeText(this.context, R.string.ToastLoggedOut, Toast.LENGTH_SHORT).show();
                AccountSignupActivity.this.finishAffinity();
            } else {
                Log.e("AcctSignupAct", "Failed to clear user data.");

                // If clearing failed, API 19 and later wipe all of the app's data through
                // ActivityManager, which also stops the app. Older versions only show an error
                // toast.
                if (Build.VERSION.SDK_INT >= 19) {
                    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                    am.clearApplicationUserData();
                } else {
                    Toast.makeText(this.context, R.string.ErrorFailedToLogOut, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
