/*
 * Drives the capture flow end to end: the camera preview page, taking a picture, blurring it by
 * touch, sending it to the upload screen and uploading it to groups on the stub API server. A
 * Robolectric shadow stands in for the device camera and hands over a prepared checkerboard JPEG
 * synchronously from takePicture. The tests click the real buttons and read back the blur view's
 * pixels, the pager's swipe state, the started intents and what the server stores. Swiping is
 * probed by offering the pager a touch-down, and each test starts from TestSupport.fresh() with
 * camera and location granted.
 */
package com.brasavo.blurry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.ListView;

import com.brasavo.blurry.TestSupport.Reply;
import com.brasavo.blurry.network.FetchGroupsRequest2;
import com.brasavo.blurry.network.FetchMomentsRequest;
import com.brasavo.blurry.network.api_models.FetchGroupsRequest;
import com.brasavo.blurry.network.api_models.GroupMetadata;
import com.brasavo.blurry.network.api_models.Moment;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraTest.JpegCamera.class)
public class CameraTest {

    /** The device's part: a camera whose capture is the JPEG given here. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        /**
         * Static because Robolectric creates the shadow itself; setUp assigns the capture and
         * clears the preview flag before each test.
         */
        static byte[] jpeg;
        static boolean previewing;

        @Implementation
        protected void startPreview() {
            // Lets tests see whether the preview is running, for instance that it restarts after
            // going back from the blur view.
            previewing = true;
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                                   Camera.PictureCallback jpegCallback) {
            // Only the JPEG callback is called, synchronously, so the captured bytes arrive before
            // performClick returns; the shutter and raw callbacks are ignored.
            previewing = false;
            jpegCallback.onPictureTaken(jpeg, null);
        }
    }

    private MainActivity activity;
    private CustomSwipeableViewPager pager;
    private BlurImageView blurView;

    @Before
    public void setUp() throws Exception {
        TestSupport.fresh();
        TestSupport.allowCameraAndLocationAt(52.52, 13.40);
        Bitmap photo = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 400; x++) {
            for (int y = 0; y < 400; y++) {
                // Squares of 10 by 10 pixels alternate black and white: (205, 205) gives 20 + 20 =
                // 40, even, so black, and (395, 5) gives 39 + 0 = 39, odd, so white. A blur near a
                // square's edge must mix the two colours.
                photo.setPixel(x, y, (x / 10 + y / 10) % 2 == 0 ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // Quality 100 keeps the square edges sharp, so a blurred pixel stands out clearly from
        // pure black or white.
        photo.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
        JpegCamera.jpeg = jpeg.toByteArray();
        JpegCamera.previewing = false;

        activity = Robolectric.setupActivity(MainActivity.class);
        pager = (CustomSwipeableViewPager) activity.findViewById(R.id.pager);
        blurView = (BlurImageView) activity.findViewById(R.id.blur_view);
        TextureView texture = (TextureView) activity.findViewById(R.id.texture);
        // Reports a ready 480 by 640 surface to the listener by hand; the tests expect the preview
        // to be running once this has run.
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 480, 640);
    }

    private boolean swipes() {
        long now = SystemClock.uptimeMillis();
        // True when the pager takes the touch-down, which the tests read as swiping being enabled.
        return pager.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        blurView.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        // Drawing into an offscreen canvas runs any work the view does at draw time before its
        // bitmap is read.
        blurView.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)));
    }

    /** Captures the photo, sends it and returns the intent that starts the upload. */
    private Intent captureAndSend() {
        // Needed for the moment file under DCIM, since createMomentFile returns null unless
        // storage is mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity.findViewById(R.id.capture_button).performClick();
        // Ticks the repeatable option, which the upload intent and the stored moment are later
        // checked to carry.
        activity.findViewById(R.id.repeatable).performClick();
        activity.findViewById(R.id.send_button).performClick();
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    @Test
    public void aCaptureIsShownForBlurringWithSwipesOffUntilBack() {
        // Page 1 is the camera page, which is current on launch.
        assertEquals(1, pager.getCurrentItem());
        assertTrue(JpegCamera.previewing);
        assertTrue(swipes());

        activity.findViewById(R.id.capture_button).performClick();
        assertEquals(View.VISIBLE, blurView.getVisibility());
        assertFalse(swipes());

        // Read before touching, to check that a blur at (200, 200) leaves this far corner pixel
        // unchanged.
        int farBefore = blurView.getBitmap().getPixel(395, 5);
        touch(MotionEvent.ACTION_DOWN, 200, 200);
        int blurred = blurView.getBitmap().getPixel(205, 205);
        // Neither pure black nor pure white means the touch mixed neighbouring squares.
        assertNotEquals(0xFF000000, blurred);
        assertNotEquals(0xFFFFFFFF, blurred);
        assertEquals(farBefore, blurView.getBitmap().getPixel(395, 5));

        // Back must leave the blur view, restart the preview and re-enable swiping without
        // finishing the activity.
        activity.onBackPressed();
        assertEquals(View.GONE, blurView.getVisibility());
        assertTrue(swipes());
        assertTrue(JpegCamera.previewing);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void anEmptyCaptureShowsAnAlertAndSavesNothing() {
        // An empty capture must fail before anything is saved.
        JpegCamera.jpeg = new byte[0];
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity.findViewById(R.id.capture_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.capture_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(View.GONE, blurView.getVisibility());
        assertTrue(swipes());
        // No Blurry folder may appear in DCIM after the failed capture.
        assertFalse(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Blurry").exists());
    }

    @Test
    public void sendSavesTheJpegAndACancelledUploadReturnsToThePreview() {
        Intent upload = captureAndSend();

        File file = new File(upload.getStringExtra("UPLOAD_MOMENT_FILE_PATH"));
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Blurry"),
                file.getParentFile());
        byte[] saved = AppUtils.readFileBytes(file.getPath());
        assertEquals((byte) 0xFF, saved[0]);
        assertEquals((byte) 0xD8, saved[1]);
        assertEquals(UploadMomentActivity.class.getName(), upload.getComponent().getClassName());
        assertTrue(upload.getBooleanExtra("UPLOAD_MOMENT_IS_REPEATABLE", false));
        // The test never sets a display time or a type, so 5 and false are what the app sends
        // without user input.
        assertEquals(5, upload.getIntExtra("UPLOAD_MOMENT_TIME_DISPLAYED", 0));
        assertFalse(upload.getBooleanExtra("UPLOAD_MOMENT_TYPE", true));

        // A cancelled upload must bring back the preview with swiping enabled.
        shadowOf(activity).receiveResult(upload, Activity.RESULT_CANCELED, null);
        assertEquals(View.GONE, blurView.getVisibility());
        assertTrue(swipes());
    }

    /** The groups the server has for this user here, with their cover photos. */
    private static List<GroupMetadata> groupsHere() throws Exception {
        FetchGroupsRequest near = new FetchGroupsRequest();
        // The same coordinates as the allowed location, as strings, so the server returns the
        // groups for that place.
        near.setLatitude("52.52");
        near.setLongitude("13.40");
        return TestSupport.send(new Reply<List<GroupMetadata>>(), r -> new FetchGroupsRequest2(r, r, near)).value;
    }

    @Test
    public void theMomentIsUploadedToTheTickedGroups() throws Exception {
        UploadMomentActivity upload = Robolectric.buildActivity(UploadMomentActivity.class, captureAndSend()).setup().get();
        ListView list = (ListView) upload.findViewById(R.id.group_list);
        // Waits for the two groups at this location to arrive from the server.
        TestSupport.await(() -> list.getAdapter().getCount() == 2);
        // Measuring and laying out the list makes it create the row views that getChildAt returns.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);

        upload.findViewById(R.id.upload_submit_button).performClick();
        // With nothing ticked the submit is refused with a toast, the screen stays open and the
        // server's first group still has no cover.
        assertEquals("Please select at least one group.", ShadowToast.getTextOfLatestToast());
        assertFalse(upload.isFinishing());
        assertNull(groupsHere().get(0).getCoverPhotoUrl());

        list.getChildAt(0).findViewById(R.id.chk).performClick();
        list.getChildAt(1).findViewById(R.id.chk).performClick();
        upload.findViewById(R.id.upload_submit_button).performClick();
        // The upload is asynchronous, so the test waits for the screen to finish and then for the
        // server to record a cover.
        TestSupport.await(() -> upload.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(upload).getNextStartedActivity().getComponent().getClassName());

        TestSupport.await(() -> groupsHere().get(0).getCoverPhotoUrl() != null);
        String cover = groupsHere().get(0).getCoverPhotoUrl();
        assertEquals(cover, groupsHere().get(1).getCoverPhotoUrl());
        // The last path segment of the cover URL is parsed as the id of the moment, which is then
        // fetched back.
        long id = Long.parseLong(cover.substring(cover.lastIndexOf('/') + 1));
        List<Moment> moments = TestSupport.send(new Reply<List<Moment>>(),
                r -> new FetchMomentsRequest(r, r, Collections.singletonList(id))).value;
        String moment = new Gson().toJson(moments.get(0));
        // The stored moment must keep the repeatable flag and the display time of 5 that the
        // upload intent carried.
        assertTrue(moment.contains("\"repeatable\":true") && moment.contains("\"timeToDisplay\":5"));
    }
}
