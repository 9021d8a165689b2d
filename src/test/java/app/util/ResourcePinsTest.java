/*
 * Robolectric tests of app.util resources and decoding. The first checks that fixed numbers and
 * entries from BorderIdLists, PaletteIds and OverlayIdLists resolve to the expected resource types
 * and names, and that every font icon id decodes to a bitmap. The second writes an 800x600 PNG to
 * the cache and checks that BitmapSampler.decodeSampledBitmap returns it at the width asked for.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import org.robolectric.RuntimeEnvironment;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResourcePinsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void pinnedNumbersResolveToTheirNamedResources() {
        Resources res = context.getResources();
        assertEquals("drawable", res.getResourceTypeName(new BorderIdLists().getBorderIds()[0]));
        assertEquals("shape_04_mask", res.getResourceEntryName(new PaletteIds().secondaryIds[3]));
        // Raw numbers are checked by the name or type they resolve to, so a number that now
        // resolves to some other resource fails here.
        assertEquals("label_line_spacing", res.getResourceEntryName(2131820661));
        assertEquals("layout", res.getResourceTypeName(2131492918));
        assertEquals("id", res.getResourceTypeName(2131296285));
        // Only requires the array to exist and hold at least one entry.
        assertTrue(res.getIntArray(2130903042).length > 0);
        // The pickers decode every listed id as a bitmap: each must be a raster.
        for (int id : new OverlayIdLists().getFontIconIds()) {
            assertNotNull(BitmapFactory.decodeResource(res, id));
        }
    }

    @Test
    public void sampledDecodeShrinksLargeImages() throws Exception {
        File file = new File(context.getCacheDir(), "big.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The blank bitmap is written as a lossless PNG, and the sampler then reads it back
            // from a file Uri.
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Bitmap small = BitmapSampler.decodeSampledBitmap(context, Uri.fromFile(file), 200, 150);
        // From 800x600, asking for 200x150 is a factor of 4 on both sides, so the test expects
        // exactly 200 and not just something near it.
        assertEquals(200, small.getWidth());
    }
}
