/*
 * Shows the user's Groups in a grid over the groups list, which this fragment edits in place and
 * follows with adapter notifications. onCreate asks for the fine location permission, and either
 * answer leads to loadGroups, which sends the last known location with a fetch request and
 * replaces the list with the response. The create and join dialogs report back through the two
 * callback interfaces, which insert the new Group after the leading global Groups. A context menu
 * on a cell shares a Group through a short link request or leaves it through a leave request,
 * removing it from the list only once the server confirms.
 */
package com.brasavo.blurry;

import android.Manifest;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.brasavo.blurry.network.CreateShortLinkRequest;
import com.brasavo.blurry.network.FetchGroupsRequest2;
import com.brasavo.blurry.network.LeaveGroupRequest;
import com.brasavo.blurry.network.NetworkManager;
import com.brasavo.blurry.network.api_models.FetchGroupsRequest;
import com.brasavo.blurry.network.api_models.GroupMetadata;
import com.brasavo.blurry.network.api_models.firebase.AndroidInfo;
import com.brasavo.blurry.network.api_models.firebase.DynamicLinkInfo;
import com.brasavo.blurry.network.api_models.firebase.IosInfo;
import com.brasavo.blurry.network.api_models.firebase.NavigationInfo;
import com.brasavo.blurry.network.api_models.firebase.ShortLinkRequest;
import com.brasavo.blurry.network.api_models.firebase.ShortLinkResponse;
import com.brasavo.blurry.network.api_models.firebase.SocialMetaTagInfo;
import com.brasavo.blurry.network.api_models.firebase.Suffix;
import com.brasavo.blurry.network.listeners.ErrorLogListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Page 0 of the main pager: the user's Groups in a grid, with buttons to create or join one and a
 * long-press menu to share or leave one.
 */
public class GroupSelectionFragment extends Fragment
        implements CreateGroupDialog.GroupCreatedCallback, JoinGroupDialogFragment.JoinResultListener {

    /**
     * Arguments key for the grid's column count, read in onCreateView.
     */
    private static final String ARG_COLUMN_COUNT = "COLUMN_COUNT";
    /**
     * Identifies the location permission answer in onRequestPermissionsResult.
     */
    private static final int LOCATION_PERMISSION_REQUEST = 1;

    /**
     * The adapter is built over this list; each change here is made in place and followed by a
     * matching adapter notification.
     */
    private final List<GroupMetadata> groups = new ArrayList<>();
    private GroupGridAdapter adapter;
    private NetworkManager networkManager;

    /**
     * @param columnCount The number of columns of the Group grid.
     */
    public static GroupSelectionFragment newInstance(final int columnCount) {
        final GroupSelectionFragment fragment = new GroupSelectionFragment();
        final Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same manager's request queue carries the fetch, share link and leave requests.
        networkManager = NetworkManager.getInstance(getActivity());
        // The adapter is made here rather than with the view, so a fetch response that arrives
        // before onCreateView has an adapter to notify, and a rebuilt view gets the already loaded
        // Groups.
        adapter = new GroupGridAdapter(groups, false, null);

        // The Groups are loaded once the location permission has been answered.
        if (getActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            loadGroups();
        } else {
            requestPermissions(new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                    LOCATION_PERMISSION_REQUEST);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.group_selection, container, false);
        final RecyclerView grid = (RecyclerView) view.findViewById(R.id.group_grid);
        // The column count comes from the arguments set by newInstance.
        grid.setLayoutManager(new GridLayoutManager(getActivity(),
                getArguments().getInt(ARG_COLUMN_COUNT)));
        grid.setAdapter(adapter);

        view.findViewById(R.id.create_group_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons go through showDialog, so each dialog's result comes back to this
                // fragment.
                showDialog(CreateGroupDialog.newInstance());
            }
        });
        view.findViewById(R.id.join_group_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(JoinGroupDialogFragment.newInstance());
            }
        });
        return view;
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           final String[] permissions,
                                           final int[] grantResults) {
        // Without the permission the Groups are still loaded, only with no location.
        if (requestCode == LOCATION_PERMISSION_REQUEST) {
            // Runs whatever grantResults hold; loadGroups checks the permission again itself.
            loadGroups();
        }
    }

    /**
     * Records the last known location, when permitted, and asks the server for the Groups.
     */
    private void loadGroups() {
        if (getActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            final LocationManager locationManager =
                    (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            // The network provider is asked first and GPS only when it has nothing; either may
            // return null.
            Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location == null) {
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            if (location != null) {
                // A location is stored only when one was found, so a location stored by an earlier
                // call is kept when neither provider has one.
                AppUtils.setLastLocation(location);
            }
        }

        // Read back from AppUtils, so it may come from an earlier call or from elsewhere in the
        // app; when none was ever stored, latitude and longitude stay null in the request.
        final Location lastLocation = AppUtils.getLastLocation();
        final FetchGroupsRequest requestData = new FetchGroupsRequest();
        if (lastLocation != null) {
            requestData.setLatitude(String.valueOf(lastLocation.getLatitude()));
            requestData.setLongitude(String.valueOf(lastLocation.getLongitude()));
        }

        // The response replaces the list wholesale; clearing first keeps a second loadGroups from
        // doubling the Groups. A failed fetch is only logged and the grid keeps what it had.
        networkManager.getRequestQueue().add(new FetchGroupsRequest2(
                new Response.Listener<List<GroupMetadata>>() {
                    @Override
                    public void onResponse(final List<GroupMetadata> response) {
                        groups.clear();
                        groups.addAll(response);
                        adapter.notifyDataSetChanged();
                    }
                }, new ErrorLogListener(), requestData));
    }

    private void showDialog(final DialogFragment dialog) {
        // The dialogs hand their result to their target fragment.
        dialog.setTargetFragment(this, 0);
        // The dialog's class name serves as its fragment tag.
        dialog.show(getFragmentManager(), dialog.getClass().getSimpleName());
    }

    /**
     * Puts a new Group right after the leading global and location Groups.
     */
    private void addGroup(final GroupMetadata group) {
        // A null Group leaves the grid unchanged.
        if (group != null) {
            // For example, with two such Groups at the front the new one goes to index 2, and the
            // Groups from there on move down one place.
            final int index = adapter.countLeadingGlobalGroups();
            groups.add(index, group);
            adapter.notifyItemInserted(index);
        }
    }

    @Override
    public void onGroupCreated(final GroupMetadata newGroupMetadata) {
        addGroup(newGroupMetadata);
    }

    @Override
    public void onGroupJoined(final GroupMetadata group) {
        addGroup(group);
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        // The adapter's selected position is used directly as an index into groups, so it must
        // follow the list's order.
        final GroupMetadata group = groups.get(adapter.getSelectedPosition());
        switch (item.getItemId()) {
            case R.id.menu_share:
                shareGroup(group);
                return true;
            case R.id.menu_leave:
                leaveGroup(group);
                return true;
            case R.id.menu_cancel:
                // Cancel only closes the menu, and the item counts as handled.
                return true;
            default:
                // Other items go to the default handling, which reports them as unhandled.
                return super.onContextItemSelected(item);
        }
    }

    /**
     * Builds a short link to the Group, naming its sharer, and offers it to the apps that send
     * text.
     */
    private void shareGroup(final GroupMetadata group) {
        final AndroidInfo androidInfo = new AndroidInfo();
        androidInfo.setAndroidPackageName(getActivity().getPackageName());
        // The Android minimum version code and the iOS identifiers all come from string resources.
        androidInfo.setAndroidMinPackageVersionCode(getString(R.string.share_min_version_code));

        final IosInfo iosInfo = new IosInfo();
        iosInfo.setIosBundleId(getString(R.string.share_ios_bundle_id));
        iosInfo.setIosAppStoreId(getString(R.string.share_ios_app_store_id));

        final NavigationInfo navigationInfo = new NavigationInfo();
        navigationInfo.setEnableForcedRedirect(true);

        final SocialMetaTagInfo socialInfo = new SocialMetaTagInfo();
        socialInfo.setSocialTitle(group.getGroupName());
        socialInfo.setSocialDescription(getString(R.string.share_description));

        final DynamicLinkInfo linkInfo = new DynamicLinkInfo();
        linkInfo.setDynamicLinkDomain(getString(R.string.share_link_domain));
        // The Group id and the sharer's user id go in as query parameters, for example groupId=7
        // and referrer set to the user id; the Uri builder encodes their values.
        linkInfo.setLink(Uri.parse(getString(R.string.share_link)).buildUpon()
                .appendQueryParameter("groupId", String.valueOf(group.getId()))
                .appendQueryParameter("referrer", networkManager.getUserId())
                .build().toString());
        linkInfo.setAndroidInfo(androidInfo);
        linkInfo.setIosInfo(iosInfo);
        linkInfo.setNavigationInfo(navigationInfo);
        linkInfo.setSocialMetaTagInfo(socialInfo);

        final Suffix suffix = new Suffix();
        // The SHORT option asks the link service for a short suffix.
        suffix.setOption("SHORT");

        final ShortLinkRequest request = new ShortLinkRequest();
        request.setDynamicLinkInfo(linkInfo);
        request.setSuffix(suffix);

        networkManager.getRequestQueue().add(new CreateShortLinkRequest(
                new Response.Listener<ShortLinkResponse>() {
                    @Override
                    public void onResponse(final ShortLinkResponse response) {
                        // Runs only on success; a failed link request is only logged and no
                        // chooser is shown.
                        final Intent send = new Intent(Intent.ACTION_SEND);
                        send.setType("text/plain");
                        send.putExtra(Intent.EXTRA_TEXT, response.getShortLink());
                        startActivity(Intent.createChooser(send, getString(R.string.share_item)));
                    }
                }, new ErrorLogListener(), request));
    }

    private void leaveGroup(final GroupMetadata group) {
        // The Group is removed only after the server confirms.
        networkManager.getRequestQueue().add(new LeaveGroupRequest(new Response.Listener<Void>() {
            @Override
            public void onResponse(final Void response) {
                // The index is looked up when the response arrives, because inserts may have moved
                // the Group. GroupMetadata does not override equals, so after a reload the list
                // holds new objects, indexOf returns -1 and nothing is removed.
                final int index = groups.indexOf(group);
                if (index >= 0) {
                    groups.remove(index);
                    adapter.notifyItemRemoved(index);
                }
            }
        }, new ErrorLogListener(), group.getId()));
    }
}
