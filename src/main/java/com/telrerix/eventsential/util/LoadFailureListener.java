package com.telrerix.eventsential.util;

import android.net.Uri;

import com.d.a.ac;

// An image load failure listener
class LoadFailureListener implements ac.c_2 {

    @Override
    public void a (ac _picasso, Uri uri, Exception exception) {
    }

    LoadFailureListener (PicassoProvider owner) {
        super();
        this.owner = owner;
    }

    final PicassoProvider owner;
}
