/*
 * Lazily builds a single shared Picasso instance for the app. Its OkHttp client tags each network
 * request with the app's user agent plus " OkHttp3". getPicasso is the only way in.
 */
package com.telrerix.eventsential.util;

import android.content.Context;

import com.squareup.picasso.Picasso;
import com.telrerix.eventsential.account.NetworkDelegate2;

import okhttp3.OkHttpClient;

public class PicassoProvider {

    private static Picasso picasso = null;

    private PicassoProvider(Context context) {

        // Create the picasso instance
        final OkHttpClient.Builder builder = new OkHttpClient.Builder();
        String userAgent = NetworkDelegate2.getInstance().getUserAgent(context);
        builder.networkInterceptors().add(new UserAgentInterceptor(userAgent + " OkHttp3"));
        OkHttpClient okHttpClient = builder.build();
        picasso = new Picasso.Builder(context)
                .indicatorsEnabled(false)
                .downloader(new com.squareup.picasso.OkHttp3Downloader(okHttpClient))
                .listener(new LoadFailureListener(this))
                .build();
    }

    public static Picasso getPicasso(Context context) {
        if(picasso == null) {
            // The new object is discarded, because its constructor fills the static field as a
            // side effect. Later calls ignore their context and reuse the first instance.
            new PicassoProvider(context);
        }
        return picasso;
    }
}
