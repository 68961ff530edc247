/*
 * Edits the signed-in user's stored profile. It loads the profile row that matches the cached
 * account email, shows each field and the account's email addresses, and lets the user change
 * fields, add an email, or replace the avatar with a camera photo or a gallery image. Saving is a
 * chain driven by flags: choosing an image at once requests an upload URL, and pressing save waits
 * for that request if it is still running. The chain then uploads the image with a PUT, then
 * refreshes the profile version if an email was added, and finally pushes the profile, finishing
 * on success. Each network step is an AsyncTask whose onPostExecute re-enters saveChanges or
 * uploadImage, and the tasks share one loading dialog through the tag "LoadingDialogFragment".
 */
package com.telrerix.eventsential.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telrerix.eventsential.R;
import com.telrerix.eventsential.UserProfile;
import com.telrerix.eventsential.account.AccountManager;
import com.telrerix.eventsential.account.ApiResponse2;
import com.telrerix.eventsential.account.NetworkDelegate2;
import com.telrerix.eventsential.dao.UserProfileDao;
import com.telrerix.eventsential.dialogs.ConfirmDialogFragment;
import com.telrerix.eventsential.dialogs.LoadingDialogFragment;
import com.telrerix.eventsential.model.AuthToken;
import com.telrerix.eventsential.model.Details;
import com.telrerix.eventsential.model.Outcome;
import com.telrerix.eventsential.util.AvatarLayout;
import com.telrerix.eventsential.util.CommonTools;
import com.telrerix.eventsential.util.PicassoProvider;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;

import org.json.JSONObject;

public class ProfileEditActivity extends BaseActivity {

    /**
     * Shows either the profile picture or a name-based avatar, and also supplies the image view
     * that Picasso fills with the preview of a newly chosen image.
     */
    private AvatarLayout avatarLayout;
    /**
     * The subtitle container and the progress container swap visibility while an upload runs, and
     * swap back when it ends, whatever the outcome.
     */
    private LinearLayout avatarTextContainer;
    private LinearLayout avatarUploadProgressContainer;
    /**
     * Determinate from 0 to 100 for a camera file, whose size is known; indeterminate for a
     * gallery content URI, whose length is never read.
     */
    private ProgressBar avatarUploadProgressBar;
    /**
     * Shown only when the device reports a camera; hidden during an upload and left hidden after a
     * successful one.
     */
    private ImageButton cameraButton;
    private ImageButton galleryButton;
    private LinearLayout firstNameContainer;
    private LinearLayout lastNameContainer;
    private LinearLayout emailsContainer;
    private LinearLayout bioContainer;
    private LinearLayout titleContainer;
    private LinearLayout organizationContainer;
    private LinearLayout phoneContainer;
    private LinearLayout websiteContainer;
    /**
     * Avatar subtitle; reads "add" or "change" depending on whether a picture URL exists, then
     * reads the upload success or failure text.
     */
    private TextView avatarTextValue;
    private TextView bioValue;
    private TextView organizationValue;
    private TextView phoneValue;
    private TextView websiteValue;

    TextView titleValue;

    TextView firstNameValue;
    TextView lastNameValue;
    /**
     * Profile row loaded in onCreate. Edits are written into this object, and every save pushes
     * this same instance, including through the UploadImageTask and UpdateProfileTask that receive
     * it.
     */
    UserProfile person;
    private FetchEmailAddressesTask fetchEmailsTask = null;
    /**
     * The task fields below are checked before a new task starts, so that at most one task of each
     * kind is running when it is started from this activity.
     */
    private UpdateProfileTask updateProfileTask = null;
    private AddEmailTask addEmailTask = null;
    private GetImageUploadUrlTask getUploadUrlTask = null;
    private UploadImageTask uploadImageTask = null;
    private GetLatestVersionCodeTask latestVersionTask = null;

    /**
     * Camera images are tracked by file path and gallery images by content URI; on a successful
     * result, onActivityResult clears whichever one the new selection does not use.
     */
    private String photoFilePath = null;
    /**
     * Filled from the "imageURL" member of the upload-URL response. While it is set and an image
     * is selected, saveChanges uploads before saving, and a successful upload clears it.
     */
    private String imageUploadUrl = null;
    /**
     * "image/jpeg" for camera photos, or the content resolver's type for gallery picks;
     * requestImageUploadUrl maps it to a file extension, and it is sent as the PUT Content-Type.
     */
    private String imageMimeType = null;
    private Uri photoUri = null;

    /**
     * Set when an image is chosen or an edited bio comes back. Save does nothing but finish while
     * this is false, and back asks for confirmation only while it is true.
     */
    boolean hasChanges = false;
    /**
     * True from the start of GetImageUploadUrlTask until its onPostExecute runs; while true,
     * saveChanges defers instead of uploading.
     */
    private boolean isFetchingUploadUrl = false;
    /**
     * Records that save was pressed while the upload URL was still being fetched, so the URL
     * task's completion continues straight into uploadImage.
     */
    private boolean isSavePending = false;
    /**
     * Set after an email is added successfully; makes saveChanges pull the latest profile version
     * first. GetLatestVersionCodeTask clears it on success.
     */
    boolean hasNewEmail = false;
    private boolean hasCamera = false;

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_profile_edit );

        //Find views
        avatarLayout = (AvatarLayout)findViewById( R.id.avatar );
        avatarTextContainer = (LinearLayout)findViewById( R.id.avatarTextContainer );
        avatarUploadProgressContainer = (LinearLayout)findViewById( R.id.avatarUploadProgressContainer );
        avatarUploadProgressBar = (ProgressBar)findViewById( R.id.avatarUploadProgressBar );
        cameraButton = (ImageButton)findViewById( R.id.camera );
        galleryButton = (ImageButton)findViewById( R.id.gallery );
        firstNameContainer = (LinearLayout)findViewById( R.id.firstNameContainer );
        lastNameContainer = (LinearLayout)findViewById( R.id.lastNameContainer );
        emailsContainer = (LinearLayout)findViewById( R.id.emailsContainer );
        bioContainer = (LinearLayout)findViewById( R.id.bioContainer );
        titleContainer = (LinearLayout)findViewById( R.id.titleContainer );
        organizationContainer = (LinearLayout)findViewById( R.id.organizationContainer );
        phoneContainer = (LinearLayout)findViewById( R.id.phoneContainer );
        websiteContainer = (LinearLayout)findViewById( R.id.websiteContainer );
        firstNameValue = (TextView)findViewById( R.id.firstNameValue );
        lastNameValue = (TextView)findViewById( R.id.lastNameValue );
        avatarTextValue = (TextView)findViewById( R.id.avatarTextValue );
        bioValue = (TextView)findViewById( R.id.bioValue );
        titleValue = (TextView)findViewById( R.id.titleValue );
        organizationValue = (TextView)findViewById( R.id.organizationValue );
        phoneValue = (TextView)findViewById( R.id.phoneValue );
        websiteValue = (TextView)findViewById( R.id.websiteValue );

        //Determine camera availability
        PackageManager packageManager = this.getPackageManager();
        // FEATURE_CAMERA_ANY exists only from API 17, so older devices, or devices where it
        // reports false, fall back to the separate back and front camera feature flags.
        if( Build.VERSION.SDK_INT >= 17 ) {
            hasCamera = packageManager.hasSystemFeature( PackageManager.FEATURE_CAMERA_ANY );
        }
        if( !hasCamera ) {
            hasCamera = packageManager.hasSystemFeature( PackageManager.FEATURE_CAMERA ) ||
                        packageManager.hasSystemFeature( PackageManager.FEATURE_CAMERA_FRONT );
        }
        if( hasCamera ) {
            cameraButton.setVisibility( View.VISIBLE );
        } else {
            cameraButton.setVisibility( View.GONE );
        }

        //Set header icons tint colors
        cameraButton.setOnClickListener( new ProfileEditActionListener( this ) );
        cameraButton.setColorFilter( ContextCompat.getColor( this, R.color.ESOrange ), PorterDuff.Mode.SRC_ATOP );
        galleryButton.setOnClickListener( new ProfileEditHeaderClickListener( this ) );
        galleryButton.setColorFilter( ContextCompat.getColor( this, R.color.ESOrange ), PorterDuff.Mode.SRC_ATOP );

        //Assign field click listeners
        firstNameContainer.setOnClickListener( new EditFirstNameClickListener( this ) );
        lastNameContainer.setOnClickListener( new EditLastNameClickListener( this ) );
        bioContainer.setOnClickListener( new EditBioClickListener( this ) );
        titleContainer.setOnClickListener( new EditTitleClickListener( this ) );
        organizationContainer.setOnClickListener( new EditOrganizationClickListener( this ) );
        phoneContainer.setOnClickListener( new EditPhoneClickListener( this ) );
        websiteContainer.setOnClickListener( new WebsiteEditClickListener( this ) );

        //Set up app bar
        Toolbar toolbar = (Toolbar)findViewById( R.id.toolbar );
        int backArrowColor = ContextCompat.getColor( this, R.color.ESOrange );
        setupToolbar( toolbar, backArrowColor, false );

        //Try to pull cached info from AccountManager
        boolean errorLoadingProfile = true;
        AccountManager accountManager = AccountManager.getInstance();
        Details detail = accountManager.getAccountInfo( this );
        // The profile row is looked up by the cached account email, so a missing account or an
        // empty email skips the lookup entirely.
        if( detail != null && !TextUtils.isEmpty( detail.getEmailAddress() ) ) {

            //If successful, then retrieve Person record
            try {
                // uniqueOrThrow throws when no single row matches the email, and the catch below
                // turns that into a finished activity rather than a crash.
                person = getSessionId().getDaoSession().getUserProfileDao().queryBuilder().where( UserProfileDao.Properties.EmailAddress.isNotNull(), UserProfileDao.Properties.EmailAddress.eq( detail.getEmailAddress() ) ).uniqueOrThrow();
                errorLoadingProfile = false;
            } catch( Exception e ) {
                Log.e( "ProfileEditAct", "Person record not found: " + e.getMessage() );
                // The stack trace is printed only when the exception has no message, because
                // otherwise the log line above already carries that message.
                if( e.getMessage() == null ) e.printStackTrace();
            }
        } else {
            Log.e( "ProfileEditAct", "Account info not found; finishing activity" );
        }

        // finish() only schedules the close; onCreate still returns normally with the fields
        // unpopulated.
        if( errorLoadingProfile ) {
            finish();
        } else {

            //Populate UI fields
            populateFields();
            // Fields are filled from the local row first; the email list comes from the
            // AccountManager cache and shows only the "add" link when nothing is cached.
            populateEmails();

            //If AccountManager doesn't already have email addresses in cache, proactively issue a request for them now
            Collection<Outcome> emails = accountManager.getEmailAddresses();
            if( emails == null && (fetchEmailsTask == null || updateProfileTask.getStatus() != AsyncTask.Status.RUNNING) ) {
                new FetchEmailAddressesTask( this ).executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR );
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so if the account lost its credentials while this screen was in
        // the background, the screen closes on return.
        if( !AccountManager.getInstance().hasCredentials( this ) ) {
            Log.e( "ProfileEditAct", "Not logged in; finishing activity" );
            finish();
        }
    }

    /**
     * Rewrites every label from person, showing the "not set" label for any empty value; safe to
     * call repeatedly because each call only sets text.
     */
    final void populateFields() {
        // The avatar is reset from the stored picture only when no new image has been chosen, so a
        // repeated call does not overwrite the preview of the picked photo.
        if( TextUtils.isEmpty( photoFilePath ) && this.photoUri == null ) {
            avatarLayout.setAvatarUrlOrName( person.getPictureUrl(), person.getGivenName(), person.getFamilyName() );
            if( TextUtils.isEmpty( person.getPictureUrl() ) ) {
                avatarTextValue.setText( R.string.ProfileEditPhotoSubtitleAdd );
            } else {
                avatarTextValue.setText( R.string.ProfileEditPhotoSubtitleChange );
            }
        }
        if( TextUtils.isEmpty( person.getGivenName() ) ) {
            firstNameValue.setText( R.string.ProfileNotSetLabel );
        } else {
            firstNameValue.setText( person.getGivenName() );
        }
        if( TextUtils.isEmpty( person.getFamilyName() ) ) {
            lastNameValue.setText( R.string.ProfileNotSetLabel );
        } else {
            lastNameValue.setText( person.getFamilyName() );
        }
        if( TextUtils.isEmpty( person.getBio() ) ) {
            bioValue.setText( R.string.ProfileNotSetLabel );
        } else {
            bioValue.setText( person.getBio() );
        }
        if( TextUtils.isEmpty( person.getTitle() ) ) {
            titleValue.setText( R.string.ProfileNotSetLabel );
        } else {
            titleValue.setText( person.getTitle() );
        }
        if( TextUtils.isEmpty( person.getOrganization() ) ) {
            organizationValue.setText( R.string.ProfileNotSetLabel );
        } else {
            organizationValue.setText( person.getOrganization() );
        }
        if( TextUtils.isEmpty( person.getPhoneNumber() ) ) {
            phoneValue.setText( R.string.ProfileNotSetLabel );
        } else {
            String formatted;
            // The region-aware formatNumber overload exists from API 21 and returns null when the
            // number can't be formatted; for example, "4155550123" with "US" gives "(415)
            // 555-0123". Older devices use the single-argument form.
            if( Build.VERSION.SDK_INT >= 21 ) {
                formatted = PhoneNumberUtils.formatNumber( person.getPhoneNumber(), "US" );
            } else {
                formatted = PhoneNumberUtils.formatNumber( person.getPhoneNumber() );
            }
            // Falls back to the raw stored number whenever formatting produced null.
            String phoneString = formatted != null ? formatted : person.getPhoneNumber();
            phoneValue.setText( phoneString );
        }
        if( TextUtils.isEmpty( person.getWebsiteUrl() ) ) {
            websiteValue.setText( R.string.ProfileNotSetLabel );
        } else {
            websiteValue.setText( person.getWebsiteUrl() );
        }
    }

    /**
     * Rebuilds the email list from the AccountManager cache on each call: one inflated row per
     * address with its status, a divider after each row, and an "add" link at the end.
     */
    private void populateEmails() {
        Collection<Outcome> emails = AccountManager.getInstance().getEmailAddresses();

        //Remove prepopulated view, if it exists
        emailsContainer.removeAllViews();

        int padding = (int)CommonTools.dipToPixels( this, 16 );
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT );
        int dividerHeight = (int)CommonTools.dipToPixels( this, 1 );
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, dividerHeight );
        TypedValue selectedItemStyle = new TypedValue();
        // Resolves the theme's selectableItemBackground so the code-built "add" link shows the
        // standard touch feedback.
        this.getTheme().resolveAttribute( android.R.attr.selectableItemBackground, selectedItemStyle, true );
        if( emails != null ) {
            LayoutInflater inflater = (LayoutInflater)this.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
            for( Outcome info : emails ) {
                LinearLayout layoutView = (LinearLayout)inflater.inflate( R.layout.listitem_profile_contact_email, emailsContainer, false );
                TextView emailView = (TextView)layoutView.findViewById( R.id.email );
                TextView statusView =  (TextView)layoutView.findViewById( R.id.status );

                emailView.setText( info.getEmailAddress() );
                // The address equal to the person's email is labelled primary; only an unverified
                // primary row is clickable, and a verified primary row gets no listener.
                if( info.getEmailAddress().equals( person.getEmailAddress() ) ) {
                    statusView.setText( R.string.ProfileEmailPrimary );
                   if( info.isVerified() == false )
                       layoutView.setOnClickListener( new UnverifiedPrimaryEmailClickListener( ProfileEditActivity.this, info ) );
                } else if( info.isVerified() ) {
                    statusView.setText( R.string.ProfileEmailVerified );
                    layoutView.setOnClickListener( new VerifiedEmailClickListener( this, info ) );
                } else {
                    statusView.setText( R.string.ProfileEmailPending );
                    layoutView.setOnClickListener( new UnverifiedEmailClickListener( this, info ) );
                }

                emailsContainer.addView( layoutView );

                // A one-dip divider follows every row, including the last, so the "add" link is
                // always separated from the list.
                View verticalBar = new View( this );
                verticalBar.setLayoutParams( dividerParams );
                verticalBar.setBackgroundColor( ContextCompat.getColor( this, R.color.MaterialDividerColor ) );
                emailsContainer.addView( verticalBar );
            }
        }

        // The "add" link is built in code with 16dp padding, 16sp blue text and the resolved touch
        // background; tapping it starts the add-email flow through its listener.
        TextView addLink = new TextView( this );
        addLink.setLayoutParams( layoutParams );
        addLink.setPadding( padding, padding, padding, padding );
        addLink.setTextSize( 16 );
        addLink.setTextColor( ContextCompat.getColor( this, R.color.ESBlue ) );
        addLink.setText( R.string.ProfileEditAddEmail );
        addLink.setBackgroundResource( selectedItemStyle.resourceId );
        addLink.setOnClickListener( new AddEmailClickListener( this ) );
        emailsContainer.addView( addLink );
    }

    /**
     * Starts the camera only if some activity resolves ACTION_IMAGE_CAPTURE. The output file is
     * created first and passed as EXTRA_OUTPUT, so the full-size photo is written there, and the
     * result arrives under request code 1002.
     */
    private void dispatchCameraIntent() {
        Intent takePictureIntent = new Intent( MediaStore.ACTION_IMAGE_CAPTURE );

        //Ensure that there's a camera activity to handle the intent
        if( takePictureIntent.resolveActivity( getPackageManager() ) != null ) {

            //Create the File where the photo file will be stored
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch( IOException e ) {
                Log.e( "ProfileEditAct", "Failed to create photo file on disk." );
                e.printStackTrace();
            }

            //Continue only if the File was successfully created
            if( photoFile != null ) {
                takePictureIntent.putExtra( MediaStore.EXTRA_OUTPUT, Uri.fromFile( photoFile ) );
                startActivityForResult( takePictureIntent, 1002 );
            }
        }
    }

    /**
     * Offers GET_CONTENT from any image provider through a chooser, with the MediaStore
     * ACTION_PICK intent added as an extra initial choice; either result arrives under request
     * code 1003 with a content URI.
     */
    final void openGalleryIntent() {

        //Create intent for getting image content from third party apps
        Intent getContentIntent = new Intent();
        getContentIntent.setType( "image/*" );
        getContentIntent.setAction( Intent.ACTION_GET_CONTENT );

        //Create intent for getting image from local gallery
        Intent pickImage = new Intent( Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI );
        pickImage.setType("image/*");

        Intent chooserIntent = Intent.createChooser( getContentIntent, getString( R.string.PhotoGalleryChooserTitle ) );
        chooserIntent.putExtra( Intent.EXTRA_INITIAL_INTENTS, new Intent[]{ pickImage } );
        startActivityForResult( chooserIntent, 1003 );
    }

    /**
     * Creates a uniquely named JPEG in the public Pictures directory, which is why
     * startCameraCapture checks storage permission. It also records the path and MIME type before
     * the camera runs, because the camera result carries no data and onActivityResult reads
     * photoFilePath instead.
     */
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat( "yyyyMMdd_HHmmss" ).format( new Date() );
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_PICTURES );
        // createTempFile adds a random part between the timestamp prefix and ".jpg", so two photos
        // taken within the same second still get distinct files.
        File imageFile = File.createTempFile( imageFileName, ".jpg", storageDir );

        photoFilePath = imageFile.getAbsolutePath();
        imageMimeType = "image/jpeg";
        return imageFile;
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult( requestCode, resultCode, data );
        switch( requestCode ) {
            // A camera result carries no data; success is judged by RESULT_OK plus the path
            // recorded in createImageFile. Clearing photoUri makes the upload read from the file.
            case 1002:
                try {
                    if( resultCode == RESULT_OK && !TextUtils.isEmpty( photoFilePath ) ) {
                        this.photoUri = null;
                        this.showImagePreview( photoFilePath );
                        this.hasChanges = true;
                        // The upload URL is requested as soon as an image is chosen, so it is
                        // usually ready by the time the user presses save.
                        requestImageUploadUrl();
                    }
                } catch( Exception e ) {
                    // Any failure resets all image state, so saveChanges will not try to upload a
                    // half-recorded selection.
                    photoFilePath = null;
                    photoUri = null;
                    imageMimeType = null;
                    Log.e( "ProfileEditAct", "Unable to retrieve photo data returned from camera intent" );
                    e.printStackTrace();
                }
                break;
            case 1003:
                if( resultCode == RESULT_OK ) {
                    if( data != null ) {
                        try {
                            photoUri = data.getData();
                            this.photoFilePath = null;
                            // The gallery MIME type may be png, gif or something else; a null or
                            // unsupported type is caught and logged in requestImageUploadUrl, and
                            // no URL is requested.
                            this.imageMimeType = this.getContentResolver().getType( photoUri );
                            this.showImagePreview( photoUri );
                            this.hasChanges = true;
                            requestImageUploadUrl();
                        } catch( Exception e ) {
                            photoFilePath = null;
                            photoUri = null;
                            imageMimeType = null;
                            Log.e( "ProfileEditAct", "Unable to retrieve photo data returned from gallery intent" );
                            e.printStackTrace();
                        }
                    }
                }
                break;
            // The returned bio is shown as given, so an empty bio shows empty text rather than the
            // "not set" label.
            case 1005:

                //Handle returned edited bio
                if( resultCode == RESULT_OK ) {
                    if( data != null ) {
                        String bio = data.getStringExtra( "Bio" );
                        person.setBio( bio );
                        this.bioValue.setText( bio );
                        this.hasChanges = true;
                    }
                }
                break;
            case 1007:

                //Handle returned added email address
                if( resultCode == -556 ) {
                    if( data != null ) {
                        String email = data.getStringExtra( "EmailAddress" );
                        person.setEmailAddress( email );
                        populateEmails();
                    }
                } else if( resultCode == -555 ) {
                    populateEmails();
                }
                break;
        }
    }

    /**
     * Prefixes "file:" so Picasso loads the path as a file URI; for example
     * "/sdcard/Pictures/a.jpg" becomes "file:/sdcard/Pictures/a.jpg". The image then loads
     * asynchronously into the avatar view.
     */
    private void showImagePreview( String filePath ) {
        if( !TextUtils.isEmpty( filePath ) ) {
            try {
                if( !filePath.startsWith( "file:" ) ) {
                    filePath = "file:" + filePath;
                }
                PicassoProvider.getPicasso( getApplicationContext() ).load( filePath )
                       .into( avatarLayout.getImageViewReferenceForAsyncDownload() );
            } catch( Exception e ) {
                Log.e( "ProfileEditAct", "Failed to load image preview: " + e.getMessage() );
                if( e.getMessage() == null ) e.printStackTrace();
            }
        } else {
            Log.e( "ProfileEditAct", "FilePath is invalid, unable to set image preview" );
        }
    }

    /**
     * Content-URI overload used for gallery picks; Picasso resolves the URI itself.
     */
    private void showImagePreview( Uri fileUri ) {
        if( fileUri != null ) {
            try {
                PicassoProvider.getPicasso( getApplicationContext() ).load( fileUri )
                       .into( avatarLayout.getImageViewReferenceForAsyncDownload() );
            } catch( Exception e ) {
                Log.e( "ProfileEditAct", "Failed to load image preview: " + e.getMessage() );
                if( e.getMessage() == null ) e.printStackTrace();
            }
        } else {
            Log.e( "ProfileEditAct", "FileUri is invalid, unable to set image preview" );
        }
    }

    /**
     * Only write permission is checked. If it is missing, both read and write are requested under
     * code 202, and onRequestPermissionsResult starts the camera once they are granted.
     */
    public void startCameraCapture() {
        int writeExternalPermission = ActivityCompat.checkSelfPermission( this, Manifest.permission.WRITE_EXTERNAL_STORAGE );
        if( writeExternalPermission == PackageManager.PERMISSION_GRANTED ) {
            this.dispatchCameraIntent();
        } else {
            String[] permissions = { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };
            ActivityCompat.requestPermissions( this, permissions, 202 );
        }
    }

    @Override
    public void onRequestPermissionsResult( int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults ) {
        switch( requestCode ) {
            case 202:
                // Only the first result is checked, and with the order requested above that is the
                // READ_EXTERNAL_STORAGE result.
                if( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ) {
                    Log.d( "ProfileEditAct", "External storage permissions granted." );
                    this.dispatchCameraIntent();
                } else {

                    //Alert UI that permissions failed
                    Log.w( "ProfileEditAct", "Unable to obtain external storage permissions." );
                    Toast.makeText( this, R.string.ErrorPermissionDeniedStorageCamera, Toast.LENGTH_SHORT ).show();
                }
                break;
            default:
                super.onRequestPermissionsResult( requestCode, permissions, grantResults );
        }
    }

    /**
     * Commits changes to this Person object (and any associated image) to the remote
     * API. This is a two-step process. The image must successfully be uploaded to the
     * S3 bucket specified in the API URL response. Following that success, the profile
     * data gets sent to the API.
     */
    private void saveChanges() {
        // The order of the branches is the order of the save chain. Each task's completion calls
        // back into saveChanges, which then falls to the next branch. Example with a gallery image
        // and a new email: upload, which clears imageUploadUrl; then version refresh, which clears
        // hasNewEmail; then UpdateProfileTask, which finishes on success.
        if( isFetchingUploadUrl ) {
            // Defers the save while the URL request runs; the spinner shown here is dismissed by
            // GetImageUploadUrlTask before it calls uploadImage.
            isSavePending = true;
            LoadingDialogFragment dialog = LoadingDialogFragment.newInstance( getString( R.string.DialogMessageSaving ) );
            dialog.show( getSupportFragmentManager(), "LoadingDialogFragment" );
        } else if( !TextUtils.isEmpty( imageUploadUrl ) && (!TextUtils.isEmpty( photoFilePath ) || photoUri != null) ) {

            //Upload image before pushing profile to server; the upload method will
            //re-attempt to save changes once the image is uploaded.
            uploadImage();
        } else if( hasNewEmail ) {

            //Pull the latest version code first so the profile is saved from the current value.
            if( latestVersionTask == null || latestVersionTask.getStatus() != AsyncTask.Status.RUNNING ) {
                latestVersionTask = new GetLatestVersionCodeTask( this );
                latestVersionTask.executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR );
            }
        } else {
            // The last branch pushes person as it stands; on success, UpdateProfileTask closes the
            // screen.
            if( updateProfileTask == null || updateProfileTask.getStatus() != AsyncTask.Status.RUNNING ) {
                updateProfileTask = new UpdateProfileTask( this, person );
                updateProfileTask.executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR );
            }
        }
    }

    /**
     * Starts an AddEmailTask unless one is already running; a second tap while a request is in
     * flight is dropped.
     */
    void addEmail( String emailAddress ) {
        if( addEmailTask == null || addEmailTask.getStatus() != AsyncTask.Status.RUNNING ) {
            addEmailTask = new AddEmailTask( this, emailAddress );
            addEmailTask.executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR );
        }
    }

    /**
     * Obtain a signed upload URL from the API for the selected image. This task is started
     * immediately after the user selects a photo from the camera or photo gallery; if the
     * user clicks save while it is still running, the upload continues once it completes.
     */
    private void requestImageUploadUrl() {
        // Maps the MIME type case-insensitively to an extension; for example "image/PNG" gives
        // "png". Any other type logs and returns without setting isFetchingUploadUrl, so a later
        // save does not wait for a URL.
        if( getUploadUrlTask == null || getUploadUrlTask.getStatus() != AsyncTask.Status.RUNNING ) {
            if( TextUtils.isEmpty( imageMimeType ) ) {
                Log.e( "ProfileEditAct", "MIME type was invalid; cannot obtain image upload URL" );
            } else {
                String imageType;
                if( imageMimeType.equalsIgnoreCase( "image/jpeg" ) ) {
                    imageType = "jpg";
                } else if( imageMimeType.equalsIgnoreCase( "image/png" ) ) {
                    imageType = "png";
                } else if( imageMimeType.equalsIgnoreCase( "image/gif" ) ) {
                    imageType = "gif";
                } else {
                    Log.e( "ProfileEditAct", "Unrecognized MIME type; cannot obtain image upload URL: " + imageMimeType );
                    return;
                }

                // The flag is set before the task starts, so a save pressed before the task
                // finishes is always deferred rather than racing ahead.
                this.isFetchingUploadUrl = true;
                getUploadUrlTask = new GetImageUploadUrlTask( this, imageType, imageMimeType );
                getUploadUrlTask.executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR );
            }
        }
    }

    /**
     * Hands the task the current URL, path, URI and MIME type as they stand; an empty URL only
     * logs, so nothing further happens in the save chain.
     */
    private void uploadImage() {
        if( TextUtils.isEmpty( imageUploadUrl ) ) {
            Log.e( "ProfileEditAct", "uploadImage() failed. imageUploadUrl is invalid." );
        } else if( uploadImageTask == null || uploadImageTask.getStatus() != AsyncTask.Status.RUNNING ) {
            uploadImageTask = new UploadImageTask( ProfileEditActivity.this, person, imageUploadUrl, photoFilePath, photoUri, imageMimeType );
            uploadImageTask.executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR );
        }
    }

    @Override
    public void onBackPressed() {
        handleBackPressed();
    }

    /**
     * Finishes the activity, first displaying a confirmation dialog if changes to the
     * profile had been made during this session.
     */
    private void handleBackPressed() {
        // With unsaved changes, shows a yes/no dialog under the tag "YesNoDialogFragment"; its
        // listener receives this activity, and the answer is handled there.
        if( hasChanges ) {
            ConfirmDialogFragment dialog = ConfirmDialogFragment.newInstance();
            Bundle args = new Bundle();
            args.putInt( "iconId", 0 );
            args.putString( "title", this.getString( android.R.string.cancel ) );
            args.putString( "message", this.getString( R.string.DialogMessageConfirmCancel ) );
            args.putString( "yesButtonText", this.getString( R.string.Yes ) );
            args.putString( "noButtonText", this.getString( R.string.No ) );
            dialog.setArguments( args );
            dialog.setListener( new ProfileEditCallbackListener( this ) );
            dialog.show( getSupportFragmentManager(), "YesNoDialogFragment" );
        } else {
            finish();
        }
    }

    /**
     * Looks up the dialog by the same tag handleBackPressed used. Any exception, such as a dismiss
     * after the activity saved its state, is swallowed with a warning.
     */
    final void dismissYesNoDialog() {
        try {

            //Find dialog if it is being displayed
            ConfirmDialogFragment dialog = (ConfirmDialogFragment)getSupportFragmentManager().findFragmentByTag( "YesNoDialogFragment" );
            if( dialog != null ) dialog.dismiss();
        } catch( Exception e ) {
            Log.w( "ProfileEditAct", "Could not close dialog fragment" );
            return;
        }
    }

    /* ---------------------------------------------------------------------------------------- */
    /* ---------------------------------------------------------------------------------------- */
    /* --------                          AppBar Menu Operations                          ------ */
    /* ---------------------------------------------------------------------------------------- */
    /* ---------------------------------------------------------------------------------------- */

    @Override
    public boolean onCreateOptionsMenu( Menu menu ) {
        super.onCreateOptionsMenu( menu );
        MenuInflater inflater = getMenuInflater();
        inflater.inflate( R.menu.profile_edit, menu );
        return true;
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        boolean success = true;
        // The toolbar home button goes through the same confirmation as the back key.
        if( item.getItemId() == android.R.id.home ) {        //Cancelled; return to previous screen

            handleBackPressed();
        } else if( item.getItemId() == R.id.save ) {        //Profile changes confirmed; save them and return to previous screen

            // Save with nothing marked changed simply closes the screen without any network call.
            if( hasChanges ) {
                saveChanges();
            } else {
                finish();
            }
        } else {
            success = super.onOptionsItemSelected( item );
        }
        return success;
    }

    /* ---------------------------------------------------------------------------------------- */
    /* ---------------------------------------------------------------------------------------- */
    /* --------                             Nested AsyncTasks                            ------- */
    /* ---------------------------------------------------------------------------------------- */
    /* ---------------------------------------------------------------------------------------- */

    /**
     * Retrieves latest email addresses associated with the verified primary email
     * address on the account.
     */
    private class FetchEmailAddressesTask extends AsyncTask< Void, Integer, ApiResponse2 > {

        private Context context;

        public FetchEmailAddressesTask( Context c ) {
            this.context = c;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            //If we have a session in place, show a loading progress spinner via a DialogFragment.
            if( getSessionId().isNetworkAvailable() ) {
                LoadingDialogFragment dialog = LoadingDialogFragment.newInstance( getString( R.string.DialogMessageLoading ) );
                dialog.show( getSupportFragmentManager(), "LoadingDialogFragment" );
            }
        }

        @Override
        protected ApiResponse2 doInBackground( Void... params ) {

            //Check for valid session ID
            ApiResponse2 apiResponse2;
            if( !getSessionId().isNetworkAvailable() ) {
                // The offline failure carries no status code, so the log line below records
                // whatever default ApiResponse2 holds.
                apiResponse2 = new ApiResponse2( false );
            } else {
                AccountManager accountManager = AccountManager.getInstance();
                apiResponse2 = accountManager.pullProfile( context );
            }
            return apiResponse2;
        }

        @Override
        protected void onPostExecute( ApiResponse2 response ) {
            super.onPostExecute( response );
            LoadingDialogFragment loadingDialog = (LoadingDialogFragment)getSupportFragmentManager().findFragmentByTag( "LoadingDialogFragment" );
            if( loadingDialog != null ) {
                // dismissAllowingStateLoss is used because the task can finish after the activity
                // has saved its state, when a plain dismiss would throw.
                loadingDialog.dismissAllowingStateLoss();
            }
            if( response.success ) {
                populateEmails();
            } else {

                //Report errors to log and display
                Log.e( "ProfileEditAct", "FetchEmailAddressesTask failed: " + response.statusCode );
                Toast.makeText( context, R.string.ErrorUnableToLoadProfileEmails, Toast.LENGTH_SHORT ).show();
            }
        }
    }

    /**
     * Final step of the save chain: pushes person through AccountManager and closes the screen on
     * success; on failure it stays open so the user can retry.
     */
    private class UpdateProfileTask extends AsyncTask< Void, Integer, ApiResponse2 > {

        private Context context;
        private UserProfile person;

        public UpdateProfileTask( Context c, UserProfile person ) {
            this.context = c;
            this.person = person;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            //If we have a session in place, show a loading progress spinner via a DialogFragment.
            Fragment dialog = getSupportFragmentManager().findFragmentByTag( "LoadingDialogFragment" );
            // Skips showing a second spinner when one is already visible, for example the one left
            // open by GetLatestVersionCodeTask when it calls saveChanges again.
            if( getSessionId().isNetworkAvailable() && (dialog == null || !dialog.isVisible()) ) {
                try {
                    LoadingDialogFragment dialogFragment = LoadingDialogFragment.newInstance( getString( R.string.DialogMessageSaving ) );
                    dialogFragment.show( getSupportFragmentManager(), "LoadingDialogFragment" );
                } catch( Exception e ) {
                    Log.e( "ProfileEditAct", "Failed to show dialog: " + e.getMessage() );
                }
            }
        }

        @Override
        protected ApiResponse2 doInBackground( Void... params ) {

            //Check for valid session ID
            ApiResponse2 apiResponse2;
            if( !getSessionId().isNetworkAvailable() ) {
                // -999 marks the offline case and is mapped below to the connection error text.
                apiResponse2 = new ApiResponse2( false, -999 );
            } else {
                AccountManager accountManager = AccountManager.getInstance();
                apiResponse2 = accountManager.pushProfile( context, person );
            }
            return apiResponse2;
        }

        @Override
        protected void onPostExecute( ApiResponse2 response ) {
            super.onPostExecute( response );
            LoadingDialogFragment dialog = (LoadingDialogFragment)getSupportFragmentManager().findFragmentByTag( "LoadingDialogFragment" );
            if( dialog != null ) {
                dialog.dismissAllowingStateLoss();
            }
            if( response.success ) {
                Log.v( "ProfileEditAct", "Saved profile successfully" );
                finish();
            } else {

                //Report errors to log and display
                Log.e( "ProfileEditAct", "UpdateProfileTask failed: " + response.statusCode );
                CharSequence errorText;
                switch( response.statusCode ) {
                    case -999:
                        errorText = getString( R.string.ErrorUnableToConnectFatal );
                        break;
                    case -996:
                        errorText = getString( R.string.ErrorPermissionDeniedInternet );
                        break;
                    default:
                        errorText = getString( R.string.ErrorProfileFailedToUpdate );
                        break;
                }
                Toast.makeText( context, errorText, Toast.LENGTH_SHORT ).show();
            }
        }
    }

    /**
     * Uses the {@link AccountManager} singleton to pull the latest profile, whose version
     * code is copied onto the edited profile before it is saved.
     */
    private class GetLatestVersionCodeTask extends AsyncTask< Void, Integer, ApiResponse2 > {
        private Context context;

        public GetLatestVersionCodeTask( Context c ) {
            this.context = c;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            //If we have a session in place, show a loading progress spinner via a DialogFragment.
            ProfileEditActivity profileEditActivity = ProfileEditActivity.this;
            FragmentManager fragmentManager = profileEditActivity.getSupportFragmentManager();
            Fragment loadingDialog = fragmentManager.findFragmentByTag("LoadingDialogFragment");
            // Shows the spinner only if none is visible, since saveChanges may already have shown
            // one.
            if( profileEditActivity.getSessionId().isNetworkAvailable() && (loadingDialog == null || !loadingDialog.isVisible()) ) {
                LoadingDialogFragment dialog = LoadingDialogFragment.newInstance( getString( R.string.DialogMessageSaving ) );
                dialog.show(profileEditActivity.getSupportFragmentManager(), "LoadingDialogFragment");
            }
        }

        @Override
        protected ApiResponse2 doInBackground( Void... params ) {
            //Check for valid session ID
            ApiResponse2 apiResponse2;
            if( !getSessionId().isNetworkAvailable() ) {
                apiResponse2 = new ApiResponse2( false, -999 );
            } else {
                apiResponse2 = AccountManager.getInstance().pullProfile( context );
            }
            return apiResponse2;
        }

        @Override
        protected void onPostExecute( ApiResponse2 response ) {
            super.onPostExecute(response);
            //Copy the latest version code onto the edited profile
            if( response.success == true ) {
                UserProfile newPerson = AccountManager.getInstance().getProfile( context );
                if( newPerson != null ) {
                    person.setVersion(newPerson.getVersion());
                }
                //Indicate that we handled the version code
                hasNewEmail = false;
                saveChanges();
            } else {

                //Hide loading spinner
                FragmentManager fragmentManager = getSupportFragmentManager();
                LoadingDialogFragment dialog = (LoadingDialogFragment)fragmentManager.findFragmentByTag( "LoadingDialogFragment" );
                if( dialog != null ) dialog.dismissAllowingStateLoss();

                //Report errors to log and display
                Log.e( "ProfileEditAct", "GetLatestVersionCodeTask failed: " + response.statusCode );

                CharSequence errorText;
                switch( response.statusCode ) {
                    case -999:
                        errorText = getString( R.string.ErrorUnableToConnectFatal );
                        break;
                    case -996:
                        errorText = getString( R.string.ErrorPermissionDeniedInternet );
                        break;
                    default:
                        errorText = getString( R.string.ErrorProfileFailedToUpdate );
                        break;
                }
                Toast.makeText( context, errorText, Toast.LENGTH_SHORT ).show();
            }
        }
    }

    /**
     * Uses the {@link NetworkDelegate2} singleton to request a signed image upload URL.
     */
    private class GetImageUploadUrlTask extends AsyncTask< Void, Integer, ApiResponse2 > {
        private Context context;
        private String imageType, mimeType;

        public GetImageUploadUrlTask( Context c, String imageType, String mimeType ) {
            super();
            this.context = c;
            this.imageType = imageType;
            this.mimeType = mimeType;
        }

        @Override
        protected ApiResponse2 doInBackground( Void... params ) {

            //Check for valid session ID
            ApiResponse2 apiResponse2;
            if( !getSessionId().isNetworkAvailable() ) {
                apiResponse2 = new ApiResponse2( false, -999 );
            } else {
                // A missing or empty access token fails the request without a status code.
                AuthToken authToken = AccountManager.getInstance().getAuthToken( context, false );
                if( authToken == null || TextUtils.isEmpty( authToken.getAccessToken() ) ) {
                    Log.e( "ProfileEditAct", "Failed to acquire auth token" );
                    apiResponse2 = new ApiResponse2( false );
                } else {
                    NetworkDelegate2 networkDelegate2 = NetworkDelegate2.getInstance();
                    apiResponse2 = networkDelegate2.getImageUploadUrl( context, authToken.getAccessToken(), imageType, mimeType );
                }
            }
            return apiResponse2;
        }

        @Override
        protected void onPostExecute( ApiResponse2 response ) {
            super.onPostExecute( response );
            // Cleared first so that the uploadImage call below, and any later save, no longer
            // defer.
            ProfileEditActivity.this.isFetchingUploadUrl = false;
            if( response.success == true ) {
                try {
                    // The body is read as a JSON string, and only its "imageURL" member is used. A
                    // parse failure leaves imageUploadUrl at its earlier value.
                    JSONObject obj = new JSONObject( (String)response.body );
                    imageUploadUrl = CommonTools.getOptionalString( obj, "imageURL" );
                } catch( Exception e ) {
                    Log.e( "ProfileEditAct", "GetImageUploadURLTask succeeded, but couldn't parse the response: " + e.getMessage() );
                    if( e.getMessage() == null ) e.printStackTrace();
                }
            } else {

                //Report errors to log
                Log.e( "ProfileEditAct", "GetImageUploadURLTask failed: " + response.statusCode );
                // A failed request clears the URL, so saveChanges will not try to upload.
                imageUploadUrl = null;
            }

            //If user clicked save, then continue with the save process
            if( ProfileEditActivity.this.isSavePending ) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                LoadingDialogFragment dialog = (LoadingDialogFragment)fragmentManager.findFragmentByTag( "LoadingDialogFragment" );
                if( dialog != null ) dialog.dismissAllowingStateLoss();

                uploadImage();
            }
        }
    }

    /**
     * Uploads the selected image to the signed upload URL with an HTTP PUT. A camera photo
     * is streamed from disk with progress updates; a gallery image is streamed from its
     * content URI.
     */
    private class UploadImageTask extends AsyncTask< Void, Integer, ApiResponse2 > {

        private Context context;
        private String imageUrl = null, filePath = null, mimeType = null;
        private Uri imageUri = null;
        private UserProfile person;

        public UploadImageTask( Context c, UserProfile person, String imageUrl, String filePath, Uri imageUri, String mimeType ) {
            super();
            this.context = c;
            this.person = person;
            this.imageUrl = imageUrl;
            this.filePath = filePath;
            this.imageUri = imageUri;
            this.mimeType = mimeType;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            //If we have a session in place, hide header icons and display progress bar
            if( getSessionId().isNetworkAvailable() ) {
                avatarTextContainer.setVisibility( View.GONE );
                avatarUploadProgressContainer.setVisibility( View.VISIBLE );
                cameraButton.setVisibility( View.GONE );
                galleryButton.setVisibility( View.GONE );
                if( filePath != null ) {

                    //Reset progress to 0
                    avatarUploadProgressBar.setIndeterminate( false );
                    avatarUploadProgressBar.setProgress( 0 );
                    avatarUploadProgressBar.setMax( 100 );
                } else if( imageUri != null ) {
                    avatarUploadProgressBar.setIndeterminate( true );
                }
            }
        }

        /**
         * Uploads a photo to the S3 bucket. This can be a file photo uploaded
         * as a result of the camera activity intent, or it can be a photo selected from
         * the photo gallery. These two methods result in different URIs, and as such are
         * handled differently.
         */
        @Override
        protected ApiResponse2 doInBackground( Void... params ) {

            //Check for valid session ID
            ApiResponse2 apiResponse2;
            // Offline gives -999 and a missing INTERNET permission gives -996; onPostExecute maps
            // both to their own error texts.
            if( !getSessionId().isNetworkAvailable() ) {
                apiResponse2 = new ApiResponse2( false, -999 );
            } else if( ContextCompat.checkSelfPermission( context, Manifest.permission.INTERNET ) != PackageManager.PERMISSION_GRANTED ) {
                apiResponse2 = new ApiResponse2( false, -996 );
            } else {
                int BUFF_LEN = 1024;
                HttpURLConnection httpCon = null;
                try {
                    URL url = new URL( imageUrl );
                    httpCon = (HttpURLConnection)url.openConnection();
                    // setDoOutput enables the request body for the PUT, and the Content-Type sent
                    // is the MIME type recorded when the image was chosen.
                    httpCon.setDoOutput( true );
                    httpCon.setRequestMethod( "PUT" );
                    httpCon.addRequestProperty( "Expect", "100-Continue" );
                    httpCon.addRequestProperty( "Content-Type", mimeType );
                    if( filePath != null ) {

                        //###############################################################################
                        //# Attempt to upload the file image to the S3 endpoint, with progress handling #
                        //###############################################################################
                        File photoFile = new File( filePath );
                        if( photoFile.exists() ) {
                            // The file length is the progress denominator; the loop runs only
                            // while read returns bytes, so an empty file publishes no progress.
                            int totalSize = (int)photoFile.length();
                            FileInputStream fis = new FileInputStream( photoFile );
                            BufferedInputStream bis = new BufferedInputStream( fis );
                            BufferedOutputStream outStream = new BufferedOutputStream( httpCon.getOutputStream() );

                            byte[] buf = new byte[BUFF_LEN];
                            long totalBytesRead = 0;
                            int bytesRead;
                            while( (bytesRead = bis.read( buf )) > 0 ) {
                                outStream.write( buf, 0, bytesRead );
                                totalBytesRead += bytesRead;
                                // The long multiply keeps totalBytesRead*100 from overflowing.
                                // Example with a 2500-byte file and the 1024-byte buffer: reads of
                                // 1024, 1024 and 452 bytes publish 40, 81 and 100.
                                int progress = (int)((totalBytesRead * 100)/totalSize);
                                publishProgress( progress );
                            }
                            outStream.flush();
                            outStream.close();
                            bis.close();
                        } else {
                            Log.e( "ProfileEditAct", "UploadImageTask failed: file does not exist" );
                            // The early return still runs the finally block, so the connection is
                            // disconnected.
                            apiResponse2 = new ApiResponse2( false );
                            return apiResponse2;
                        }
                    } else if( imageUri != null ) {

                        //###############################################################################
                        //# Attempt to upload the photo gallery image to S3                             #
                        //###############################################################################
                        BufferedInputStream bis = new BufferedInputStream( getContentResolver().openInputStream( imageUri ) );
                        BufferedOutputStream outStream = new BufferedOutputStream( httpCon.getOutputStream() );

                        byte[] buf = new byte[BUFF_LEN];
                        int bytesRead;
                        while( (bytesRead = bis.read( buf )) > 0 ) {
                            outStream.write( buf, 0, bytesRead );
                        }
                        outStream.flush();
                        outStream.close();
                        bis.close();
                    }

                    //Any status outside the 2xx range counts as a failed upload
                    int responseCode = httpCon.getResponseCode();
                    if( responseCode >= 200 && responseCode < 300 ) {
                        apiResponse2 = new ApiResponse2( true, responseCode );
                    } else {
                        Log.e( "ProfileEditAct", "Received unknown status code (" + responseCode + "); request failed." );
                        apiResponse2 = new ApiResponse2( false, responseCode );
                    }
                } catch( Exception e ) {
                    Log.e( "ProfileEditAct", "Error attempting to upload file to S3: " + e.getMessage() );
                    e.printStackTrace();
                    // Any exception, such as a malformed URL or a broken stream, becomes a failure
                    // without a status code; finally still disconnects.
                    apiResponse2 = new ApiResponse2( false );
                } finally {
                    if( httpCon != null ) httpCon.disconnect();
                }
            }
            return apiResponse2;
        }

        @Override
        protected void onProgressUpdate( Integer... progress ) {
            super.onProgressUpdate( progress );
            avatarUploadProgressBar.setProgress( progress[0] );
        }

        @Override
        protected void onPostExecute( ApiResponse2 response ) {
            super.onPostExecute( response );
            // The subtitle container comes back whatever the outcome.
            avatarUploadProgressContainer.setVisibility( View.GONE );
            avatarTextContainer.setVisibility( View.VISIBLE );
            if( response.success == true ) {

                //Get base URL (to the S3 endpoint) minus the querystring variables
                String[] textSplit = imageUrl.split( "\\?" );
                person.setPictureUrl(textSplit[0]);
                // Clearing the upload URL makes the following saveChanges skip the upload branch.
                // photoUri is left as it is, but the branch also needs the URL.
                imageUploadUrl = null;
                photoFilePath = null;
                imageMimeType = null;

                //Update UI to denote success
                avatarTextValue.setText( R.string.PhotoUploadSuccessful );
                // The header icons stay hidden after a successful upload, so no second image can
                // be chosen in this session.
                cameraButton.setVisibility( View.GONE );
                galleryButton.setVisibility( View.GONE );

                //Attempt to save changes at this point
                saveChanges();
            } else {
                // On failure the icons return (the camera only if the device has one), and
                // imageUploadUrl is kept, so pressing save again retries the upload with the same
                // URL.
                if( hasCamera ) {
                    cameraButton.setVisibility( View.VISIBLE );
                }
                galleryButton.setVisibility( View.VISIBLE );
                Log.e( "ProfileEditAct", "UploadImageTask failed: " + response.statusCode );
                avatarTextValue.setText( R.string.PhotoUploadFailed );
                CharSequence errorText;
                switch( response.statusCode ) {
                    case -999:
                        errorText = getString( R.string.ErrorNoConnection );
                        break;
                    case -998:
                        errorText = getString( R.string.ErrorInvalidSession );
                        break;
                    case -996:
                        errorText = getString( R.string.ErrorPermissionDeniedInternet );
                        break;
                    default:
                        errorText = getString( R.string.ErrorProfileFailedToUpdate );
                        break;
                }
                Toast.makeText( context, errorText, Toast.LENGTH_SHORT ).show();
            }
        }
    }

    /**
     * Sends the new address through NetworkDelegate2.changeEmail with the current access token,
     * then records the address in the AccountManager cache and redraws the list.
     */
    private class AddEmailTask extends AsyncTask< Void, Integer, ApiResponse2 > {

        private Context context;
        private String email = null;

        public AddEmailTask( Context c, String email ) {
            super();
            this.context = c;
            this.email = email;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            //If we have a session in place, show a loading progress spinner via a DialogFragment.
            if( getSessionId().isNetworkAvailable() ) {
                LoadingDialogFragment dialog = LoadingDialogFragment.newInstance( getString( R.string.DialogMessageAdding ) );
                dialog.show( getSupportFragmentManager(), "LoadingDialogFragment" );
            }
        }

        @Override
        protected ApiResponse2 doInBackground( Void... params ) {

            //Check for valid session ID
            ApiResponse2 apiResponse2;
            if( !getSessionId().isNetworkAvailable() ) {
                apiResponse2 = new ApiResponse2( false, -999 );
            } else {
                AuthToken authToken = AccountManager.getInstance().getAuthToken( context, false );
                if( authToken == null || TextUtils.isEmpty( authToken.getAccessToken() ) ) {
                    Log.e( "ProfileEditAct", "Failed to acquire auth token" );
                    apiResponse2 = new ApiResponse2( false );
                } else {
                    NetworkDelegate2 networkDelegate2 = NetworkDelegate2.getInstance();
                    apiResponse2 = networkDelegate2.changeEmail( context, authToken.getAccessToken(), email );
                }
            }
            return apiResponse2;
        }

        @Override
        protected void onPostExecute( ApiResponse2 response ) {
            super.onPostExecute( response );

            //Get instance of ProfileEditActivity owning this AsyncTask
            ProfileEditActivity activity = ProfileEditActivity.this;

            //Hide the loading progress spinner
            LoadingDialogFragment loadingDialog = (LoadingDialogFragment)activity.getSupportFragmentManager().findFragmentByTag( "LoadingDialogFragment" );
            if( loadingDialog != null ) {
                loadingDialog.dismissAllowingStateLoss();
            }

            //First we need to verify that the account was updated successfully
            if( response.success == true ) {
                // hasNewEmail makes the next save refresh the profile version before pushing;
                // populateEmails shows the new address from the updated cache.
                hasNewEmail = true;
                AccountManager.getInstance().addEmailAddress( email, false );
                populateEmails();
            } else {

                //Report errors to log and display
                CharSequence errorText;
                Log.e( "ProfileEditAct", "AddEmailTask failed: " + response.statusCode );
                // 401 and 409 are HTTP statuses from the server and show the invalid-session and
                // email-in-use texts; -999 and -996 come from the offline and permission checks.
                switch( response.statusCode ) {
                    case 401:
                        errorText = activity.getString( R.string.ErrorInvalidSession );
                        break;
                    case -999:
                        errorText = activity.getString( R.string.ErrorNoConnection );
                        break;
                    case 409:
                        errorText = activity.getString( R.string.ErrorEmailInUse );
                        break;
                    case -996:
                        errorText = activity.getString( R.string.ErrorPermissionDeniedInternet );
                        break;
                    default:
                        errorText = activity.getString( R.string.ErrorFailedToAdd );
                        break;
                }
                Toast.makeText( context, errorText, Toast.LENGTH_SHORT ).show();
            }
        }
    }
}
