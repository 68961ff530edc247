/*
 * Receives Picasso's image-load failure callbacks and does nothing with them. It holds the
 * PicassoProvider that registered it.
 */
package com.telrerix.eventsential.util;

import android.net.Uri;

import com.squareup.picasso.Picasso;

// An image load failure listener
class LoadFailureListener implements Picasso.Listener {

    @Override
    public void onImageLoadFailed (Picasso _picasso, Uri uri, Exception exception) {
    }

    LoadFailureListener (PicassoProvider owner) {
        super();
        this.owner = owner;
    }

    final PicassoProvider owner;
}
