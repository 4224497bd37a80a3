/*
 * Covers page 0 of MainActivity, the grid of group cards, against the stub API server: the groups
 * shown for a location, cover photos, creating and joining groups through their dialogs, a group
 * type given in lower case, and the card context menu. The helpers launch the app at a fixed
 * location and wait for the grid, lay the grid out tall enough that every card has a view holder,
 * fill and submit a dialog and return its error text, and build a card's context menu as the
 * window would. Server state is seeded or read back through TestSupport.send using the app's own
 * request classes.
 */
package com.brasavo.blurry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.util.Base64;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.brasavo.blurry.TestSupport.Reply;
import com.brasavo.blurry.network.CreateGroupRequest;
import com.brasavo.blurry.network.FetchGroupsRequest2;
import com.brasavo.blurry.network.UploadMomentRequest;
import com.brasavo.blurry.network.api_models.FetchGroupsRequest;
import com.brasavo.blurry.network.api_models.GroupCreateRequest;
import com.brasavo.blurry.network.api_models.GroupMetadata;
import com.brasavo.blurry.network.api_models.GroupUploadInfo;
import com.brasavo.blurry.network.api_models.Moment;
import com.brasavo.blurry.network.api_models.MomentUploadRequest;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GroupSelectionTest {

    private MainActivity activity;
    private RecyclerView grid;

    @Before
    public void setUp() throws Exception {
        // Launching is left to each test, so some can seed the server first.
        TestSupport.fresh();
    }

    /** Launches the app with a known location and waits for page 0 to show the groups. */
    private void launch() throws Exception {
        TestSupport.allowCameraAndLocationAt(52.52, 13.40);
        activity = Robolectric.setupActivity(MainActivity.class);
        grid = (RecyclerView) activity.findViewById(R.id.group_grid);
        // Groups arrive from the server asynchronously, so the main looper runs until the adapter
        // has some.
        TestSupport.await(() -> grid.getAdapter().getItemCount() > 0);
    }

    private View card(int position) {
        // A height of 4000 lays out every card, so the holder for any position exists.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 4000);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private String name(int position) {
        return ((TextView) card(position).findViewById(R.id.group_name)).getText().toString();
    }

    /** Opens a dialog through its button on page 0 and returns its shown AlertDialog. */
    private AlertDialog open(int button, String tag) {
        activity.findViewById(button).performClick();
        // The dialog fragment is shown through the main looper; idling lets it attach before it is
        // looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private static String submit(AlertDialog dialog, int input, String text, int error) {
        ((EditText) dialog.findViewById(input)).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A local validation error is readable at once; text from a server answer appears later
        // and must be awaited.
        return ((TextView) dialog.findViewById(error)).getText().toString();
    }

    /** Long-presses a card and builds its context menu as the window does. */
    private ContextMenuBuilder menuOf(int position) {
        View card = card(position);
        card.performLongClick();
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        card.createContextMenu(menu);
        return menu;
    }

    @Test
    public void page0ShowsTheGlobalGroupThenTheLocationGroup() throws Exception {
        launch();

        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals("Everyone", name(0));
        // The location group's name shows the coordinates to one decimal: 52.52 becomes 52.5 and
        // 13.40 becomes 13.4.
        assertEquals("Near 52.5, 13.4", name(1));
        // Launching also stores the device's location in AppUtils.
        assertEquals(52.52, AppUtils.getLastLocation().getLatitude(), 0.001);
    }

    @Test
    public void aCoverPhotoLoadsThroughPicassoWithTheToken() throws Exception {
        Bitmap photo = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        MomentUploadRequest upload = new MomentUploadRequest();
        // Uploads a blank photo to group 1 before launch, through the app's own queue, so the
        // first card has a cover to load.
        upload.setData(Base64.encodeToString(AppUtils.bitmapToJpegBytes(photo), Base64.NO_WRAP));
        upload.setMoment(new Moment());
        GroupUploadInfo global = new GroupUploadInfo();
        global.setGroupId(1L);
        upload.setGroupList(Collections.singletonList(global));
        TestSupport.send(new Reply<Void>(), r -> new UploadMomentRequest(r, r, upload));
        launch();

        ImageView cover = (ImageView) card(0).findViewById(R.id.cover_photo);
        // Waits until Picasso has delivered a bitmap whose height matches the card's minimum
        // height.
        TestSupport.await(() -> cover.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) cover.getDrawable()).getBitmap().getHeight() == card(0).getMinimumHeight());
    }

    @Test
    public void aCreatedGroupFollowsTheLeadingGroupsAndBadInputSendsNothing() throws Exception {
        launch();
        AlertDialog dialog = open(R.id.create_group_button, "CreateGroupDialog");

        // A two-letter name is refused.
        assertEquals(activity.getString(R.string.group_name_error), submit(dialog, R.id.group_name, "ab", R.id.create_error));
        dialog.findViewById(R.id.radio_private).performClick();
        ((EditText) dialog.findViewById(R.id.join_code)).setText("abc");
        // A private group with a three-letter join code is refused even with a valid name, and the
        // progress indicator staying invisible shows nothing was sent.
        assertEquals(activity.getString(R.string.join_code_error), submit(dialog, R.id.group_name, "Randonn\u00e9e", R.id.create_error));
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.create_progress).getVisibility());

        dialog.findViewById(R.id.radio_public).performClick();
        // Taps create once here and once more inside submit, so two requests may be pending; the
        // round trip below checks that only one group results.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        submit(dialog, R.id.group_name, "Randonn\u00e9e", R.id.create_error);
        TestSupport.await(() -> grid.getAdapter().getItemCount() == 3);
        assertEquals("Randonn\u00e9e", name(2));
        assertFalse(dialog.isShowing());
        assertOneCardAfterARoundTrip("Randonn\u00e9e");
    }

    /** A second tap while the first request is pending must not add the group twice. */
    private void assertOneCardAfterARoundTrip(String name) throws Exception {
        // Read back from the server: the name must appear exactly once, and the grid must still
        // hold three cards.
        List<GroupMetadata> mine = TestSupport.send(new Reply<List<GroupMetadata>>(),
                r -> new FetchGroupsRequest2(r, r, new FetchGroupsRequest())).value;
        assertEquals(1, mine.stream().filter(g -> g.getGroupName().equals(name)).count());
        assertEquals(3, grid.getAdapter().getItemCount());
    }

    @Test
    public void joiningByCodeShowsTheServersErrorOrAddsTheGroup() throws Exception {
        GroupCreateRequest secret = new GroupCreateRequest();
        secret.setPrivate(true);
        secret.setGroupName("Secret club");
        secret.setAccessCode("SECRET1");
        // The private group is created first, then fresh() clears the token and preferences, so
        // the launch below starts without the creator's token.
        TestSupport.send(new Reply<GroupMetadata>(), r -> new CreateGroupRequest(r, r, secret));
        TestSupport.fresh();
        launch();
        AlertDialog dialog = open(R.id.join_group_button, "JoinGroupDialogFragment");

        // Five characters are refused locally with the join-code error.
        assertEquals(activity.getString(R.string.join_code_error), submit(dialog, R.id.join_code, "ab12c", R.id.join_error));
        submit(dialog, R.id.join_code, "nope99", R.id.join_error);
        TextView error = (TextView) dialog.findViewById(R.id.join_error);
        // A well-formed but unknown code goes to the server, whose error shows the code
        // upper-cased: nope99 becomes NOPE99.
        TestSupport.await(() -> error.getText().toString().equals("No group has the join code NOPE99."));

        ((EditText) dialog.findViewById(R.id.join_code)).setText(" secret1 ");
        // As in the create test, join is tapped twice; the spaces and lower case in " secret1 "
        // must still match SECRET1.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        submit(dialog, R.id.join_code, " secret1 ", R.id.join_error);
        TestSupport.await(() -> grid.getAdapter().getItemCount() == 3);
        assertEquals("Secret club", name(2));
        assertOneCardAfterARoundTrip("Secret club");
    }

    @Test
    public void aGroupTypeInLowerCaseStillSetsTheCardAndTheUpload() throws Exception {
        launch();
        // Gson fills only the id and the lower-case type, leaving the name and other fields unset.
        GroupMetadata near = new Gson().fromJson("{\"id\":7,\"groupType\":\"location_group\"}", GroupMetadata.class);
        GroupGridAdapter cards = new GroupGridAdapter(Collections.singletonList(near), false, null);
        card(0);
        // Builds and binds a card directly with view type 1, outside the grid's own adapter.
        GroupGridAdapter.GroupViewHolder holder = cards.createHolder(grid, 1);
        cards.bindHolder(holder, 0);
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        holder.itemView.createContextMenu(menu);
        // A location group, even given in lower case, offers no leave item.
        assertNull(menu.findItem(R.id.menu_leave));

        UploadGroupAdapter rows = new UploadGroupAdapter(activity, Collections.singletonList(near));
        ((CheckBox) rows.getView(0, null, grid).findViewById(R.id.chk)).setChecked(true);
        // The checked row is sent with the type upper-cased, which shows the lower-case input was
        // recognised.
        assertEquals("[{\"groupId\":7,\"groupType\":\"LOCATION_GROUP\"}]", new Gson().toJson(rows.getCheckedGroups()));
    }

    @Test
    public void theCardMenuSharesAShortLinkAndLeavesOnlyUserGroups() throws Exception {
        GroupCreateRequest mine = new GroupCreateRequest();
        mine.setGroupName("Book club");
        // A group created before launch becomes the third card, after the global and location
        // groups.
        TestSupport.send(new Reply<GroupMetadata>(), r -> new CreateGroupRequest(r, r, mine));
        launch();
        assertEquals("Book club", name(2));
        // Neither the global card nor the location card can be left.
        assertNull(menuOf(0).findItem(R.id.menu_leave));
        assertNull(menuOf(1).findItem(R.id.menu_leave));

        ContextMenuBuilder menu = menuOf(2);
        activity.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, menu.findItem(R.id.menu_share));
        // The chooser is not started at once, so the test waits for it.
        TestSupport.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps a send intent whose text is a link on the short-link host.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("https://YOUR_DYNAMIC_LINK_DOMAIN/"));

        activity.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, menuOf(2).findItem(R.id.menu_leave));
        // Leaving removes the card once the server answers, and the server then no longer lists
        // the group.
        TestSupport.await(() -> grid.getAdapter().getItemCount() == 2);
        List<GroupMetadata> left = TestSupport.send(new Reply<List<GroupMetadata>>(),
                r -> new FetchGroupsRequest2(r, r, new FetchGroupsRequest())).value;
        assertTrue(left.stream().noneMatch(g -> g.getGroupName().equals("Book club")));
        // The menu built before leaving also offers a cancel item.
        assertNotNull(menu.findItem(R.id.menu_cancel));
    }
}
