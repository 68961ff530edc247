/*
 * Blurs images loaded through Picasso with RenderScript's intrinsic Gaussian blur. The blur works
 * in place on API 17 and later. On older devices, or when the blur throws, the bitmap comes back
 * unchanged. The radius given at construction drives both the blur and the cache key.
 */
package com.telrerix.eventsential.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.Log;

import com.squareup.picasso.Transformation;

public class BlurTransformation implements Transformation {

    private Context context;
    private int radius;

    public BlurTransformation(Context context, int radius) {
        this.context = context;
        this.radius = radius;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public Bitmap transform(Bitmap bitmap) {
        // ScriptIntrinsicBlur only exists from API 17, so older devices skip straight to the
        // return.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

            RenderScript rs = null;
            try {
                rs = RenderScript.create(context);
                Allocation input = Allocation.createFromBitmap(rs, bitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
                Allocation output = Allocation.createTyped(rs, input.getType());
                ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
                // The intrinsic accepts radii above 0 and up to 25. Other values throw, and the
                // catch turns that into an unblurred result.
                script.setRadius(radius);
                script.setInput(input);
                script.forEach(output);
                // The output is copied back into the source, so Picasso gets the same bitmap
                // object back and nothing needs recycling.
                output.copyTo(bitmap);
            }
            catch (Exception ex) {
                Log.e("GausBlurTrans",
                    "Error occurred while performing gaussian blur transformation: " + ex.getMessage());
            }
            finally {
                if (rs != null) {
                    rs.destroy();
                }
            }
        }

        return bitmap;
    }

    @Override
    public String key() {
        // The radius in the key keeps blurs of different strengths in separate cache entries, for
        // example "...BlurTransformation-10" versus "-20".
        return BlurTransformation.class.getCanonicalName() + "-" + radius;
    }
}
