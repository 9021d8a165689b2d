/*
 * Decodes an image from a content URI at a reduced size in two passes. The first pass reads only
 * the dimensions, and the second decodes the pixels using a sample size chosen from those
 * dimensions.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public abstract class BitmapSampler {

    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Example: a 4000x3000 image with a 1000x1000 request gives ratios 3 and 4, so the sample
        // size is 3. An image within both limits keeps a sample size of 1.
        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / reqHeight);
            final int widthRatio = Math.round((float) width / reqWidth);
            // Use the smaller of the rounded height and width ratios to the requested size.
            inSampleSize = Math.min(heightRatio, widthRatio);

        }
        return inSampleSize;
    }

    public static Bitmap decodeSampledBitmap(Context ctx, Uri uri, int newWidth, int newHeight) {
        Bitmap bitmap = null;
        BitmapFactory.Options options;
        options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream is = ctx.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(is, null, options);
        } catch (Exception e) {
        }
        options.inSampleSize = calculateInSampleSize(options, newWidth, newHeight);
        options.inJustDecodeBounds = false;
        // The stream is opened again because the bounds pass consumed the first one. If opening or
        // decoding fails, the result stays null.
        try (InputStream is = ctx.getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(is, null, options);
        } catch (IOException e) {
            Log.e(">>>>>", "An error occurred", e);
        }
        return bitmap;
    }

}
