/*
 * Checks the file, preference, image, alert and error-report helpers in AppUtils under
 * Robolectric. The tests pin down the edge cases callers rely on: no moment file while external
 * storage is not mounted, a null preference value that writes nothing, null bytes for a missing or
 * empty path, IllegalArgumentException for a null bitmap or message, and a report only when both a
 * message and an exception are given.
 */
package com.brasavo.blurry;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;

import com.brasavo.blurry.network.NetworkManager;

import io.sentry.Sentry;
import io.sentry.event.Event;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        // Resets the app's shared singletons and its secure preference file, so nothing an earlier
        // test left can leak in.
        TestSupport.fresh();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void momentFilesGoUnderDcimOnlyWhileStorageIsMounted() {
        // The temp file sits in the cache directory whatever the storage state, while a moment
        // file is refused until the state is set to mounted.
        assertEquals(context.getCacheDir(), AppUtils.getTempFile(context).getParentFile());
        assertNull(AppUtils.createMomentFile(context, false));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File photo = AppUtils.createMomentFile(context, false);
        // Moment files are expected in a folder named after the app inside the public DCIM
        // directory, which createMomentFile must also create.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                context.getString(R.string.app_name));
        assertEquals(dir, photo.getParentFile());
        assertTrue(dir.isDirectory());
        assertTrue(photo.getName().endsWith(".jpg"));
        // The boolean picks the extension: false gives .jpg and true gives .mp4.
        assertTrue(AppUtils.createMomentFile(context, true).getName().endsWith(".mp4"));
    }

    @Test
    public void preferencesRoundTripAndANullValueWritesNothing() {
        AppUtils.setStringPreference(context, "prefs", "key", "value");
        // Writing null must leave the earlier value in place rather than remove it.
        AppUtils.setStringPreference(context, "prefs", "key", null);
        assertEquals("value", AppUtils.getStringPreference(context, "prefs", "key"));
        assertNull(AppUtils.getStringPreference(context, "prefs", "other"));
    }

    @Test
    public void bytesWrittenAreReadBackAndAMissingOrEmptyPathReadsNull() throws Exception {
        File file = AppUtils.getTempFile(context);
        AppUtils.writeFile(file, new byte[] {1, 2, 3});
        assertArrayEquals(new byte[] {1, 2, 3}, AppUtils.readFileBytes(file.getPath()));

        assertNull(AppUtils.readFileBytes(new File(context.getCacheDir(), "missing").getPath()));
        assertNull(AppUtils.readFileBytes(""));
    }

    @Test
    public void aBitmapBecomesJpegBytesAndNullIsRefused() {
        byte[] jpeg = AppUtils.bitmapToJpegBytes(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        // 0xFF 0xD8 is the JPEG start-of-image marker, so these two bytes show the output is a
        // JPEG.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        assertThrows(IllegalArgumentException.class, () -> AppUtils.bitmapToJpegBytes(null));
    }

    @Test
    public void anAlertShowsItsMessageAndANullMessageIsRefused() {
        Activity activity = Robolectric.setupActivity(MainActivity.class);
        AppUtils.showAlert(activity, "Upload failed", "Oops", null);
        // The dialog is shown through the main looper, so the looper is idled before the latest
        // dialog is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Upload failed",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertThrows(IllegalArgumentException.class, () -> AppUtils.showAlert(activity, null, "Oops", null));
    }

    @Test
    public void logExceptionSendsOneReportOnlyWithAMessageAndAnException() {
        NetworkManager.getInstance(context);
        List<Event> events = new ArrayList<>();
        // Returning false keeps each event from being sent while still recording it, so the list
        // counts the reports logException produced.
        Sentry.getStoredClient().addShouldSendEventCallback(event -> {
            events.add(event);
            return false;
        });

        // A null or empty message and a null exception each produce no event; only the last call,
        // which has both, is reported.
        AppUtils.logException(null, new Exception());
        AppUtils.logException("", new Exception());
        AppUtils.logException("Upload broke", null);
        AppUtils.logException("Upload broke", new IllegalStateException("x"));

        assertEquals(1, events.size());
        assertEquals("Upload broke", events.get(0).getMessage());
    }
}
