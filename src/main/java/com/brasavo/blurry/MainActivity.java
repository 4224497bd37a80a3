/*
 * Activity that shows a two-page pager and opens it on the camera page. While a back-press
 * callback is registered, back presses go to that callback instead of the default behavior.
 */
package com.brasavo.blurry;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {

    // Callbacks
    protected ActionCallback backPressListener;

    /**
     * Passing null restores the default back behavior.
     */
    public void setBackPressListener(final ActionCallback listener) {
        this.backPressListener = listener;
    }

    @Override
    public void onBackPressed() {
        if (backPressListener != null) {
            backPressListener.onCompleted();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_view_pager);

        //Setup View Pager
        final ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        // Uses the framework fragment manager, which is the kind the v13 FragmentPagerAdapter and
        // android.app.Fragment pages work with.
        viewPager.setAdapter(new MainPagerAdapter(getFragmentManager()));
        // Index 1 makes the pager start on the camera page rather than on group selection.
        viewPager.setCurrentItem(1);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // State is not saved.
    }

    private class MainPagerAdapter extends FragmentPagerAdapter {

        MainPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            // Two pages; getPageTitle and getItem both treat position 0 as group selection and any other
            // as camera.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return position == 0 ? "Group Selection" : "Camera";
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when it has no fragment yet for a position, so
            // a fragment is built once per page, not on every swipe.
            Fragment result;

            if (position == 0) {
                result = GroupSelectionFragment.newInstance(1);

            } else {
                result = CameraPreviewFragment.newInstance(0);
            }

            return result;
        }

    }
}
