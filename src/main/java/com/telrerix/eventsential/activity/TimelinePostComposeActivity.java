/*
 * Lets a signed-in user write a text post for the selected event's timeline, optionally tag a
 * session and attach one photo from the camera or the gallery, then send it to the backend. A
 * photo goes up in two background stages: as soon as it is picked, ImageUploadUrlTask asks the
 * backend for an upload URL and an asset id; when the user confirms the post, ImageUploadTask PUTs
 * the image bytes to that URL and on success calls submitPost again, which then runs
 * PostTimelineTask with the asset id. The fields uploadingImage, postPending, imageUploadUrl,
 * assetId, photoFilePath, photoUri and mimeType carry state between these stages and decide which
 * branch submitPost takes. On success the new post id is added to the stored pending set and
 * returned to the caller as the activity result.
 */
package com.telrerix.eventsential.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.telrerix.eventsential.R;
import com.telrerix.eventsential.Session2;
import com.telrerix.eventsential.UserProfile;
import com.telrerix.eventsential.account.AccountManager;
import com.telrerix.eventsential.account.ApiResponse2;
import com.telrerix.eventsential.account.NetworkDelegate2;
import com.telrerix.eventsential.dialogs.ConfirmCallback;
import com.telrerix.eventsential.dialogs.ConfirmDialogFragment;
import com.telrerix.eventsential.dialogs.LoadingDialogFragment;
import com.telrerix.eventsential.model.AuthToken;
import com.telrerix.eventsential.util.AvatarLayout;
import com.telrerix.eventsential.util.CommonTools;
import com.telrerix.eventsential.util.PicassoProvider;
import com.telrerix.eventsential.util.PreferenceStore;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Allows the user to compose a new comment/question via the Timeline feature,
 * and submit it to the backend.
 */

public class TimelinePostComposeActivity extends InnerActivity {

    // Menu items
    private MenuItem postMenuItem = null;

    // Request codes
    private static final int REQUEST_EXTERNAL_STORAGE = 202;
    /**
     * Codes passed to startActivityForResult and matched in onActivityResult: camera capture,
     * gallery pick and session picker. REQUEST_EXTERNAL_STORAGE above is used only for the runtime
     * storage permission prompt.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 1002;
    private static final int REQUEST_IMAGE_GALLERY = 1003;
    private static final int REQUEST_SESSION = 1006;

    // Controls
    private AvatarLayout avatar;
    private EditText messageInput;
    private RelativeLayout sessionRow;
    private ImageView sessionIcon;
    LinearLayout cameraRow;
    private ImageView cameraIcon;
    LinearLayout galleryRow;
    private ImageView galleryIcon;
    /**
     * Holds the photo preview. While it is visible, the camera row, the gallery row and their
     * separators are hidden, so at most one photo is attached at a time.
     */
    FrameLayout photoContainer;
    ImageView photo;
    private ImageButton photoDelete;
    /**
     * Shown by ImageUploadTask while bytes are being sent. confirmDeletePhoto checks its
     * visibility to refuse deletion during an upload.
     */
    private LinearLayout photoUploadProgressContainer;
    private ProgressBar photoUploadProgressBar;
    View sessionSeparator;
    View cameraSeparator;

    // Data
    private PostTimelineTask postTask = null;
    /**
     * Running task references are kept so startImageUpload, uploadImage2 and submitPost can skip
     * launching a second task while one of the same kind has status RUNNING.
     */
    private ImageUploadUrlTask imageUploadUrlTask = null;
    private ImageUploadTask imageUploadTask = null;
    /**
     * Tagged session id. It is 0 when the launching intent gave none and null after the user
     * clears the tag. It is passed as-is to PostTimelineTask.
     */
    Long eventItemId = null;
    /**
     * Asset id taken from the upload URL response (optLong, so 0 when the key is absent). It is
     * null until then and is reset to null when the photo is deleted.
     */
    private Long assetId = null;
    String sessionName = null;
    /**
     * photoFilePath and photoUri are the two alternative photo sources. A camera capture sets the
     * path and clears the uri, and a gallery pick does the opposite. ImageUploadTask reads from
     * the path first and falls back to the uri.
     */
    String photoFilePath = null;
    /**
     * Set by ImageUploadUrlTask. It is cleared after a successful upload or a failed URL request,
     * which steers submitPost away from the upload branch.
     */
    private String imageUploadUrl = null;
    String mimeType = null;
    Uri photoUri = null;
    /**
     * uploadingImage is true while the upload URL request is in flight. postPending records that
     * the user submitted during that window, so the URL task's onPostExecute starts the upload
     * itself.
     */
    private boolean uploadingImage = false;
    private boolean postPending = false;
    /**
     * Decided once in onCreate. confirmDeletePhoto uses it so the camera row is only re-shown on
     * devices that have a camera.
     */
    boolean hasCamera = false;
    private Tracker googleClient;

    // Layout row variables
    TextView sessionLabel;
    ImageButton sessionClear;

    // Built-In Callbacks

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timeline_post_compose);

        // The inherited eventLoadFailed flag ends the screen before any views or the selected
        // event are touched.
        if (eventLoadFailed) {
            finish();
            return;
        }

        // Initialize the toolbar
        int primaryColor = ContextCompat.getColor(this, R.color.ESBlue);
        // Starts from ESBlue and switches to the event's branding color when the event has one.
        // The result colors the toolbar and a pre-tagged session label.
        if (getSessionId().getSelectedEvent() != null && getSessionId().getSelectedEvent().getBrandingColor() != null)
            primaryColor = getSessionId().getSelectedEvent().getBrandingColor();
        setupToolbar((Toolbar) findViewById(R.id.toolbar), primaryColor, true);

        // Retrieve any parameter data passed into the Activity
        eventItemId = getIntent().getLongExtra("EventItemID", 0L);
        sessionName = getIntent().getStringExtra("SessionName");

        // Initialize the controls
        avatar = (AvatarLayout)findViewById(R.id.avatar);
        messageInput = (EditText) findViewById(R.id.content);
        sessionRow = (RelativeLayout)findViewById(R.id.sessionRow);
        sessionIcon = (ImageView)findViewById(R.id.sessionIcon);
        cameraRow = (LinearLayout)findViewById(R.id.cameraRow);
        cameraIcon = (ImageView)findViewById(R.id.cameraIcon);
        galleryRow = (LinearLayout)findViewById(R.id.galleryRow);
        galleryIcon = (ImageView)findViewById(R.id.galleryIcon);
        photoContainer = (FrameLayout)findViewById(R.id.photoContainer);
        photo = (ImageView)findViewById(R.id.photo);
        photoDelete = (ImageButton)findViewById(R.id.photoDelete);
        photoUploadProgressContainer = (LinearLayout)findViewById(R.id.photoUploadProgressContainer);
        photoUploadProgressBar = (ProgressBar)findViewById(R.id.photoUploadProgressBar);
        sessionLabel = (TextView) findViewById(R.id.sessionLabel);
        sessionClear = (ImageButton) findViewById(R.id.sessionClear);
        sessionSeparator = findViewById(R.id.sessionSeparator);
        cameraSeparator = findViewById(R.id.cameraSeparator);

        // Check if this device has a camera, falling back to FEATURE_CAMERA and FEATURE_CAMERA_FRONT
        // when FEATURE_CAMERA_ANY is not reported.
        PackageManager pm = getPackageManager();
        // FEATURE_CAMERA_ANY only exists from API 17, hence the version guard. Older devices, or
        // devices not reporting it, fall through to the separate back and front camera checks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY))
            hasCamera = true;
        if (!hasCamera && (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA) || pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)))
            hasCamera = true;

        // If there's no camera, then hide that option from the user
        if (hasCamera)
            cameraRow.setVisibility(View.VISIBLE);
        else
            cameraRow.setVisibility(View.GONE);

        // Set the text of the session row based on whether we were passed this information
        // i.e. if the user came here from a specific session page that should already be tagged
        if (eventItemId > 0) {
            // The name passed in wins. Otherwise the session is loaded by id from the local DAO,
            // and if that returns null a generic no-name label is shown.
            if (!TextUtils.isEmpty(sessionName))
                sessionLabel.setText(sessionName);
            else {
                Session2 session = getSessionId().getDaoSession().getSessionDao().load(eventItemId);
                if (session != null)
                    sessionLabel.setText(session.getName());
                else
                    sessionLabel.setText(R.string.TimelinePostComposeTagSessionNoName);
            }
            // In this branch no click listener is attached to the session row, so the picker is
            // only reachable when no session was passed in.
            sessionLabel.setTextColor(primaryColor);
        } else {
            // Allow the user to select the session
            sessionRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Launch the screen where the user can select which session to tag
                    Intent intent = new Intent(TimelinePostComposeActivity.this, SessionPickerActivity.class);
                    // The picked session comes back in onActivityResult under REQUEST_SESSION as
                    // the extras SessionID and SessionName.
                    startActivityForResult(intent, REQUEST_SESSION);
                }
            });
        }

        // Load the user's profile information
        UserProfile userProfile = AccountManager.getInstance().getProfile(this);
        // The profile is needed for the avatar. Without it the screen closes before any listeners
        // are attached.
        if (userProfile == null) {
            Log.e("TimelinePostCompAct", "Unable to load user's profile; aborting");
            finish();
            return;
        }

        // Initialize the avatar and/or name banner for the user
        avatar.setAvatarUrlOrName(userProfile.getPictureUrl(), userProfile.getGivenName(), userProfile.getFamilyName());
        avatar.setVisibility(View.VISIBLE);

        // Initialize the listener to clear any selected session
        sessionClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the tag immediately, with no confirmation, to the same state that
                // confirmUntagSession's confirm path produces.
                eventItemId = null;
                sessionName = null;
                sessionLabel.setText(R.string.TimelinePostComposeTagSessionNoName);
                sessionLabel.setTextColor(ContextCompat.getColor(TimelinePostComposeActivity.this, R.color.textColorTertiary));
                sessionClear.setVisibility(View.GONE);
            }
        });

        // Initialize the listener for taking a photo of the session
        cameraRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto();
            }
        });

        // Initialize the listener for choosing a photo from the gallery
        galleryRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGallery();
            }
        });

        // Initialize the listener for deleting a selected photo
        photoDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDeletePhoto();
            }
        });

        // NAVIGATION ANALYTICS
        googleClient = GoogleAnalytics.getInstance(this).getDefaultTracker();
    }

    /**
     * Launches capture only when some app handles ACTION_IMAGE_CAPTURE. The output file is created
     * first so the camera writes the full image into it, and createImageFile records its path for
     * onActivityResult. If the file cannot be created, nothing is launched and only a log entry is
     * written.
     */
    private void launchCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the file where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                Log.e("TimelinePostCompAct", "Failed to create photo file on disk.");
                ex.printStackTrace();
            }

            // Continue only if the File was successfully created
            if (photoFile != null) {
                // Because EXTRA_OUTPUT is set, the camera returns no image data in the result
                // intent. The REQUEST_IMAGE_CAPTURE branch reads the file at photoFilePath
                // instead.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            }
        }
    }

    // Methods

    final void openGallery() {
        // Launch the common photo gallery via an intent
        Intent intent = new Intent();
        // A chooser for ACTION_GET_CONTENT images, with the MediaStore ACTION_PICK intent added as
        // an extra initial choice so both document pickers and gallery apps are offered. The
        // selection comes back as a content URI under REQUEST_IMAGE_GALLERY.
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // Alternate picker from the media store
        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pickIntent.setType("image/*");
        Intent finalIntent = Intent.createChooser(intent, getString(R.string.PhotoGalleryChooserTitle));
        finalIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] {pickIntent});
        startActivityForResult(finalIntent, REQUEST_IMAGE_GALLERY);
    }

    /**
     * The name is "JPEG_" plus a timestamp to the second plus "_". createTempFile then appends a
     * unique part and ".jpg", so two captures within the same second still get distinct files. As
     * a side effect it sets photoFilePath and mimeType "image/jpeg", which startImageUpload maps
     * to the extension "jpg".
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String imageFileName = "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_";

        // The file lives in the shared public Pictures directory. That is why takePhoto asks for
        // external storage permission before the camera is launched.
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);

        File image = File.createTempFile(imageFileName, ".jpg", storageDir);

        // Remember the path and MIME type for the preview and upload
        photoFilePath = image.getAbsolutePath();
        mimeType = "image/jpeg";
        return image;
    }

    // Callbacks

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each request code restores its own piece of state. The two photo branches differ only in
        // which source field is filled and which preview method is used.
        switch (requestCode) {
            case REQUEST_IMAGE_CAPTURE:
                try {
                    // The result has to be RESULT_OK and a path must already exist from
                    // createImageFile. photoUri is cleared so the upload reads the file. Any
                    // exception clears all three photo fields, so no later step works with a
                    // half-set photo.
                    if (resultCode == RESULT_OK && !TextUtils.isEmpty(photoFilePath)) {
                        photoUri = null;
                        showPreviewFromPath(photoFilePath);
                        startImageUpload();
                    }
                }
                catch (Exception ex) {
                    photoFilePath = null;
                    photoUri = null;
                    mimeType = null;
                    Log.e("TimelinePostCompAct", "Unable to retrieve photo data returned from camera intent");
                    ex.printStackTrace();
                }
                break;
            case REQUEST_IMAGE_GALLERY:
                // The MIME type comes from the content resolver and may be null or a type outside
                // jpeg/png/gif. In that case the preview still shows, but startImageUpload logs
                // the problem and no upload URL is requested.
                if (resultCode == RESULT_OK && data != null) {
                    try {
                        // Extract the result URI from the intent
                        photoUri = data.getData();
                        // Initialize the file path
                        photoFilePath = null;
                        // Determine the MIME type of the file as provided
                        mimeType = this.getContentResolver().getType(photoUri);
                        // Update the preview
                        showPreviewFromUri(photoUri);
                        // Start uploading the image
                        startImageUpload();
                    }
                    catch (Exception ex) {
                        photoFilePath = null;
                        photoUri = null;
                        mimeType = null;
                        Log.e("TimelinePostCompAct", "Unable to retrieve photo data returned from gallery intent");
                        ex.printStackTrace();
                    }
                }
                break;
            case REQUEST_SESSION:
                if (resultCode == RESULT_OK && data != null) {
                    // The picked session's id and name replace any previous tag. The label takes
                    // the event branding color, and the clear button is revealed so the tag can be
                    // removed.
                    eventItemId = data.getLongExtra("SessionID", 0L);
                    sessionName = data.getStringExtra("SessionName");
                    sessionLabel.setText(sessionName);
                    sessionLabel.setTextColor(getSessionId().getSelectedEvent().getBrandingColor());
                    sessionClear.setVisibility(View.VISIBLE);
                }
                break;
            default:
                // Do nothing
                break;
        }
    }

    /**
     * Only WRITE_EXTERNAL_STORAGE is checked, but READ and WRITE are requested together.
     * launchCamera runs either right away or from onRequestPermissionsResult once the grant
     * arrives.
     */
    public void takePhoto() {
        // Verify that we've got storage permissions at runtime; if we do, then launch the camera
        if (android.support.v4.app.ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            // Storage permissions are already available; processing continues
            launchCamera();
        }
        else {
            // Permissions have not yet been granted, so we'll have to request them
            android.support.v4.app.ActivityCompat.requestPermissions(this,
                    new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE },
                    REQUEST_EXTERNAL_STORAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {

        // For the storage request, only the first result decides. That is READ_EXTERNAL_STORAGE,
        // since it is the first name in the requested array. A cancelled request gives empty
        // arrays and is treated as denied.
        switch (requestCode) {
            case REQUEST_EXTERNAL_STORAGE:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Log.d("TimelinePostCompAct", "External storage permissions granted.");
                    launchCamera();

                } else {
                    Log.w("TimelinePostCompAct", "Unable to obtain external storage permissions.");
                    // Notify the user that the feature could not be enabled
                    Toast.makeText(this, R.string.ErrorPermissionDeniedStorageCamera,
                            Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                // Codes this screen did not issue are passed on to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Prefixes "file:" so Picasso reads a bare absolute path as a file URI:
     * "/sdcard/Pictures/a.jpg" becomes "file:/sdcard/Pictures/a.jpg", and an already prefixed path
     * is left alone. It then reveals the preview and hides the add-photo rows; confirmDeletePhoto
     * restores them.
     */
    private void showPreviewFromPath(String filePath) {
        // Load the photo from the file if file exists
        if (TextUtils.isEmpty(filePath))
            Log.e("TimelinePostCompAct", "FilePath is invalid, unable to set image preview");
        else {
            try {
                if (!filePath.startsWith("file:"))
                    filePath = "file:" + filePath;

                PicassoProvider.getPicasso(getApplicationContext()).load(filePath)
                        .into(photo);

                // Reveal the photo preview
                photoContainer.setVisibility(View.VISIBLE);

                // Hide the main menu options so they don't overwrite what's in this preview
                sessionSeparator.setVisibility(View.GONE);
                cameraSeparator.setVisibility(View.GONE);
                cameraRow.setVisibility(View.GONE);
                galleryRow.setVisibility(View.GONE);
            }
            catch (Exception ex) {
                Log.e("TimelinePostCompAct", "Failed to load image preview: " + ex.getMessage());
                // The exception message is logged, and the stack trace is printed only when there
                // is no message, so the log still has some detail.
                if (ex.getMessage() == null)
                    ex.printStackTrace();
            }
        }
    }

    /**
     * Same as showPreviewFromPath, but Picasso loads the content URI directly, so no prefix is
     * needed.
     */
    private void showPreviewFromUri(Uri fileUri) {
        // Load the photo from the file if file exists
        if (fileUri == null)
            Log.e("TimelinePostCompAct", "FileUri is invalid, unable to set image preview");
        else {
            try {
                // Update the thumbnail
                PicassoProvider.getPicasso(getApplicationContext()).load(fileUri)
                        .into(photo);

                // Reveal the photo preview
                photoContainer.setVisibility(View.VISIBLE);

                // Hide the main menu options so they don't overwrite what's in this preview
                sessionSeparator.setVisibility(View.GONE);
                cameraSeparator.setVisibility(View.GONE);
                cameraRow.setVisibility(View.GONE);
                galleryRow.setVisibility(View.GONE);
            }
            catch (Exception ex) {
                Log.e("TimelinePostCompAct", "Failed to load image preview: " + ex.getMessage());
                if (ex.getMessage() == null)
                    ex.printStackTrace();
            }
        }
    }

    /**
     * Stage one of the photo flow: it only requests the upload URL. The MIME type is matched
     * case-insensitively to an extension (image/jpeg→jpg, image/png→png, image/gif→gif). Anything
     * else, such as image/webp, returns early with uploadingImage still false. Nothing starts
     * while a URL task is RUNNING.
     */
    private void startImageUpload() {
        // Asynchronously fetch the image upload URL first, as it may take awhile
        if (imageUploadUrlTask == null || imageUploadUrlTask.getStatus() != AsyncTask.Status.RUNNING) {
            if (TextUtils.isEmpty(mimeType))
                Log.e("TimelinePostCompAct", "MIME type was invalid; cannot obtain image upload URL");
            else {
                String extension;
                if (mimeType.equalsIgnoreCase("image/jpeg"))
                    extension = "jpg";
                else if (mimeType.equalsIgnoreCase("image/png"))
                    extension = "png";
                else if (mimeType.equalsIgnoreCase("image/gif"))
                    extension = "gif";
                else {
                    Log.e("TimelinePostCompAct", "Unrecognized MIME type; cannot obtain image upload URL: " + mimeType);
                    return;
                }
                // Set before the task starts, so a submitPost made in the meantime queues itself
                // through postPending instead of posting without the photo.
                uploadingImage = true; // Waiting for the upload URL
                imageUploadUrlTask = new ImageUploadUrlTask(this, extension, mimeType);
                // THREAD_POOL_EXECUTOR lets the task run in parallel with other AsyncTasks instead
                // of waiting on the default serial executor.
                imageUploadUrlTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    /**
     * Stage two of the photo flow. It needs imageUploadUrl and snapshots the current path, uri and
     * MIME type into a new ImageUploadTask. If an upload is already RUNNING, it does nothing.
     */
    private void uploadImage2() {
        // PRECONDITION
        if (TextUtils.isEmpty(imageUploadUrl))
            Log.e("TimelinePostCompAct", "uploadImage() failed. imageUploadUrl is invalid.");
        else if (imageUploadTask == null || imageUploadTask.getStatus() != AsyncTask.Status.RUNNING) {
            imageUploadTask = new ImageUploadTask(this, imageUploadUrl, photoFilePath, photoUri, mimeType);
            imageUploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Called from the submit confirmation and again by ImageUploadTask after a successful upload.
     * Text that is empty or whitespace-only, such as "   ", is rejected with a toast. Otherwise it
     * either queues behind the URL request, starts the upload, or sends the post.
     */
    final void submitPost() {
        // Verify some text was entered
        String content = messageInput.getText().toString();
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(content.trim())) {
            Toast.makeText(this, R.string.ErrorEnterAMessage, Toast.LENGTH_SHORT).show();
            return;
        }

        // Disable further action on non-text controls, in case the user tries to fiddle with UI
        photoDelete.setEnabled(false);
        // postMenuItem is assigned in onCreateOptionsMenu, which must have run before this. The
        // task callbacks re-enable both controls on failure.
        postMenuItem.setEnabled(false);

        // Verify the image upload if needed
        if (uploadingImage)
            // Queue up the post to process after the image upload URL arrives
            postPending = true;
        else if (!TextUtils.isEmpty(imageUploadUrl) && (!TextUtils.isEmpty(photoFilePath) || photoUri != null)) {
            // Start the image uploading process, which will eventually trigger posting
            uploadImage2();
        } else {
            // Start posting this without a pending image upload
            if (postTask == null || postTask.getStatus() != AsyncTask.Status.RUNNING) {
                // The selected event's id fills PostTimelineTask's userId parameter. assetId is
                // null when no photo was attached or it was deleted; otherwise it is the id
                // returned with the upload URL.
                postTask = new PostTimelineTask(this, getSessionId().getSelectedEvent().getId(), messageInput.getText().toString(), assetId, eventItemId);
                postTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    /**
     * A yes answer finishes the screen without setting a result. The back button and the toolbar
     * home button both route here.
     */
    public void confirmCancelPost() {
        // Show a dialog to ask the user if they really wish to cancel this post
        final ConfirmDialogFragment confirmFragment = ConfirmDialogFragment.newInstance();
        Bundle args = new Bundle();
        args.putInt("iconId", 0);
        args.putString("title", getString(android.R.string.cancel));
        args.putString("message", getString(R.string.DialogMessageConfirmCancelTimelinePost));
        args.putString("yesButtonText", getString(R.string.Yes));
        args.putString("noButtonText", getString(R.string.No));
        confirmFragment.setArguments(args);
        confirmFragment.setListener(new ConfirmCallback() {
            public void onConfirm() {
                finish();
            }
            public void onCancel() {
            }
        });
        confirmFragment.show(getSupportFragmentManager(), "YesNoDialogFragment");
    }

    /**
     * A confirmed untag resets the same fields and label styling as the sessionClear listener in
     * onCreate.
     */
    public void confirmUntagSession() {
        // Show a dialog to ask the user if they really wish to untag the session
        final ConfirmDialogFragment confirmFragment = ConfirmDialogFragment.newInstance();
        Bundle args = new Bundle();
        args.putInt("iconId", 0);
        args.putString("title", getString(R.string.DialogTitleConfirmUntagSession));
        args.putString("message", getString(R.string.DialogMessageConfirmUntagSession));
        args.putString("yesButtonText", getString(R.string.Yes));
        args.putString("noButtonText", getString(R.string.No));
        confirmFragment.setArguments(args);
        confirmFragment.setListener(new ConfirmCallback() {
            public void onConfirm() {
                eventItemId = null;
                sessionName = null;
                sessionLabel.setText(R.string.TimelinePostComposeTagSessionNoName);
                sessionLabel.setTextColor(ContextCompat.getColor(TimelinePostComposeActivity.this, R.color.textColorTertiary));
                sessionClear.setVisibility(View.GONE);
            }
            public void onCancel() {
            }
        });
        confirmFragment.show(getSupportFragmentManager(), "YesNoDialogFragment");
    }

    public void confirmDeletePhoto() {
        // Deletion is refused while the upload progress container is visible, so the bytes being
        // sent cannot be swapped out mid-upload.
        if (photoUploadProgressContainer.getVisibility() != View.VISIBLE) {
            // Show a dialog to ask the user if they really wish to delete the photo
            final ConfirmDialogFragment confirmFragment = ConfirmDialogFragment.newInstance();
            Bundle args = new Bundle();
            args.putInt("iconId", 0);
            args.putString("title", getString(R.string.DialogTitleConfirmDeleteTimelinePhoto));
            args.putString("message", getString(R.string.DialogMessageConfirmDeleteTimelinePhoto));
            args.putString("yesButtonText", getString(R.string.Yes));
            args.putString("noButtonText", getString(R.string.No));
            confirmFragment.setArguments(args);
            confirmFragment.setListener(new ConfirmCallback() {
                public void onConfirm() {
                    // imageUploadUrl is left as is. With both photo sources now null, submitPost
                    // skips the upload branch and posts with assetId null.
                    assetId = null;
                    photoFilePath = null;
                    photoUri = null;
                    mimeType = null;
                    photoContainer.setVisibility(View.GONE);
                    sessionSeparator.setVisibility(View.VISIBLE);
                    // The camera row and its separator come back only on devices with a camera,
                    // matching the visibility chosen in onCreate.
                    if (hasCamera) {
                        cameraSeparator.setVisibility(View.VISIBLE);
                        cameraRow.setVisibility(View.VISIBLE);
                    }
                    galleryRow.setVisibility(View.VISIBLE);
                }
                public void onCancel() {
                }
            });
            confirmFragment.show(getSupportFragmentManager(), "YesNoDialogFragment");
        }
    }

    /**
     * Confirming starts submitPost. Cancelling leaves the draft and photo untouched.
     */
    public void confirmSubmitPost() {
        // Show a dialog to ask the user if they really wish to submit this post
        final ConfirmDialogFragment confirmFragment = ConfirmDialogFragment.newInstance();
        Bundle args = new Bundle();
        args.putInt("iconId", 0);
        args.putString("title", getString(R.string.DialogTitleConfirmSubmitTimelinePost));
        args.putString("message", getString(R.string.DialogMessageConfirmSubmitTimelinePost));
        args.putString("yesButtonText", getString(R.string.DialogSubmitTimelinePostOKButton));
        args.putString("noButtonText", getString(android.R.string.cancel));
        confirmFragment.setArguments(args);
        confirmFragment.setListener(new ConfirmCallback() {
            public void onConfirm() {
                submitPost();
            }
            public void onCancel() {
            }
        });
        confirmFragment.show(getSupportFragmentManager(), "YesNoDialogFragment");
    }

    // Back Support

    @Override
    public void onBackPressed() {
        // Back does not close the screen directly; it asks for confirmation first.
        confirmCancelPost();
    }

    // Inflate Menu

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Keeps the post item so submitPost and the task callbacks can disable it while work is in
        // flight and re-enable it on failure.
        super.onCreateOptionsMenu(menu);
        // Inflate the menu items for setup
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.timeline_post, menu);
        this.postMenuItem = menu.findItem(R.id.post);
        return true;
    }

    // Handle Menu Item Selected

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home asks to discard the draft, the post item asks to submit, and any other item goes to
        // the superclass.
        boolean handled = true;
        if (item.getItemId() == android.R.id.home) {
            // Ask the user whether to discard this post
            confirmCancelPost();
        } else if (item.getItemId() == R.id.post) {
            confirmSubmitPost();
        } else
            handled = super.onOptionsItemSelected(item);
        return handled;
    }

    // Helper Classes

    // Send the post to the timeline
    private class PostTimelineTask extends AsyncTask<Void, Void, ApiResponse2> {
        /**
         * Field values are fixed at construction. postId is generated in doInBackground and read
         * again in onPostExecute.
         */
        private Context context;
        private Long userId;
        private String postId;
        private String text;
        private Long assetId;
        private Long eventItemId;

        public PostTimelineTask(Context context, Long userId, String text, Long assetId, Long eventItemId) {
            this.context = context;
            this.userId = userId;
            this.text = text;
            this.assetId = assetId;
            this.eventItemId = eventItemId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loading dialog appears only when the network is available and no dialog with
            // this tag is already visible. The tag is how onPostExecute finds the dialog to
            // dismiss it.
            Fragment frag = getSupportFragmentManager().findFragmentByTag("LoadingDialogFragment");
            if (getSessionId().isNetworkAvailable() && (frag == null || !frag.isVisible()))
                LoadingDialogFragment.newInstance(getString(R.string.DialogMessageSendingTimelinePost))
                        .show(getSupportFragmentManager(), "LoadingDialogFragment");
        }

        protected ApiResponse2 doInBackground(Void... params) {
            ApiResponse2 response = null;
            // With no network, no request is made; -999 is the local code for that case.
            if (!getSessionId().isNetworkAvailable())
                // -999: no network connection
                response = new ApiResponse2(false, -999);
            else {
                // Send the post under a freshly generated id
                postId = UUID.randomUUID().toString();
                // The post id is a random UUID created on the client, so the app knows the new
                // post's id before the server answers. It is stored as pending and returned to the
                // caller.
                response = AccountManager.getInstance().postToTimeline(context, userId, postId, text, assetId, eventItemId);
            }
            return response;
        }

        protected void onPostExecute(ApiResponse2 response) {
            super.onPostExecute(response);
            LoadingDialogFragment frag = (LoadingDialogFragment)getSupportFragmentManager().findFragmentByTag("LoadingDialogFragment");
            // dismissAllowingStateLoss avoids an exception if the activity state has already been
            // saved when the task finishes.
            if (frag != null)
                frag.dismissAllowingStateLoss();
            // The stored pending set is copied into a new HashSet before the new id is added, so
            // the set returned by PreferenceStore is not changed in place.
            if (response.success) {
                // Add this post to the stored post ids, and save that to the user prefs
                Set<String> postIds = PreferenceStore.getPendingTimelinePosts(context, userId);
                Set<String> postIds2 = new HashSet<String>();
                postIds2.addAll(postIds);
                postIds2.add(postId);
                PreferenceStore.setPendingTimelinePosts(context, userId, postIds2);
                // Notify the user that the post succeeded
                Toast.makeText(context, R.string.TimelinePostSentSuccessfully, Toast.LENGTH_SHORT).show();
                // Send this post back to the activity to be displayed on screen
                Intent resultData = new Intent();
                resultData.putExtra("PostID", postId);
                // The caller receives RESULT_OK with the new id under "PostID". On the failure
                // branch no result is set.
                setResult(RESULT_OK, resultData);
                finish();
            } else {
                // Notify the error
                Toast.makeText(context, R.string.ErrorTimelinePostFailed, Toast.LENGTH_SHORT).show();
                // On failure the text and photo stay in place, and the delete and post controls
                // are re-enabled so the user can retry.
                Log.e("TimelinePostCompAct", "PostToTimelineTask failed: " + response.statusCode);
                // Enable the controls
                photoDelete.setEnabled(true);
                postMenuItem.setEnabled(true);
            }
        }
    }

    // Request an upload URL for the photo
    private class ImageUploadUrlTask extends AsyncTask<Void, Void, ApiResponse2> {
        /**
         * The extension and MIME type are those chosen by startImageUpload. The response supplies
         * both the upload URL and the asset id.
         */
        private Context context;
        private String extension;
        private String mimeType;

        public ImageUploadUrlTask(Context context, String extension, String mimeType) {
            this.context = context;
            this.extension = extension;
            this.mimeType = mimeType;
        }

        protected ApiResponse2 doInBackground(Void... params) {
            ApiResponse2 response = null;
            if (!getSessionId().isNetworkAvailable())
                // -999: no network connection
                response = new ApiResponse2(false, -999);
            else {
                // An auth token is fetched and the upload URL is requested for the selected event,
                // the file extension and the MIME type.
                AuthToken token = AccountManager.getInstance().getAuthToken(context, false);
                response = NetworkDelegate2.getInstance()
                        .requestPhotoUploadUrl(context, token.getAccessToken(), getSessionId().getSelectedEvent().getId(), extension, mimeType);
            }
            return response;
        }

        protected void onPostExecute(ApiResponse2 response) {
            super.onPostExecute(response);
            // Cleared on success and on failure alike, so a later submitPost is no longer queued
            // behind this request.
            uploadingImage = false; // Done, even if the request failed
            if (response.success) {
                try {
                    // Parse the response JSON for the upload URL we'll use
                    JSONObject json = new JSONObject((String)response.body);
                    // A missing "assetID" yields 0 through optLong. If the post was queued through
                    // postPending, the upload starts here as soon as the URL is known.
                    assetId = json.optLong("assetID");
                    imageUploadUrl = CommonTools.getOptionalString(json, "imageURL");
                    // Start uploading if a post is waiting on the image
                    if (postPending)
                        uploadImage2();
                } catch (Exception ex) {
                    // A parse failure leaves imageUploadUrl and assetId as they were before this
                    // response.
                    Log.e("TimelinePostCompAct", "GetImageUploadURLTask succeeded, but couldn't parse the response: " + ex.getMessage());
                    if (ex.getMessage() == null)
                        ex.printStackTrace();
                }
            } else {
                // Notify the error
                Log.e("TimelinePostCompAct", "GetImageUploadURLTask failed: " + response.statusCode);
                // With imageUploadUrl null, the next submitPost takes the text-only branch even
                // though the preview is still shown. The controls are re-enabled because a queued
                // post would have disabled them.
                Toast.makeText(context, R.string.ErrorTimelinePhotoUploadURLObtainFailed, Toast.LENGTH_SHORT).show();
                // Revert back to text mode
                imageUploadUrl = null;
                // Enable the controls
                photoDelete.setEnabled(true);
                postMenuItem.setEnabled(true);
            }
        }
    }

    // Upload the photo to the obtained URL
    private class ImageUploadTask extends AsyncTask<Void, Integer, ApiResponse2> {
        /**
         * Sends the photo from photoFilePath when it is set, otherwise from photoUri, reporting
         * progress for file sources only.
         */
        private Context context;
        private String url = null;
        private String filePath = null;
        private String mimeType = null;
        private Uri photoUri = null;

        public ImageUploadTask(Context context, String url, String filePath, Uri photoUri, String mimeType) {
            this.context = context;
            this.url = url;
            this.filePath = filePath;
            this.photoUri = photoUri;
            this.mimeType = mimeType;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A file has a known length, so the bar is determinate over 0–100. A content URI gets
            // an indeterminate bar because its size is not read.
            if (getSessionId().isNetworkAvailable()) {
                // Reveal the progress controls
                photoUploadProgressContainer.setVisibility(View.VISIBLE);
                // Customize the progress bar display
                if (filePath != null) {
                    photoUploadProgressBar.setIndeterminate(false);
                    photoUploadProgressBar.setProgress(0);
                    photoUploadProgressBar.setMax(100);
                } else if (photoUri != null) {
                    photoUploadProgressBar.setIndeterminate(true);
                }
            }
        }

        protected ApiResponse2 doInBackground(Void... params) {
            ApiResponse2 response = null;
            if (!getSessionId().isNetworkAvailable())
                // -999: no network connection
                response = new ApiResponse2(false, -999);
            else {
                // Verify we have internet permissions
                int result = ContextCompat.checkSelfPermission(context, Manifest.permission.INTERNET);
                // -996 is the local code used when the INTERNET permission is not granted; no
                // connection is opened.
                if (result != PackageManager.PERMISSION_GRANTED)
                    // -996: permission denied
                    response = new ApiResponse2(false, -996);
                else {
                    // Upload the image from the path to S3
                    HttpURLConnection connection = null;
                    try {
                        // The raw image bytes are sent as an HTTP PUT body with the photo's MIME
                        // type as Content-Type and an Expect: 100-Continue header.
                        connection = (HttpURLConnection) new URL(url).openConnection();
                        connection.setDoOutput(true);
                        connection.setRequestMethod("PUT");
                        connection.addRequestProperty("Content-Type", mimeType);
                        connection.addRequestProperty("Expect", "100-Continue");

                        if (filePath != null) {
                            File file = new File(filePath);
                            // A missing file is reported as a failure without a status code, and
                            // no bytes are sent.
                            if (!file.exists()) {
                                Log.e("TimelinePostCompAct", "UploadImageTask failed: file does not exist");
                                response = new ApiResponse2(false);
                                return response;
                            } else {
                                // Progress is total*100/fileSize, and total is a long so the
                                // product does not overflow int. For a 2500-byte file read in
                                // 1024-byte chunks the reported values are 40, 81 and 100. An
                                // empty file skips the loop because read returns -1.
                                int fileSize = (int) file.length();
                                //------------------ CLIENT REQUEST
                                // Read file content from file system, and send it as the output to the URL Connection,
                                // reporting the progress as a percentage
                                BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
                                BufferedOutputStream bos = new BufferedOutputStream(connection.getOutputStream());
                                byte[] buffer = new byte[1024];
                                int count;
                                long total = 0;
                                while ((count = bis.read(buffer)) > 0) {
                                    bos.write(buffer, 0, count);
                                    total += count;
                                    publishProgress((int) ((total * 100) / fileSize));
                                }
                                bos.flush();
                                bos.close();
                                bis.close();
                            }
                        } else if (photoUri != null) {
                            // Progress is not tracked for content URIs
                            InputStream is = getContentResolver().openInputStream(photoUri);
                            // The content URI is opened through the content resolver and copied in
                            // 1024-byte chunks with no progress updates.
                            BufferedInputStream bis = new BufferedInputStream(is);
                            BufferedOutputStream bos = new BufferedOutputStream(connection.getOutputStream());
                            byte[] buffer = new byte[1024];
                            int count;
                            while ((count = bis.read(buffer)) > 0)
                                bos.write(buffer, 0, count);
                            bos.flush();
                            bos.close();
                            bis.close();
                        }
                        //------------------ SERVER RESPONSE
                        int status = connection.getResponseCode();// Trigger the request
                        // getResponseCode completes the request and waits for the server. Any 2xx
                        // status counts as success; other statuses are returned as failures
                        // carrying that status.
                        if (status >= 200 && status < 300)
                            response = new ApiResponse2(true, status);
                        else {
                            Log.e("TimelinePostCompAct", "Received unknown status code (" + status + "); request failed.");
                            response = new ApiResponse2(false, status);
                        }
                    } catch (Exception ex) {
                        // Any I/O or URL error is turned into a failed response without a status
                        // code instead of crashing the background thread.
                        Log.e("TimelinePostCompAct", "Error attempting to upload file to S3: " + ex.getMessage());
                        ex.printStackTrace();
                        response = new ApiResponse2(false);
                    } finally {
                        // The connection is disconnected in every path, including the early return
                        // for a missing file.
                        if (connection != null)
                            connection.disconnect();
                    }
                }
            }
            return response;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            // progress[0] is the percentage computed in doInBackground.
            photoUploadProgressBar.setProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(ApiResponse2 response) {
            super.onPostExecute(response);
            // The progress container is hidden on both outcomes, which also lets
            // confirmDeletePhoto work again.
            photoUploadProgressContainer.setVisibility(View.GONE);
            if (response.success) {
                Log.v("TimelinePostCompAct", "Image uploaded successfully!");
                // Clear the upload state so the post goes out with the uploaded asset
                imageUploadUrl = null;
                // Clearing the URL, path and MIME type makes the following submitPost take the
                // plain post branch, now with assetId set. photoUri is not cleared, but with
                // imageUploadUrl empty the upload branch cannot be taken again.
                photoFilePath = null;
                TimelinePostComposeActivity.this.mimeType = null;
                // Perform the post
                submitPost();

            } else {
                // Notify the error
                Log.e("TimelinePostCompAct", "UploadImageTask failed: " + response.statusCode);
                // On failure the photo and URL are kept, so submitting again retries the upload
                // rather than posting without the image.
                Toast.makeText(context, R.string.ErrorTimelinePostFailed, Toast.LENGTH_SHORT).show();
                // Hide the progress controls
                photoUploadProgressContainer.setVisibility(View.GONE);
                // Enable the controls
                photoDelete.setEnabled(true);
                postMenuItem.setEnabled(true);
            }
        }
    }

}
