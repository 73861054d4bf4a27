/*
 * Checks the avatar crop screen from end to end. A 120 by 80 PNG is written into the cache
 * directory and passed as the intent data, and the test waits until the image view has a drawable.
 * A click on save must then finish the screen with a result whose img_uri extra points at a file
 * that decodes as an image.
 */
package com.miritec.android.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** Cropping a new avatar: the chosen photo is shown, and saving hands back the cropped image as a file. */
@RunWith(RobolectricTestRunner.class)
public class ZoomCropActivityTest {

    @Test
    public void savingTheCropReturnsTheCroppedImageFile() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        // ImageIO is plain JVM code, so this writes a real PNG file to disk without going through
        // Android's Bitmap classes.
        ImageIO.write(new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB), "png", photo);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZoomCropActivity.class).setData(Uri.fromFile(photo));
        ActivityController<ZoomCropActivity> controller = Robolectric.buildActivity(ZoomCropActivity.class, intent).setup();
        ZoomCropActivity screen = controller.get();
        // Waits at most 100 rounds of 20 ms, about 2 seconds, for the image view to get a
        // drawable, sleeping so other threads can run and idling the main looper so work they post
        // reaches the view.
        for (int i = 0; i < 100 && ((PannableImageView) screen.findViewById(com.belroria.android.friendlocator.R.id.img)).getDrawable() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }

        screen.findViewById(com.belroria.android.friendlocator.R.id.bt_save).performClick();

        // BitmapFactory.decodeFile returns null for a file it cannot decode, so assertNotNull
        // proves that the saved file is an image.
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Uri cropped = shadowOf(screen).getResultIntent().getParcelableExtra("img_uri");
        assertNotNull(BitmapFactory.decodeFile(cropped.getPath()));
    }
}
