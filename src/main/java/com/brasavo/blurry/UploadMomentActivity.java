package com.brasavo.blurry;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.brasavo.blurry.network.FetchGroupsRequest2;
import com.brasavo.blurry.network.NetworkManager;
import com.brasavo.blurry.network.UploadMomentRequest;
import com.brasavo.blurry.network.api_models.FetchGroupsRequest;
import com.brasavo.blurry.network.api_models.GroupMetadata;
import com.brasavo.blurry.network.api_models.GroupUploadInfo;
import com.brasavo.blurry.network.api_models.Moment;
import com.brasavo.blurry.network.api_models.MomentUploadRequest;
import com.brasavo.blurry.network.listeners.ErrorLogListener;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity responsible for uploading a fresh Moment after the creation of a Moment
 * from the camera. The Moment's repeat status, type and display time are passed in the
 * launching intent; the user picks the Groups to upload the Moment to.
 */
public class UploadMomentActivity extends Activity implements View.OnClickListener {
    private AppEventsLogger facebookLogger;
    private MixpanelAPI analyticsTracker;
    private List<GroupMetadata> groups = new ArrayList<>();
    private UploadGroupAdapter groupAdapter;
    private NetworkManager networkManager;

    /**
     * Set once the upload task starts and never cleared here, because the activity finishes when
     * the task ends. While true, back presses and both buttons are ignored, so a second task
     * cannot queue a duplicate upload.
     */
    private boolean uploadInProgress = false;

    /* Moment information */
    private boolean momentType;
    private String filePath;
    private boolean isRepeatable;
    private int timeDisplayed;

    /**
     * Submits the Moment to the backend server.
     * Returning to the previous activity/fragment happens once the upload
     * background task has finished.
     */
    private void submitUpload() {
        // Checked on the UI thread so the user gets a Toast. The background task repeats the check
        // before queueing anything.
        if (groupAdapter.getCheckedGroups().isEmpty()) {
            Log.i("BlurryI", "Attempted to upload with no groups.");
            Toast.makeText(this, "Please select at least one group.", Toast.LENGTH_SHORT).show();
        } else {
            uploadInProgress = true;
            ((ProgressBar) findViewById(R.id.progress_bar)).setVisibility(View.VISIBLE);
            // Reading the file and Base64 encoding happen in doInBackground, off the main thread.
            new MomentUploadTask().execute();
        }
    }

    /**
     * If an upload is in progress, only logs a warning. Otherwise, notifies the parent
     * activity/fragment the user is resuming the PreviewFragment.
     */
    @Override
    public void onBackPressed() {
        // Back is ignored mid-upload so the activity cannot leave before onPostExecute sets its
        // own result. RESULT_CANCELED tells the caller to go back to the preview.
        if (!uploadInProgress) {
            setResult(Activity.RESULT_CANCELED);
            Log.i("BlurryI", "Returning to preview.");
            super.onBackPressed();
        } else {
            Log.w("BlurryW", "Back pressed while Moment Upload is in progress!");
        }
    }

    /**
     * Implementation of the View click listener.
     * Only implementation currently is on the back/cancel button click, and the upload submit
     * button click.
     * @param view The View that was clicked and needs handling.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_button:
                // Routing through onBackPressed keeps one exit path, so the result is always set
                // the same way.
                if (!uploadInProgress) {
                    onBackPressed();
                } else {
                    Log.w("BlurryW", "Moment is already being uploaded!");
                }
                break;
            case R.id.upload_submit_button:
                if (!uploadInProgress) {
                    submitUpload();
                } else {
                    Log.w("BlurryW", "Moment is already being uploaded!");
                }
                break;
        }
    }

    /*
     * Overrides
     */

    /**
     * Called when the Activity is initially launched.
     * @param savedInstanceState The savedInstanceState passed to the Activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.moment_upload);

        // The logger needs the SDK started with the app ID from the manifest.
        FacebookSdk.sdkInitialize(getApplicationContext());
        facebookLogger = AppEventsLogger.newLogger(this);
        analyticsTracker = MixpanelAPI.getInstance(this, "YOUR_MIXPANEL_TOKEN");

        findViewById(R.id.back_button).setOnClickListener(this);
        findViewById(R.id.upload_submit_button).setOnClickListener(this);

        /* Get the passed upload parameters */
        Bundle extras = getIntent().getExtras();
        // Missing keys fall back to Bundle defaults: false for the booleans, 0 for the display
        // time and null for the path.
        momentType = extras.getBoolean("UPLOAD_MOMENT_TYPE");
        filePath = extras.getString("UPLOAD_MOMENT_FILE_PATH");
        isRepeatable = extras.getBoolean("UPLOAD_MOMENT_IS_REPEATABLE");
        timeDisplayed = extras.getInt("UPLOAD_MOMENT_TIME_DISPLAYED");

        networkManager = NetworkManager.getInstance(this);

        /* Populate the list adapter */
        ListView groupListView = (ListView) findViewById(R.id.group_list);
        groupAdapter = new UploadGroupAdapter(this, groups);
        groupListView.setAdapter(groupAdapter);

        /* Ask the server for the Groups, passing the last known location if any */
        Location groupLocation = AppUtils.getLastLocation();
        FetchGroupsRequest groupRequestData = new FetchGroupsRequest();
        // With no known location the coordinates are left unset on the request.
        if (groupLocation != null) {
            groupRequestData.setLatitude(String.valueOf(groupLocation.getLatitude()));
            groupRequestData.setLongitude(String.valueOf(groupLocation.getLongitude()));
        }

        /* Send the Group fetch request */
        FetchGroupsRequest2 groupsFetchRequest = new FetchGroupsRequest2(new GroupListLoadListener(),
                                                                        new ErrorLogListener(),
                                                                        groupRequestData);
        networkManager.getRequestQueue().add(groupsFetchRequest);
    }

    /**
     * Notifies the user once the Moment has been successfully uploaded to the server.
     */
    private class MomentUploadSuccessListener implements Response.Listener<Void> {

        @Override
        public void onResponse(Void response) {
            Log.i("BlurryI", "Moment has been successfully uploaded!");
            // This can run after the activity has finished, so the Toast uses the application
            // context.
            Toast.makeText(getApplicationContext(), "Moment has been successfully uploaded.", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Listener for loading Groups from the server and populating the adapter view.
     */
    private class GroupListLoadListener implements Response.Listener<List<GroupMetadata>> {

        @Override
        public void onResponse(List<GroupMetadata> response) {
            if (response == null) {
                Log.e("BlurryE", "The returned group list was null!");
            } else {
                // This list is the same instance handed to the adapter, so it must be changed in
                // place and then announced with notifyDataSetChanged.
                groups.addAll(response);
                groupAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Represents an asynchronous task to execute the Moment Upload data.
     */
    private class MomentUploadTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Loads the Moment from disk and encodes it to Base64. Then adds an UploadMomentRequest
         * carrying the Base64 encoded data to the Volley queue.
         * @param args no arguments.
         * @return Boolean: true if all of the above stated operations were successful.
         */
        @Override
        protected Boolean doInBackground(Void... args) {
            // True means only that the request was queued. Whether the server accepted it is
            // reported later, through MomentUploadSuccessListener.
            boolean uploadAdded = true;
            List<GroupUploadInfo> selectedGroups = groupAdapter.getCheckedGroups();

            /* First, load the Moment from disk */
            byte[] momentData = AppUtils.readFileBytes(filePath);

            /* Do not attempt to upload without any groups */
            if (selectedGroups == null || selectedGroups.isEmpty()) {
                Log.e("BlurryE", "Attempting to upload Moment with no selected Groups!");
                uploadAdded = false;

            /* Failed to load the moment */
            } else if (momentData == null) {
                Log.e("BlurryE", "Failed to load the Moment from disk!");
                uploadAdded = false;

            /* Build the Moment Upload Request */
            } else {
                /* First encode the Bitmap into a Base64 string */
                String base64EncodedImage = Base64.encodeToString(momentData, Base64.NO_WRAP);

                MomentUploadRequest momentUploadRequest = new MomentUploadRequest();
                Moment momentWrapper = new Moment();
                momentUploadRequest.setGroupList(selectedGroups);
                momentUploadRequest.setData(base64EncodedImage);
                momentUploadRequest.setMoment(momentWrapper);
                momentWrapper.setRepeatable(isRepeatable);
                // The server receives the boolean type as 1 or 0.
                momentWrapper.setMomentType(momentType ? 1 : 0);
                momentWrapper.setTimeToDisplay(timeDisplayed);

                /* Wrap the upload object into a request object */
                UploadMomentRequest momentUpload = new UploadMomentRequest(
                        new MomentUploadSuccessListener(), new ErrorLogListener(), momentUploadRequest);

                /* No timeout, a single retry */
                momentUpload.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                /* Add the request to the Volley queue */
                networkManager.getRequestQueue().add(momentUpload);
                // These events are logged at queue time, before any server response.
                facebookLogger.logEvent("Uploaded Moment");
                analyticsTracker.track("Uploaded Moment");
                Log.i("BlurryI", "Moment was successfully queued for upload.");
            }

            return uploadAdded;
        }

        /**
         * Returns to the parent activity/fragment when the upload could not be queued,
         * otherwise returns to the home page.
         * @param succeeded True if the upload was successfully queued. False otherwise.
         */
        @Override
        protected void onPostExecute(Boolean succeeded) {
            // The null check keeps the unboxing of the Boolean from throwing.
            if (succeeded == null || !succeeded) {
                Log.e("BlurryE", "Moment upload failed!");
                Toast.makeText(UploadMomentActivity.this, "Moment upload failed!", Toast.LENGTH_SHORT).show();
                /* Set the result code */
                setResult(Activity.RESULT_CANCELED);
                /* Finish the upload activity */
                finish();
                return;
            }
            /* Set the result code */
            setResult(Activity.RESULT_OK);
            /* Finish this activity */
            finish();
            /* Clear all activities and return to home page */
            Intent intent = new Intent(UploadMomentActivity.this, MainActivity.class);
            // CLEAR_TOP finishes every activity above an existing MainActivity, so the camera and
            // preview screens are dropped.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }
}
