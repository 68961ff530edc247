/*
 * Shows an account sign-up pitch whose wording and buttons depend on the selected event and on the
 * LoginMessage extra, then attaches listener objects, each given this activity, to the close,
 * login, sign-up and unlink buttons. The message "OneTimeUpgrade" also changes the close button's
 * listener and makes the back key open a confirmation dialog instead of leaving. onBackPressed
 * reads loginMessage, which onCreate sets, so the two stay tied to the same field.
 */
package com.telrerix.eventsential.activity;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrerix.eventsential.R;
import com.telrerix.eventsential.dialogs.ConfirmDialogFragment;
import com.telrerix.eventsential.util.CommonTools;

public class AccountSalesPitchActivity extends BaseActivity {

  private ImageButton closeButton;
  private TextView riderText;
  private TextView titleText;
  private TextView body1Text;
  private TextView body2Text;

  private AppCompatButton startButton;
  private AppCompatButton unlinkButton;
  private AppCompatButton switchToLoginModeButton;
  private RelativeLayout bulletPoints;

  /**
   * Raw LoginMessage extra, null when the intent lacks it; it picks the rider text in onCreate and
   * the back-key behaviour.
   */
  private String loginMessage;
  /**
   * Filled from the IsOneTimeUpgrade and TenantID extras, defaulting to false and 0 when they are
   * absent.
   */
  boolean isOneTimeUpgrade;
  long tenantId = 0;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_accountsalespitch);

    applyStatusBarColor(Color.BLACK);
    loginMessage = getIntent().getStringExtra("LoginMessage");
    isOneTimeUpgrade = getIntent().getBooleanExtra("IsOneTimeUpgrade", false);
    tenantId = getIntent().getLongExtra("TenantID", 0);

    closeButton = (ImageButton) findViewById(R.id.close);
    riderText = (TextView) findViewById(R.id.rider);
    titleText = (TextView) findViewById(R.id.title);
    body1Text = (TextView) findViewById(R.id.body1);
    body2Text = (TextView) findViewById(R.id.body2);
    bulletPoints = (RelativeLayout) findViewById(R.id.bulletPoints);
    switchToLoginModeButton = (AppCompatButton) findViewById(R.id.switchToLoginModeButton);
    startButton = (AppCompatButton) findViewById(R.id.startButton);
    unlinkButton = (AppCompatButton) findViewById(R.id.unlinkButton);

    // equals runs only after the null check, so a missing extra gets the ordinary close listener.
    // With "OneTimeUpgrade", the close button and the unlink button get the same listener type.
    if (loginMessage != null && loginMessage.equals("OneTimeUpgrade")) {
      closeButton.setOnClickListener(new SalesPitchClickListener2(this));
    } else {
      closeButton.setOnClickListener(new SalesPitchCloseClickListener(this));
    }

    // An event without social features wins over any LoginMessage: getHasSocial returns a Boolean,
    // and null counts as false. With no selected event, the choice falls to the message checks
    // below. This is the only branch that hides the bullet points.
    if (getSessionId().getSelectedEvent() != null
            && (getSessionId().getSelectedEvent().getHasSocial() == null
            || !getSessionId().getSelectedEvent().getHasSocial())) {
      riderText.setVisibility(View.VISIBLE);
      riderText.setText(R.string.SalesPitchRiderLogin);
      titleText.setVisibility(View.GONE);
      body1Text.setText(R.string.AccountSalesPitchBody1NoSocial);
      body2Text.setText(R.string.AccountSalesPitchBody2NoSocial);
      bulletPoints.setVisibility(View.GONE);
    } else if (!TextUtils.isEmpty(loginMessage) && !loginMessage.equals("none")) {
      if (loginMessage.equals("RestrictedEvent")) {
        riderText.setVisibility(View.VISIBLE);
        riderText.setText(R.string.SalesPitchRiderRestrictedEvent);
        titleText.setVisibility(View.GONE);
        unlinkButton.setVisibility(View.GONE);
      } else if (loginMessage.equals("Messaging")) {
        riderText.setVisibility(View.VISIBLE);
        riderText.setText(R.string.SalesPitchRiderMessaging);
        titleText.setVisibility(View.GONE);
        unlinkButton.setVisibility(View.GONE);
      } else if (loginMessage.equals("TimelinePost")) {
        riderText.setVisibility(View.VISIBLE);
        riderText.setText(R.string.SalesPitchRiderTimelineCompose);
        titleText.setVisibility(View.GONE);
        unlinkButton.setVisibility(View.GONE);
      } else if (loginMessage.equals("LikeOrComment")) {
        riderText.setVisibility(View.VISIBLE);
        riderText.setText(R.string.SalesPitchRiderLikeOrComment);
        titleText.setVisibility(View.GONE);
        unlinkButton.setVisibility(View.GONE);
      } else if (loginMessage.equals("OneTimeUpgrade")) {
        riderText.setVisibility(View.VISIBLE);
        riderText.setText(R.string.SalesPitchRiderOneTimeUpgrade);
        titleText.setVisibility(View.GONE);
        unlinkButton.setVisibility(View.VISIBLE);
      } else if (loginMessage.equals("ReportContent")) {
        riderText.setVisibility(View.VISIBLE);
        riderText.setText(R.string.SalesPitchRiderReport);
        titleText.setVisibility(View.GONE);
        unlinkButton.setVisibility(View.GONE);
      } else {
        riderText.setVisibility(View.GONE);
        titleText.setVisibility(View.VISIBLE);
        unlinkButton.setVisibility(View.GONE);
      }
    } else {
      riderText.setVisibility(View.VISIBLE);
      riderText.setText(R.string.SalesPitchRiderLogin);
      titleText.setVisibility(View.GONE);
      unlinkButton.setVisibility(View.GONE);
    }
    // These listeners are attached whichever branch ran above.
    switchToLoginModeButton.setOnClickListener(new AccountLoginClickListener(this));
    startButton.setOnClickListener(new AccountSignupClickListener(this));
    unlinkButton.setOnClickListener(new SalesPitchClickListener2(this));

    // Button tints are applied in code
    ColorStateList colorState = CommonTools.buildColorStateList(ContextCompat.getColor(this, R.color.ESBlue));
    // buildColorStateList turns one color into a tint list: blue for the start button, the error
    // color for unlink.
    startButton.setSupportBackgroundTintList(colorState);
    colorState = CommonTools.buildColorStateList(ContextCompat.getColor(this, R.color.ErrorText));
    unlinkButton.setSupportBackgroundTintList(colorState);
  }

  @Override
  public void onBackPressed() {
    // In one-time-upgrade mode the back key does not leave the screen here; it only opens the
    // confirmation dialog.
    if (loginMessage != null && loginMessage.equals("OneTimeUpgrade")) {
      showOneTimeUpgradeDialog();
    } else {
      super.onBackPressed();
    }
  }

  /**
   * Builds a two-button ConfirmDialogFragment through its argument bundle. The yes slot carries
   * the no-thanks label and the no slot carries the platform cancel label. Answers go to a
   * SalesPitchDialogCallback that holds this activity.
   */
  final void showOneTimeUpgradeDialog() {
    ConfirmDialogFragment yesNoDialog = ConfirmDialogFragment.newInstance();
    Bundle args = new Bundle();
    args.putInt("iconId", 0);
    args.putString("title", getString(R.string.SalesPitchOneTimeUpgradeDialogTitle));
    args.putString("message", getString(R.string.SalesPitchOneTimeUpgradeDialogMessage));
    args.putString("yesButtonText", getString(R.string.SalesPitchOneTimeUpgradeNoThanksButton));
    args.putString("noButtonText", getString(android.R.string.cancel));
    yesNoDialog.setArguments(args);
    yesNoDialog.setListener(new SalesPitchDialogCallback(this));
    yesNoDialog.show(getSupportFragmentManager(), "YesNoDialogFragment");
  }
}
