/*
 * Shows a dialog where the user types a group join code and sends it as a Volley JoinGroupRequest.
 * The target fragment, cast to JoinResultListener in onCreate, receives the joined group. The
 * positive button is rewired in the show listener, so a click validates the code and keeps the
 * dialog open. submitJoinCode queues the request. The success listener notifies the target and
 * dismisses, while the error listener hides progress and shows a localized message inside the
 * dialog. The progress bar's visibility is the pending flag these steps share.
 */
package com.brasavo.blurry;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brasavo.blurry.network.JoinGroupRequest;
import com.brasavo.blurry.network.NetworkErrorHelper;
import com.brasavo.blurry.network.NetworkManager;
import com.brasavo.blurry.network.api_models.GroupMetadata;

public class JoinGroupDialogFragment extends DialogFragment {

    private EditText codeInput;
    private TextView errorText;
    private ProgressBar progressBar;
    private NetworkManager networkManager;

    private JoinResultListener listener;

    /**
     * A null message is ignored and leaves any earlier error text in place; once shown, the error
     * text stays visible on later attempts.
     */
    private void showError(final String msg) {
        if (msg != null) {
            this.errorText.setText(msg);
            this.errorText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Progress is shown before the request is queued. Success dismisses the dialog, and an error
     * hides the progress again. While it shows, a join is pending and another tap sends nothing.
     */
    private void submitJoinCode(final String joinCode) {
        if (this.progressBar.getVisibility() == View.VISIBLE) {
            return;
        }
        this.progressBar.setVisibility(View.VISIBLE);
        JoinGroupRequest joinRequest =
                new JoinGroupRequest(
                        new JoinSuccessListener(),
                        new JoinErrorListener(),
                        joinCode);
        // The queue comes from the NetworkManager fetched in onCreate, so onCreate must run before
        // any submit.
        networkManager.getRequestQueue().add(joinRequest);
        Log.i("BlurryI", "Attempting to join group with code: " + joinCode);
    }

    public static JoinGroupDialogFragment newInstance() {
        return new JoinGroupDialogFragment();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if the target fragment does not implement
        // JoinResultListener; with no target set, listener is null.
        this.listener = (JoinResultListener)getTargetFragment();
        this.networkManager = NetworkManager.getInstance(this.getActivity());
    }

    @Override
    @SuppressLint("InflateParams")
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        final View layout = this.getActivity()
                .getLayoutInflater()
                .inflate(R.layout.join_dialog, null);

        // These views are used by the click handler, showError and the error listener, so those
        // rely on onCreateDialog having run.
        this.codeInput = (EditText)layout.findViewById(R.id.join_code);
        this.errorText = (TextView)layout.findViewById(R.id.join_error);
        this.progressBar = (ProgressBar)layout.findViewById(R.id.join_progress);

        builder.setView(layout)
                .setTitle(getString(R.string.join_group))
                .setMessage(R.string.join_by_code)
                .setPositiveButton(R.string.join_button, null)
                .setNegativeButton(R.string.cancel_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        dialog.cancel();
                    }
                });

        final AlertDialog dialog = builder.create();

        // Change the positive button click call to prevent dialog from closing automatically
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dlg) {
                final AlertDialog alertDlg = (AlertDialog)dlg;
                // The button exists only after the dialog is shown, so its listener is set here
                // rather than on the builder.
                final Button btn = alertDlg.getButton(AlertDialog.BUTTON_POSITIVE);

                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Example: input " ab12cd " becomes "AB12CD", length 6, and is sent;
                        // "abc12" has length 5 and only shows the error.
                        final String code = codeInput.getText().toString().trim().toUpperCase();
                        if (code.length() < 6) {
                            Log.i("BlurryI", "Join code must be 6 characters or longer.");
                            showError(getString(R.string.join_code_error));
                            return;
                        }
                        submitJoinCode(code);
                    }
                });
            }
        });

        return dialog;
    }

    private final class JoinSuccessListener implements Response.Listener<GroupMetadata> {

        /**
         * A null result is only logged; the listener is still called with null and the dialog
         * still dismisses.
         */
        public void handleJoinedGroup(final GroupMetadata result) {

            if (result == null) {
                Log.e("BlurryE", "The returned GroupMetadata is null!");
            }
            else {
                Log.i("BlurryI",
                        "Group successfully joined by code with ID: " + result.getId());
            }

            // Notify the fragment that joined groups have been updated
            listener.onGroupJoined(result);
            // The request at this point has completed successfully
            dismiss();
        }

        @Override
        public void onResponse(final GroupMetadata response) {
            this.handleJoinedGroup(response);
        }
    }

    private final class JoinErrorListener implements Response.ErrorListener {

        @Override
        public void onErrorResponse(final VolleyError error) {
            // With a null error, only a toast is shown; the progress bar and error text are left
            // unchanged.
            if (error == null) {
                Log.e("BlurryE", "FATAL ERROR: Server returned with no response! " +
                        "Join by code failed!");
                Toast.makeText(getActivity(), "Failed to join by code!", Toast.LENGTH_SHORT).show();
                return;
            }

            // Hiding progress clears the pending flag, so the next tap submits again.
            progressBar.setVisibility(View.INVISIBLE);
            final String errMsg =
                    NetworkErrorHelper.getLocalizedErrorMessage(error, getActivity());
            showError(errMsg);
            Log.w("BlurryW", errMsg);
        }
    }

    /**
     * Implemented by the target fragment. onGroupJoined can receive null, since handleJoinedGroup
     * passes a null result through.
     */
    interface JoinResultListener {
        public void onGroupJoined(final GroupMetadata group);
    }
}
