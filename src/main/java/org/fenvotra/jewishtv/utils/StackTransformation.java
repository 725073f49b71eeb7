/*
 * Glide transformation that draws three copies of the image, each shrunk to 95.5% of a size that
 * covers the output. The copies step diagonally from the top right to the bottom left so they look
 * like a stacked pile. transform sizes and positions the copies, and addRectHelper draws each one
 * with a dark-gray outline at its own alpha.
 */
package org.fenvotra.jewishtv.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

public class StackTransformation extends BitmapTransformation {
    private static final String ID = "StackTransformation";
    private static final byte[] ID_BYTES = ID.getBytes(Charset.forName("UTF-8"));

    private void addRectHelper(Canvas current, Bitmap image, int x, int y, int alpha, float borderWidth) {
        Paint paint = new Paint();
        paint.setAlpha(alpha);

        Paint stroke = new Paint();
        stroke.setAlpha(alpha);
        stroke.setStyle(Paint.Style.STROKE);
        stroke.setColor(Color.DKGRAY);
        stroke.setStrokeWidth(borderWidth);

        current.drawBitmap(image, x, y, paint);

        // The outline is shortened by twice the border width on the right and bottom, so it ends
        // inside the drawn image.
        current.drawRect(x, y, x + (image.getWidth() - (borderWidth * 2)), y + (image.getHeight() - (borderWidth * 2)), stroke);
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // The smaller ratio scales the image so it covers the output in both dimensions. For
        // example, 300x300 into 200x200 gives a ratio of 1.5, a size of 200x200, and then 191x191
        // after the 0.955 factor.
        double scaleRatio = Math.min((double)toTransform.getWidth() / outWidth, (double)toTransform.getHeight() / outHeight);

        double scaledDownWidth = toTransform.getWidth() / scaleRatio;
        double scaledDownHeight = toTransform.getHeight() / scaleRatio;

        double modifiedWidth = scaledDownWidth * 0.955;
        double modifiedHeight = scaledDownHeight * 0.955;

        // Uses a pooled bitmap of the output size; a new one is allocated only if the pool returns
        // null.
        Bitmap bm = pool.get(outWidth, outHeight, Bitmap.Config.ARGB_8888);

        if (bm == null) {
            bm = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        }

        Bitmap scaledBitmap = Bitmap.createScaledBitmap(toTransform, (int)modifiedWidth, (int)modifiedHeight, true);

        Canvas current = new Canvas(bm);

        // x and y are the margins left by the shrunken copy; in the example both are 200 - 191 =
        // 9, giving offsets of (9,0), (4,4) and (0,9).
        int x = outWidth - (int)modifiedWidth;
        int y = outHeight - (int)modifiedHeight;

        // Three offset copies drawn back to front with increasing opacity
        addRectHelper(current, scaledBitmap, x, 0, 77, 1);
        addRectHelper(current, scaledBitmap, x / 2, y / 2, 179, 1);
        addRectHelper(current, scaledBitmap, 0, y, 255, 1);

        return bm;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        // All instances are equal, matching the constant hashCode and the fixed disk-cache key.
        return obj instanceof StackTransformation;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
    }

    @Override
    public int hashCode() {
        return 2071944081;
    }
}
