/*
 * Checks MainActivity on launch: a pager of two pages with the camera page current and both page
 * fragments added, and a registered back-press listener that takes the back press instead of
 * finishing the activity.
 */
package com.brasavo.blurry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.fresh();
    }

    @Test
    public void opensOnTheCameraPageOfTwoAndBackGoesToTheListener() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);

        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertTrue(activity.getFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof GroupSelectionFragment));
        assertTrue(activity.getFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof CameraPreviewFragment));

        // A one-element array lets the lambda record that it ran.
        final boolean[] called = {false};
        activity.setBackPressListener(() -> called[0] = true);
        activity.onBackPressed();
        assertTrue(called[0]);
        // The listener replaces the default back handling, so the activity stays open.
        assertTrue(!activity.isFinishing());
    }
}
