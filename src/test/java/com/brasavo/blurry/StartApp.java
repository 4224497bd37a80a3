/*
 * Prints the stub server's address, grants camera and location at fixed coordinates and waits for
 * the group grid to fill before printing. It then prints the pager's current page and, for each of
 * the two page fragments, the tree of its visible views with any TextView text; nothing is
 * asserted.
 */
package com.brasavo.blurry;

import android.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as a user would (see README): the stub API server, then MainActivity in
 * Robolectric pointed at it, and prints what the screen shows. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        System.out.println("Stub API server: " + TestSupport.fresh().baseUrl());
        TestSupport.allowCameraAndLocationAt(48.85, 2.35);

        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.group_grid);
        TestSupport.await(() -> grid.getAdapter().getItemCount() > 0);
        // Plain ints act as measure specs here; with no mode bits set they are UNSPECIFIED specs
        // of those sizes.
        grid.measure(1080, 1920);
        grid.layout(0, 0, 1080, 1920);

        System.out.println("MainActivity shows page " + pager.getCurrentItem() + " of "
                + pager.getAdapter().getCount());
        for (Fragment page : activity.getFragmentManager().getFragments()) {
            // Only the group selection and camera pages are printed; other fragments are skipped.
            if (!(page instanceof GroupSelectionFragment || page instanceof CameraPreviewFragment)) {
                continue;
            }
            // The title is looked up by page position: 0 for group selection and 1 for the camera
            // page.
            System.out.println("Page \"" + pager.getAdapter().getPageTitle(
                    page instanceof GroupSelectionFragment ? 0 : 1) + "\": "
                    + page.getClass().getSimpleName());
            print(page.getView(), "  ");
        }
    }

    private static void print(View view, String indent) {
        // A view that is not visible is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A TextView is printed with its text in quotes, for example TextView "Everyone".
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Each level of nesting indents its children by two more spaces.
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
