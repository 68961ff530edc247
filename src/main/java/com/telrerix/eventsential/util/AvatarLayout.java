/*
 * Shows a person's avatar as a remote photo, a drawable or initials text, with an optional
 * favorite badge. It switches visibility between two child views found by id. The lookups happen
 * in initViews and are retried by each public setter, because the children may not exist yet when
 * a constructor runs; if they are still missing, the setter logs an error and does nothing.
 * currentUrl records the photo last requested through setAvatarUrlAndName so that a repeat request
 * is skipped, and the other display paths reset it to null.
 */
package com.telrerix.eventsential.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrerix.eventsential.R;

public class AvatarLayout extends FrameLayout {
    private Context context;
    private TextView initialsView;
    private ImageView photoView;
    private ImageView favoriteView;
    /**
     * Default photo edge length in pixels, used to size photo requests; 0 means it has not yet
     * been read from resources.
     */
    private int photoSize = 0;
    /**
     * Default initials text size in pixels, read from a dimension resource.
     */
    private int initialsTextSize = 0;

    private boolean debugEnabled = false;

    /**
     * Unsized URL last handed to the image loader; it is null whenever the photo view may show
     * something else.
     */
    private String currentUrl;

    public AvatarLayout(Context context) {
        super(context);
        this.context = context;
        this.initViews();
    }

    public AvatarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.initViews();
    }

    public AvatarLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        this.initViews();
    }

    private void initViews() {
        // When the layout is inflated from XML, children are added after the constructor runs, so
        // these lookups can return null here and the setters retry them later.
        initialsView = (TextView)findViewById(R.id.avatar_layout_initials);
        photoView = (ImageView)findViewById(R.id.avatar_layout_photo);
        favoriteView = (ImageView)findViewById(R.id.avatar_layout_favorite);

        if (photoSize == 0) {
          photoSize = (int)getResources().getDimension(R.dimen.default_photo_size);
        }
        if (initialsTextSize == 0) {
          initialsTextSize = (int)getResources().getDimension(R.dimen.default_initials_text_size);
        }
    }

    // Caller should check for null return value before using it.
    public ImageView getImageViewReferenceForAsyncDownload() {
        if (this.initialsView == null || this.photoView == null) {
            this.initViews();

            if (this.initialsView == null || this.photoView == null) {
                Log.e("AvatarLayout", "One or more expected child views weren't found in this AvatarLayout.");
                return null;
            }
        }

        // The photo view goes to a caller that loads into it on its own, so currentUrl is cleared;
        // otherwise a later setAvatarUrlOrName call with the previous URL would be skipped while
        // the view shows the caller's image.
        photoView.setVisibility(VISIBLE);
        initialsView.setVisibility(GONE);
        this.currentUrl = null;

        return photoView;
    }

    /**
     * Shows the photo at the given URL or, when there is no usable URL, the initials of the given names.
     * @param photoUrl URL of the photo to show.
     * @param firstName First name used for the initials.
     * @param lastName Last name used for the initials.
     */
    public void setAvatarUrlOrName(String photoUrl, String firstName, String lastName) {
      // Passing -1 for both sizes selects the defaults read in initViews.
      this.setAvatarUrlAndName(photoUrl, firstName, lastName, -1, -1, false);
    }

    public void setAvatarUrlOrNameFavorite(String photoUrl, String firstName, String lastName, boolean isFavorite) {
      this.setAvatarUrlAndName(photoUrl, firstName, lastName, -1, -1, isFavorite);
    }

    /**
     * The photoSize and initialsTextSize parameters shadow the fields; -1 means use the field
     * value.
     */
    public void setAvatarUrlAndName(String photoUrl, String firstName, String lastName, int photoSize, int initialsTextSize, boolean isFavorite) {
        if (this.initialsView == null || this.photoView == null) {
            this.initViews();

            if (this.initialsView == null || this.photoView == null) {
                Log.e("AvatarLayout", "One or more expected child views weren't found in this AvatarLayout.");
                return;
            }
        }

        if (photoSize == -1) {
          photoSize = this.photoSize;
        }

        if (initialsTextSize == -1) {
          initialsTextSize = this.initialsTextSize;
        }

        try {
            // The literal string "null" is treated like a missing URL, and the names below are
            // checked the same way.
            if (!TextUtils.isEmpty(photoUrl) && !photoUrl.equals("null")) {
                photoView.setVisibility(VISIBLE);
                initialsView.setVisibility(GONE);

                // When the URL matches the last request, that photo is already loading or shown,
                // so no new request is made.
                if (!TextUtils.isEmpty(this.currentUrl) && this.currentUrl.equals(photoUrl)) {
                    if (debugEnabled) {
                        Log.v("AvatarLayout", "Photo URL is the same as current URL, skipping");
                    }

                    return;
                }

                String sizedUrl;
                // Appends the size as query parameters. For example, with size 96, photo.jpg
                // becomes photo.jpg?width=96&height=96 and photo.jpg?v=2 becomes
                // photo.jpg?v=2&width=96&height=96.
                if (photoUrl.contains("?")) {
                    sizedUrl = photoUrl + "&width=" + photoSize + "&height=" + photoSize;
                } else {
                    sizedUrl = photoUrl + "?width=" + photoSize + "&height=" + photoSize;
                }

                if (debugEnabled) {
                    Log.d("AvatarLayout", "Loading photo: " + sizedUrl);
                }

                // The unsized URL is stored, so the skip check above compares against exactly what
                // callers pass.
                this.currentUrl = photoUrl;
                // Picasso loads the photo into photoView asynchronously, using the instance
                // returned by PicassoProvider.
                PicassoProvider.getPicasso(context).load(sizedUrl).into(photoView);
            } else if ((!TextUtils.isEmpty(firstName) && !firstName.equals("null")) || (!TextUtils.isEmpty(lastName) && !lastName.equals("null"))) {
                initialsView.setVisibility(VISIBLE);
                photoView.setVisibility(GONE);
                this.currentUrl = null;

                // The initials are the first character of each usable name. First name Sam with
                // last name null gives S, and Sam with Lee gives SL.
                String initials = "";

                if (!TextUtils.isEmpty(firstName) && !firstName.equals("null")) {
                    initials = firstName.substring(0, 1);
                }

                if (!TextUtils.isEmpty(lastName) && !lastName.equals("null")) {
                    initials += lastName.substring(0, 1);
                }

                initialsView.setText(initials);
                // The size is in raw pixels, matching the default read with getDimension.
                initialsView.setTextSize(TypedValue.COMPLEX_UNIT_PX, initialsTextSize);
            } else {
                initialsView.setVisibility(GONE);
                photoView.setVisibility(GONE);
                this.currentUrl = null;

                if (debugEnabled) {
                    Log.w("AvatarLayout", "No valid photo URL or name found for avatar");
                }
            }

            setIsFavorite(isFavorite);
        } catch (Exception e) {
            Log.e("AvatarLayout", "Exception while setting up avatar (url: " + photoUrl + ", name: " + firstName + " " + lastName + ")");

            // A stack trace is printed only for exceptions that have no message; otherwise only
            // the log line above is written.
            if (e.getMessage() == null) {
                e.printStackTrace();
            }
        }
    }

    public void setAvatar(Drawable drawable) {
        if (this.initialsView == null || this.photoView == null) {
            this.initViews();

            if (this.initialsView == null || this.photoView == null) {
                Log.e("AvatarLayout", "One or more expected child views weren't found in this AvatarLayout.");
                return;
            }
        }

        photoView.setVisibility(VISIBLE);
        initialsView.setVisibility(GONE);
        photoView.setImageDrawable(drawable);
        this.currentUrl = null;
    }

    public void setAvatar(int drawableId) {
        setAvatar(ContextCompat.getDrawable(this.context, drawableId));
    }

    public void setInitialsText(String text, int textSize) {
        if (this.initialsView == null || this.photoView == null) {
            this.initViews();

            if (this.initialsView == null || this.photoView == null) {
                Log.e("AvatarLayout", "One or more expected child views weren't found in this AvatarLayout.");
                return;
            }
        }

        if (textSize < 0) {
          textSize = this.initialsTextSize;
        }

        try {
            photoView.setVisibility(GONE);
            initialsView.setVisibility(VISIBLE);
            initialsView.setText(text);
            // A size equal to the default is taken as pixels, because the default came from a
            // pixel dimension. Any other size is taken as sp, so 14 shows as 14sp.
            initialsView.setTextSize((textSize != this.initialsTextSize ? TypedValue.COMPLEX_UNIT_SP : TypedValue.COMPLEX_UNIT_PX),textSize);
            // Plain text avatars never show the favorite badge.
            this.setIsFavorite(false);
            this.currentUrl = null;
        } catch (Exception e) {
            Log.e("AvatarLayout", "Exception while setting up avatar (text: " + text + ")");

            if (e.getMessage() == null) {
                e.printStackTrace();
            }
        }
    }

    public void setIsFavorite(boolean isFavorite) {
      // The badge view is optional; without it the flag is ignored.
      if (this.favoriteView != null) {
        this.favoriteView.setVisibility(isFavorite ? VISIBLE : GONE);
      }
    }

    public void setDebug(boolean enabled) {
        debugEnabled = enabled;
    }
}
