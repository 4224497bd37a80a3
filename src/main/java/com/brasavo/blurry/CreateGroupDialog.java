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
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brasavo.blurry.network.CreateGroupRequest;
import com.brasavo.blurry.network.NetworkErrorHelper;
import com.brasavo.blurry.network.NetworkManager;
import com.brasavo.blurry.network.api_models.GroupCreateRequest;
import com.brasavo.blurry.network.api_models.GroupMetadata;

/**
 * Prompts the user for the name of the Group to create, and whether that Group is public
 * or requires a join code.
 */
public class CreateGroupDialog extends DialogFragment {

    /* UI members */
    private EditText groupNameInput;
    private EditText joinCodeInput;
    private TextView errorView;
    private ProgressBar progressBar;

    /* Local members */
    private GroupCreatedCallback resultCallback;
    private NetworkManager networkManager;

    /* Indicates if the group should be private or public */
    private boolean isPrivate = false;

    /**
     * @return The newly instantiated create dialog.
     */
    public static CreateGroupDialog newInstance() {
        // No arguments are stored. The result goes to the target fragment instead.
        return new CreateGroupDialog();
    }

    /**
     * Shows the localized error message if not null.
     * @param errorMessage The localized error message to display
     */
    private void showError(final String errorMessage) {
        // A null message is ignored and any earlier error text stays visible.
        if (errorMessage != null) {
            errorView.setText(errorMessage);
            errorView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Creates the new Group with the name and properties desired.
     * @param isPrivate true if the Group should be private
     * @param groupName The name of the Group
     * @param joinCode The join code the user will be prompted for
     */
    private void createGroup(final boolean isPrivate,
                             final String groupName,
                             final String joinCode) {
        /* A visible progress bar means a create is still pending, so another tap sends nothing */
        if (progressBar.getVisibility() == View.VISIBLE) {
            return;
        }
        /* Make the progress bar visible */
        progressBar.setVisibility(View.VISIBLE);

        /* Create the request data */
        GroupCreateRequest createData = new GroupCreateRequest();
        createData.setPrivate(isPrivate);
        createData.setGroupName(groupName);
        createData.setAccessCode(joinCode);

        /* Create the create request */
        CreateGroupRequest request = new CreateGroupRequest(new GroupCreateSuccessListener(),
                                                            new GroupCreateErrorListener(),
                                                            createData);

        /* Send the request */
        networkManager.getRequestQueue().add(request);
        Log.i("BlurryI", "Attempting to create group with name: " + groupName);
    }

    /*
    * Overrides
    */

    /**
     * Instantiates the target fragment for this dialog.
     * @param savedInstanceState The saved instance state of the fragment.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The caller must set a target fragment that implements GroupCreatedCallback. Any other
        // type throws ClassCastException here.
        resultCallback = (GroupCreatedCallback) getTargetFragment();
        networkManager = NetworkManager.getInstance(getActivity());
    }

    /**
     * Creates the custom view for the create dialog.
     * @param savedInstanceState The saved instance state of the fragment
     * @return The newly created dialog fully customized.
     */
    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The dialog supplies the parent, so no root is passed. This is why InflateParams is
        // suppressed.
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.create_dialog, null);

        /* Find the public/private selection */
        RadioGroup radioGroup = (RadioGroup) dialogView.findViewById(R.id.is_private_radio_group);

        /* Find all the UI views */
        groupNameInput = (EditText) dialogView.findViewById(R.id.group_name);
        joinCodeInput = (EditText) dialogView.findViewById(R.id.join_code);
        errorView = (TextView) dialogView.findViewById(R.id.create_error);
        progressBar = (ProgressBar) dialogView.findViewById(R.id.create_progress);

        /* Set up the radio listener */
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radio_private:
                        isPrivate = true;
                        joinCodeInput.setVisibility(View.VISIBLE);
                        break;
                    case R.id.radio_public:
                        isPrivate = false;
                        joinCodeInput.setVisibility(View.GONE);
                        break;
                }
            }
        });

        builder.setView(dialogView);
        builder.setTitle(getString(R.string.create_group));
        builder.setMessage(R.string.create_group_message);
        // No listener is set here because the default button handler dismisses the dialog on every
        // click, which would hide validation errors. The real listener is attached in onShow.
        builder.setPositiveButton(R.string.create_button, null);
        builder.setNegativeButton(R.string.cancel_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });

        /* Override the positive button listener */
        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // The button exists only once the dialog is shown, so it is looked up in the show
                // listener. Setting a View listener on it replaces the auto-dismiss.
                Button b = ((AlertDialog) dialogInterface).getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        /* Get the groupName entered by the user */
                        String groupName = groupNameInput.getText().toString().trim();
                        // Trimmed and upper-cased before both checking and sending, so " abc123 "
                        // is sent as "ABC123".
                        String joinCode = joinCodeInput.getText().toString().trim().toUpperCase();
                        boolean inputFailed = false;

                        /* Do not create a group with a name shorter than 3 characters */
                        if (groupName.length() < 3) {
                            inputFailed = true;
                            Log.i("BlurryI", "Group name must be longer than 2 characters.");
                            showError(getString(R.string.group_name_error));
                        } else if (isPrivate && joinCode.length() < 6) {
                            inputFailed = true;
                            Log.i("BlurryI", "Join code must be 6 characters or longer.");
                            showError(getString(R.string.join_code_error));
                        }

                        /* If the input succeeded, then create the group */
                        if (!inputFailed) {
                            createGroup(isPrivate, groupName, joinCode);
                        }
                    }
                });
            }
        });
        return dialog;
    }

    /**
     * Error listener for creating a Group.
     */
    private final class GroupCreateErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(final VolleyError error) {
            /* Show the generic error message on no network error */
            if (error == null) {
                Log.e("BlurryE", "FATAL ERROR: Server returned with no response! Group create failed!");
                Toast.makeText(getActivity(), "Failed to create group!", Toast.LENGTH_SHORT).show();

            /* Let the user know what is causing the error */
            } else {
                // Hiding the bar lets the user correct the input and retry. INVISIBLE keeps its
                // layout space, so the views do not shift.
                progressBar.setVisibility(View.INVISIBLE);
                String localizedMsg = NetworkErrorHelper.getLocalizedErrorMessage(error, getActivity());
                showError(localizedMsg);
                Log.w("BlurryW", localizedMsg);
            }
        }
    }

    /**
     * Listener for creating a Group.
     */
    private final class GroupCreateSuccessListener implements Response.Listener<GroupMetadata> {

        @Override
        public void onResponse(final GroupMetadata response) {
            if (response == null) {
                Log.e("BlurryE", "The returned GroupMetadata is null!");
            } else {
                Log.i("BlurryI", "Group successfully created with ID: " + response.getId());
            }
            // The callback gets the response even when it is null, so the target must handle null.
            // The dialog is dismissed in both cases.
            resultCallback.onGroupCreated(response);
            dismiss();
        }
    }

    /**
     * Serves as a callback to communicate the result of the group create request.
     */
    interface GroupCreatedCallback {
        public void onGroupCreated(final GroupMetadata newGroupMetadata);
    }

}
