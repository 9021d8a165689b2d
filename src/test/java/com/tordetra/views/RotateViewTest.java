/*
 * Checks RotateView.getCroppedBitmap on a blue 400 by 300 image: each fixed ratio must give a crop
 * with that width-to-height ratio taken from the image, also after rotation and zoom, and ratio 0
 * with the resets must give the whole image.
 */
package com.tordetra.views;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RotateViewTest {

    @Test
    public void aFixedRatioGivesACropOfThatRatioAndFreeGivesTheWholeImage() {
        Bitmap image = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.BLUE);
        // Set up as ImageCropActivity does.
        RotateView view = new RotateView(RuntimeEnvironment.getApplication(), null);
        view.setImageSize(image.getWidth(), image.getHeight());
        view.setRectPadding(20);
        view.setPhotoBounds(new RectF(0, 0, image.getWidth(), image.getHeight()));
        view.setImageBitmap(image);
        view.setImageMatrix(new Matrix());
        view.layout(0, 0, 500, 500);

        for (float ratio : new float[]{1F, 4F / 3F, 3F / 4F, 9F / 16F, 16F / 9F}) {
            view.setCropRatio(ratio);
            Bitmap crop = view.getCroppedBitmap();
            // The 0.01 tolerance absorbs whole-pixel sizes: for example, a 9:16 crop 300 px high
            // needs 168.75 px, and 169/300 = 0.563.
            assertEquals(ratio, crop.getWidth() / (float) crop.getHeight(), 0.01F);
            // A blue centre shows that the crop covers image pixels, not transparent space around
            // them.
            assertEquals(Color.BLUE, crop.getPixel(crop.getWidth() / 2, crop.getHeight() / 2));
        }

        view.rotate90();
        view.zoomIn();
        view.setCropRatio(4F / 3F);
        Bitmap turned = view.getCroppedBitmap();
        assertEquals(4F / 3F, turned.getWidth() / (float) turned.getHeight(), 0.01F);

        view.setCropRatio(0);
        view.resetRotation();
        view.resetCropRect();
        view.resetPosition();
        Bitmap whole = view.getCroppedBitmap();
        // The whole image comes back at its own 400 by 300 pixels, not the 500 px view size.
        assertEquals(400, whole.getWidth());
        assertEquals(300, whole.getHeight());
    }
}
