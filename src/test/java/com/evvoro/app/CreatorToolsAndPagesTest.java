/*
 * Exercises a creator's photo upload through the upload screen, counting the server's media list
 * before and after. It also covers the two recharge screens that close without charging, the about
 * screen's policy links, and the full-screen player fed a URL from the server's media reply. After
 * each test the hook drops ScreenDriver's database, so the next test opens a fresh one.
 */
package com.evvoro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.content.FileProvider;

import java.io.File;
import java.nio.file.Files;

import com.evvoro.stubs.AppHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

/** A creator's media upload, the disabled recharge screens, the policy pages and the full-screen player. */
@RunWith(RobolectricTestRunner.class)
public class CreatorToolsAndPagesTest {

    @After
    public void closeDatabase() throws Exception {
        // Drops the database handle so the next test does not reuse one tied to an earlier
        // application.
        ScreenDriver.forgetDatabase();
    }

    private static JSONObject media(JSONObject creator, String type) throws Exception {
        // The creator object must hold token and user_id; the full-screen test builds one from a
        // viewer's token and a creator's id.
        return ScreenDriver.post(ALL_URL.URL_CREATOR_MEDIA, new JSONObject().put("token", creator.getString("token"))
                .put("creator_id", creator.getString("user_id")).put("type", type));
    }

    @Test
    public void creatorPhotoUploadRunsInWorkManagerReachesTheServerAndShowsInTheHistory() throws Exception {
        // The upload goes through the file provider and WorkManager, so providers are started and
        // the device is set online first.
        AppHost.startProviders();
        ScreenDriver.online();
        JSONObject creator = ScreenDriver.use(ScreenDriver.creator(3));
        // Splitting on "image_url" gives one more piece than there are entries: two entries give
        // three pieces and, after an upload, four. Only the difference of one is checked.
        int before = media(creator, "photo").toString().split("image_url").length;
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "creator_media/sunset.jpg");
        // mkdirs returns false when the folder already exists, so either result is accepted.
        assertTrue(photo.getParentFile().mkdirs() || photo.getParentFile().isDirectory());
        Files.write(photo.toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});

        CreatorMediaUploadActivity screen = ScreenDriver.open(CreatorMediaUploadActivity.class);
        ScreenDriver.await("the empty history", () -> ScreenDriver.shows(screen, R.string.karma_creator_upload_no_history));
        ScreenDriver.tap(screen.findViewById(R.id.choose_file));
        // Answers the chooser with a content URI for the file from the app's file provider, as a
        // picker's result would.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
                .setData(FileProvider.getUriForFile(screen, "com.evvoro.app.fileprovider", photo)));
        ScreenDriver.tap(screen.findViewById(R.id.start_upload));
        TextView status = screen.findViewById(R.id.upload_status);
        // contentEquals compares with the TextView's CharSequence, whatever its span type.
        ScreenDriver.await("the upload sent", () -> screen.getString(R.string.karma_creator_upload_sent).contentEquals(status.getText()));
        assertEquals(before + 1, media(creator, "photo").toString().split("image_url").length);
        // The listed row may appear before its status is filled in, so both the view and the
        // "Approved" text are awaited.
        ScreenDriver.await("the submission listed", () -> screen.findViewById(R.id.submission_status) != null
                && "Approved".contentEquals(((TextView) screen.findViewById(R.id.submission_status)).getText()));
        // The next pick, of either type, stays in reach.
        assertTrue(screen.findViewById(R.id.choose_file).isShown());
        ScreenDriver.tap(screen.findViewById(R.id.media_type_video));
        assertTrue(screen.findViewById(R.id.choose_file).isShown() && screen.findViewById(R.id.record_video).isShown());
    }

    @Test
    public void disabledRechargeScreensGoHomeWithoutCharging() throws Exception {
        JSONObject me = ScreenDriver.signIn("Asha");
        // The balance is read as raw JSON before and after, so any charge would change the
        // compared string.
        String balance = ScreenDriver.post(ALL_URL.URL_WALLET, new JSONObject().put("token", me.getString("token"))).toString();
        ReceiptShareActivity receipt = ScreenDriver.open(ReceiptShareActivity.class,
                new Intent(Intent.ACTION_SEND).setType("image/*").setClass(RuntimeEnvironment.getApplication(), ReceiptShareActivity.class));
        // A shared image opens the receipt screen, which finishes at once and starts GPBilling.
        assertTrue(receipt.isFinishing());
        assertEquals(".GPBilling", ScreenDriver.started(receipt));
        GPBilling billing = ScreenDriver.open(GPBilling.class);
        assertTrue(ScreenDriver.left(billing));
        assertEquals(balance, ScreenDriver.post(ALL_URL.URL_WALLET, new JSONObject().put("token", me.getString("token"))).toString());
    }

    @Test
    public void aboutLinksOpenThePolicyPages() throws Exception {
        AboutUs about = ScreenDriver.open(AboutUs.class);
        // The refund row is hidden, yet the Refund screen still opens without finishing.
        assertEquals(View.GONE, about.findViewById(R.id.refund_ll).getVisibility());
        about.findViewById(R.id.privacy_layout).performClick();
        // Opens Privacy with the intent the about screen started, so the tap's extras are the ones
        // tested.
        Privacy privacy = ScreenDriver.open(Privacy.class, ScreenDriver.startedIntent(about));
        assertTrue(((ViewGroup) privacy.findViewById(R.id.privacy_sections)).getChildCount() > 0);
        about.findViewById(R.id.term_con_layout).performClick();
        Terms_Condition terms = ScreenDriver.open(Terms_Condition.class, ScreenDriver.startedIntent(about));
        assertTrue(((ViewGroup) terms.findViewById(R.id.terms_sections)).getChildCount() > 0);
        assertFalse(ScreenDriver.open(Refund.class).isFinishing());
    }

    @Test
    public void fullscreenPlaysAServerVideo() throws Exception {
        JSONObject viewer = ScreenDriver.signIn("Ravi");
        JSONObject creator = ScreenDriver.creator(1);
        // The greedy leading .* makes the group capture the last playback_url in the reply, and
        // the replace undoes JSON's escaped slashes.
        String url = media(new JSONObject().put("token", viewer.getString("token")).put("user_id", creator.getString("user_id")), "video")
                .toString().replaceAll(".*\"playback_url\":\"([^\"]+)\".*", "$1").replace("\\/", "/");
        Fullscreen screen = ScreenDriver.open(Fullscreen.class,
                new Intent(RuntimeEnvironment.getApplication(), Fullscreen.class).putExtra("uri", url));
        ShadowVideoView video = shadowOf((VideoView) screen.findViewById(R.id.videoViewfs));
        ScreenDriver.await("the video loaded", () -> video.getVideoURIString() != null);
        // The shadow video view never prepares by itself, so the prepared callback is invoked by
        // hand; the screen then starts playback.
        video.getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertFalse(screen.isFinishing());
    }
}
