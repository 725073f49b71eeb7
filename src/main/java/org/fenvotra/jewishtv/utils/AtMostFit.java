/*
 * Glide transformation that resizes by width only, keeping the aspect ratio and ignoring
 * outHeight. Sources at least as wide as the target are scaled to the target width, those between
 * 66% and 100% of it are returned unchanged, and narrower ones are scaled to two thirds of the
 * target width.
 */
package org.fenvotra.jewishtv.utils;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

public class AtMostFit extends BitmapTransformation {
    private static final String ID = "com.bumptech.glide.transformations.AtMostFit";
    private static final byte[] ID_BYTES = ID.getBytes(Charset.forName("UTF-8"));

    @Override
    public Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        int targetHeight;

        double ar = (double)toTransform.getWidth() / (double)outWidth;

        targetHeight = (int)((double)toTransform.getHeight() / ar);

        // For example, outWidth 300 with a 150x100 source gives ar 0.5, a width of 200 and a
        // height of 100 / (150 / 200) = 133.
        if (ar < .66) {
            double scaledWidth = outWidth / 1.5;
            targetHeight = (int)((double)toTransform.getHeight() / ((double)toTransform.getWidth() / scaledWidth));
            outWidth = (int) scaledWidth;
        } else if (ar < 1)
            return toTransform;

        return Bitmap.createScaledBitmap(toTransform, outWidth, targetHeight, true);
    }

    @Override
    public boolean equals(Object o) {
        // All instances are equal, matching the constant hashCode and the fixed disk-cache key.
        return o instanceof AtMostFit;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
    }

    @Override
    public int hashCode() {
        return 1533914873;
    }
}
