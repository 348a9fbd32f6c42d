/*
 * Three tests of the photo upload screens under Robolectric's native graphics mode. The first
 * writes a 1200 by 800 PNG to the cache and returns it as Dp_Upload's picker result. It waits for
 * the screen to finish and checks that the stored profile picture URL passes
 * KarmaMediaUrls.isTrusted. The second checks that recreating Dp_Upload after it launched its
 * picker does not launch another. The third takes the camera route of CreatorMediaUploadActivity
 * and recreates the activity before the result arrives. It then writes bytes to the camera's
 * output URI and delivers the result to the new instance.
 */
package com.evvoro.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import com.evvoro.stubs.AppHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * A new profile photo: picked, scaled, uploaded, and remembered for the profile screen (ImageDecoder
 * needs native graphics); a creator's camera photo outlives the upload screen's recreation.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoUploadTest {

    @Test
    public void pickedPhotoIsUploadedAndTheScreenReturns() throws Exception {
        JSONObject me = ScreenDriver.signIn("Asha");
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        Bitmap image = Bitmap.createBitmap(1200, 800, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.MAGENTA);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Dp_Upload upload = ScreenDriver.open(Dp_Upload.class, new Intent(RuntimeEnvironment.getApplication(), Dp_Upload.class)
                .putExtra("myid", me.getString("user_id")));
        ShadowActivity shadow = shadowOf(upload);
        // The result answers the exact picker intent Dp_Upload requested, with a file URI as the
        // picked content.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        ScreenDriver.await("the upload", upload::isFinishing);
        // The check is on the stored PROFILE_PIC value, the one the profile screen later reads,
        // not on the server.
        assertTrue(KarmaMediaUrls.isTrusted(PreferenceManager.getDefaultSharedPreferences(upload).getString("PROFILE_PIC", "")));
    }

    @Test
    public void turningThePhoneWhileThePickerIsOpenDoesNotOpenItAgain() throws Exception {
        JSONObject me = ScreenDriver.signIn("Asha");
        ActivityController<Dp_Upload> screen = Robolectric.buildActivity(Dp_Upload.class,
                new Intent(RuntimeEnvironment.getApplication(), Dp_Upload.class).putExtra("myid", me.getString("user_id"))).setup();
        // setup runs the activity through resume, so by now the picker has been requested once.
        assertNotNull(shadowOf(screen.get()).getNextStartedActivityForResult());
        screen.recreate();
        // The recreated instance must not request the picker again, so the first launch has to be
        // remembered across the recreation.
        assertNull(shadowOf(screen.get()).getNextStartedActivityForResult());
    }

    @Test
    public void aPhotoTakenWhileTheCreatorUploadScreenIsRecreatedIsStillSelected() throws Exception {
        AppHost.startProviders();
        // The camera permission is granted up front, before the take-photo tap.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<CreatorMediaUploadActivity> screen = Robolectric.buildActivity(CreatorMediaUploadActivity.class).setup();
        ScreenDriver.tap(screen.get().findViewById(R.id.take_photo));
        ShadowActivity.IntentForResult camera = shadowOf(screen.get()).getNextStartedActivityForResult();
        // Recreating between the camera request and its result means the new instance must still
        // know the output URI and request code of the old one.
        screen.recreate();
        try (OutputStream out = RuntimeEnvironment.getApplication().getContentResolver()
                .openOutputStream(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            // The bytes only need to exist at the URI the camera intent named in EXTRA_OUTPUT.
            out.write(new byte[] {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});
        }
        // The result goes to the recreated instance with the original request code and an empty
        // intent, as from a camera that writes to EXTRA_OUTPUT instead of returning data.
        shadowOf(screen.get()).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, new Intent());
        assertTrue(((TextView) screen.get().findViewById(R.id.selected_file)).getText().toString().endsWith(".jpg"));
    }
}
