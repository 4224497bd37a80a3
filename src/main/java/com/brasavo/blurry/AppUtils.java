package com.brasavo.blurry;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Environment;
import android.util.Log;

import io.sentry.Sentry;
import io.sentry.event.Event;
import io.sentry.event.EventBuilder;
import io.sentry.event.interfaces.ExceptionInterface;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * <p>
 * A final class that provides a collection of static utility methods for common application use.
 * </p>
 */
public final class AppUtils {

    /**
     * Shared across the whole process. It is null until setLastLocation is called, and no locking
     * guards it.
     */
    private static Location lastLocation;

    protected static Location getLastLocation() {
        return lastLocation;
    }

    /**
     * Gets a <code>File</code> representing the temporary Moment file in the app cache directory.
     * @param context The given context to retrieve the cache directory from.
     * @return The cache <code>File</code>.
     */
    public static File getTempFile(final Context context) {
        File tmpFile = null;
        if (context == null) {
            throw new IllegalArgumentException("Context must not be null!");
        }

        final File tmpDir = context.getCacheDir();
        // The name is the same on every call, so all callers share one temp file and each write
        // replaces the earlier data.
        tmpFile = new File(tmpDir, "tempMomentData.tmp");

        Log.i("BlurryI", "Temp File Path: " + tmpFile.getAbsolutePath());
        return tmpFile;
    }

    /**
     * Creates a new data file representing a captured Moment.
     * @param context The context to use to retrieve default application storage information.
     * @param videoMoment Flag determining whether a video file should be created.
     * @return The <code>File</code> object representing the location of the new file, or null.
     */
    public static File createMomentFile(final Context context, final boolean videoMoment) {
        String fileExt = ".jpg";

        if (videoMoment) {
            fileExt = ".mp4";
        }

        final Calendar cal = Calendar.getInstance();
        // Locale.ENGLISH keeps the digits ASCII whatever the device locale is. Names have
        // one-second resolution, so two Moments in the same second of the same type get the same
        // path.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss",
                Locale.ENGLISH);
        final String timeStamp = sdf.format(cal.getTime());

        final String fileName = timeStamp + fileExt;
        final String appName = context.getString(R.string.app_name);
        File file;

        // Returns null when external storage is not mounted, before any directory is touched.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        else {
            file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), appName);
            final File fRef = new File(file, fileName);

            // The second exists() accepts a directory that appeared after the first check, for
            // example one made by another caller, even though mkdirs returned false.
            if (!file.exists() && !file.mkdirs() && !file.exists()) {
                Log.e("BlurryE", "Failed to create Moment storage directory!");
                return null;
            }
            Log.i("BlurryI", "Storage location for Moment: " + fRef.getAbsolutePath());
            // Only the path is returned. The file itself is not created here.
            file = fRef;
        }
        return file;
    }

    /**
     * Returns a string representing a key in shared preferences of a specified file.
     * @param context The preference's context.
     * @param prefFile The shared preference file to read the key from.
     * @param key The string key.
     * @return The key's retrieved value.
     */
    public static String getStringPreference(final Context context,
                                             final String prefFile,
                                             final String key) {
        final SharedPreferences sPref = context.getSharedPreferences(prefFile, Context.MODE_PRIVATE);
        // Returns null when the key is absent.
        return sPref.getString(key, null);
    }

    /**
     * Displays an alert dialog with a specified message on the screen.
     * @param activity The current activity.
     * @param message The message to show to the user.
     * @param title The title of the dialog.
     * @param listener The optional listener to handle the dialog's OK button event.
     */
    public static void showAlert(final Activity activity,
                                 final String message,
                                 final String title,
                                 final DialogInterface.OnClickListener listener) {
        if (activity == null || message == null) {
            throw new IllegalArgumentException("Context/message must not be null.");
        }

        // Posted to the UI thread so callers on any thread can use this. The dialog is built
        // later, after this method returns.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                // An empty title is treated like no title.
                if (title != null && !title.isEmpty()) {
                    builder.setTitle(title);
                }
                builder.setMessage(message);
                builder.setPositiveButton(R.string.ok_button,
                        (listener == null) ? new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        } : listener);
                builder.setCancelable(false);
                builder.show();
            }
        });


    }

    /**
     * Sets a string preference into a determined preference file.
     * @param context The defining context.
     * @param prefFile The string name of the preference file.
     * @param key The key of the preference to store.
     * @param value The preference value to set.
     */
    public static void setStringPreference(final Context context,
                                           final String prefFile,
                                           final String key,
                                           final String value) {
        // A null key or value writes nothing and only logs. commit writes synchronously and
        // returns false on failure.
        if (key != null && value != null) {
            final SharedPreferences sPref =
                    context.getSharedPreferences(prefFile, Context.MODE_PRIVATE);
            final SharedPreferences.Editor editor = sPref.edit();
            editor.putString(key, value);

            if (!editor.commit()) {
                Log.e("BlurryE", "Failed to commit the specified key to " +
                        "shared preferences: " + key);
            }
        }
        else {
            Log.e("BlurryE", "Attempting to store preference will null key/value!");
        }
    }

    protected static void setLastLocation(final Location location) {
        AppUtils.lastLocation = location;
    }

    /**
     * Writes a byte array to the given file.
     * @param file The file to write to.
     * @param bytes The data to write.
     * @throws java.io.IOException
     */
    public static void writeFile(final File file, final byte[] bytes) throws IOException {
        // Null input is logged and returns quietly, while an IOException is logged and then
        // rethrown.
        if (file == null || bytes == null) {
            Log.e("BlurryE", "Error creating media file.");
            return;
        }

        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(bytes);
        }
        catch (IOException ioe) {
            Log.e("BlurryE", "Error accessing file: " + ioe.getMessage());
            ioe.printStackTrace();
            throw ioe;
        }
        Log.i("BlurryI", "File written to: " + file.getAbsolutePath());
    }

    /**
     * Reports an exception with a message to the error reporting service.
     * @param message The message to attach to the report.
     * @param exception The exception to use.
     */
    public static void logException(final String message, final Exception exception) {
        // A null or empty message, or a null exception, means nothing is reported.
        if (message == null || message.isEmpty() || exception == null) {
            return;
        }

        EventBuilder report = new EventBuilder()
                .withMessage(message)
                .withSentryInterface(new ExceptionInterface(exception))
                .withLevel(Event.Level.ERROR);
        // The helpers add the device context; capture then sends the built event once.
        Sentry.getStoredClient().runBuilderHelpers(report);
        Sentry.capture(report.build());
    }

    /**
     * Converts a <code>Bitmap</code> object into a byte array with JPEG encoding.
     * @param image The <code>Bitmap</code> image to convert.
     * @return The byte array containing the JPEG encoded <code>Bitmap</code>.
     */
    public static byte[] bitmapToJpegBytes(final Bitmap image) {
        if (image == null) {
            throw new IllegalArgumentException("Supplied Bitmap must not be null!");
        }

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Quality 100 is the highest JPEG setting. The whole encoded image is held in memory.
        image.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        return stream.toByteArray();
    }

    /**
     * Reads file data into a byte array.
     * @param videoPath The path of the video to load into the byte array.
     * @return The <code>File</code> data loaded into the byte array.
     */
    public static byte[] readFileBytes(final String videoPath) {
        byte[] videoBytes = null;

        // A null or empty path returns null without touching the disk.
        if (videoPath == null || videoPath.isEmpty()) {
            Log.e("BlurryE", "Error loading media file. Supplied filePath is empty.");
            return null;
        }

        File file = new File(videoPath);
        // The buffer is sized from the file's length now. A missing file has length 0, and the
        // open below then fails and returns null.
        videoBytes = new byte[(int) file.length()];

        try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(file))) {
            int bytesRead = in.read(videoBytes, 0, videoBytes.length);
            Log.d("BlurryD", bytesRead + " bytes read from disk for video.");
        }
        catch (IOException ioe) {
            // Any read failure returns null rather than a partly filled buffer.
            videoBytes = null;
            Log.e("BlurryE", "Error loading media file. Msg: " + ioe.getMessage());
        }
        return videoBytes;
    }
}
