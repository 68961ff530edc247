/*
 * Lets the user edit the profile bio and returns the new text to the calling activity as a result.
 * onCreate loads the stored bio into the field and attaches BioTextWatcher, and the bioChanged
 * flag then decides every exit path. Save returns RESULT_OK with the text under the "Bio" extra
 * only when bioChanged is true. Leaving with changes first asks for confirmation, while leaving
 * without them returns RESULT_CANCELED.
 */
package com.telrerix.eventsential.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.EditText;

import com.telrerix.eventsential.R;
import com.telrerix.eventsential.UserProfile;
import com.telrerix.eventsential.account.AccountManager;
import com.telrerix.eventsential.dialogs.ConfirmDialogFragment;

public class ProfileEditBioActivity extends BaseActivity
{
	private EditText bioInput;
	/**
	 * originalBio holds the bio as loaded; both it and bioChanged are package-private, unlike
	 * bioInput.
	 */
	CharSequence originalBio = null;

	boolean bioChanged = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_profile_edit_bio);

		Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
		setupToolbar(toolbar, ContextCompat.getColor(this, R.color.ESOrange), true);
		
		UserProfile profile = AccountManager.getInstance().getProfile(this);
		// finish() does not stop onCreate, so the else branch is what keeps a missing profile out
		// of the view setup; bioInput stays null in that case.
		if(profile == null) {
			Log.e("ProfileAcctPassActivity", "Profile not found; finishing activity");
			finish();
		}
		else {
			originalBio = profile.getBio();
			bioInput = (EditText)findViewById(R.id.bio);
			bioInput.setText(originalBio);
			bioInput.addTextChangedListener(new BioTextWatcher(this));
		}
	}

	/**
	 * With changes it shows a yes/no dialog whose callback receives this activity; without changes
	 * it leaves at once with RESULT_CANCELED.
	 */
	private void enableBeaconScanning() {
		if(!bioChanged) {
			reprocessKnownRegions();
		}
		else {
			ConfirmDialogFragment dialog = ConfirmDialogFragment.newInstance();
			Bundle args = new Bundle();
			args.putInt("iconId", 0);
			args.putString("title", getString(android.R.string.cancel));
			args.putString("message", getString(R.string.DialogMessageConfirmCancel));
			args.putString("yesButtonText", getString(R.string.Yes));
			args.putString("noButtonText", getString(R.string.No));
			dialog.setArguments(args);
			dialog.setListener(new PasswordDialogCallback(this));
			dialog.show(getSupportFragmentManager(), "YesNoDialogFragment");
		}
	}
	
	private void reprocessKnownRegions() {
		//Leave the activity without saving any changes.
		setResult(RESULT_CANCELED);
        finish();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.profile_edit, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		boolean eventHandled = false;

		switch (item.getItemId()) 
		{
			case android.R.id.home:
					{
						if(bioChanged) {
							enableBeaconScanning();
						}
						else {
							reprocessKnownRegions();
						}
						eventHandled = true;
						break;
					}
			case R.id.save: {
				
				// Saving an unchanged bio is treated as a cancel, so the caller gets
				// RESULT_CANCELED and no extra.
				if(bioChanged) {
					Intent resultIntent = new Intent();
					resultIntent.putExtra("Bio", bioInput.getText().toString());
					setResult(RESULT_OK, resultIntent);
					finish();
				}
				else {
					reprocessKnownRegions();
				}
				eventHandled = true;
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
