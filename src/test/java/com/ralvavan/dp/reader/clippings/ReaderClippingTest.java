/*
 * Robolectric test of ClippingController. A region cut from a page bitmap is saved as an image
 * with its description and location. A fresh controller for the same issue reads it back, a
 * controller for another issue does not see it, and delete removes both the record and the image
 * file.
 */
package com.ralvavan.dp.reader.clippings;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import com.ralvavan.dp.kioskwidgets.clippings.ClippingClip;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReaderClippingTest {

    @Test
    public void cutOutIsSavedListedAndDeleted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ClippingController clippings = new ClippingController(app, "42", "t-sea");
        Bitmap page = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        // The Rect spans 10 to 60 across and 20 to 60 down, so the saved image should be 50 by 40
        // pixels.
        clippings.clip(new PagePositionLocation(1, 2, 0), page, new Rect(10, 20, 60, 60), "Fish map");

        // A new controller built with the same ids reads what the first one stored, so clippings
        // outlive the instance that made them.
        List<ClippingClip> listed = new ClippingController(app, "42", "t-sea").getClippings();
        assertEquals(1, listed.size());
        ClippingClip clip = listed.get(0);
        assertEquals("Fish map", clip.getDescription());
        assertEquals(2, clip.getLocationMap().get(ClippingClip.CLIPPING_SPREAD_INDEX));
        File image = new File(clip.getFilePath());
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only the image size is read and no pixels are decoded.
        BitmapFactory.decodeFile(image.getPath(), size);
        assertEquals(50, size.outWidth);
        assertEquals(40, size.outHeight);
        // A controller for issue "7" sees none of the clippings of issue "42".
        assertTrue(new ClippingController(app, "7", null).getClippings().isEmpty());

        clippings.delete(clip);
        assertTrue(clippings.getClippings().isEmpty());
        assertFalse(image.exists());
    }
}
