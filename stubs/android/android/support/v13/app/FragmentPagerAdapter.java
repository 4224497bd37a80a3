// Stand-in for support-v13's android.support.v13.app.FragmentPagerAdapter (not served here):
// a pager adapter that shows one framework Fragment per page, from the members the app uses.
package android.support.v13.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/** Pages of framework fragments, kept in the manager and detached when off screen. */
@SuppressWarnings("deprecation")
public abstract class FragmentPagerAdapter extends PagerAdapter {

    private final FragmentManager manager;
    private FragmentTransaction pending;
    private Fragment primary;

    public FragmentPagerAdapter(FragmentManager fm) {
        this.manager = fm;
    }

    /** Returns the fragment for the page at {@code position}. */
    public abstract Fragment getItem(int position);

    /** Returns a stable id for the page; by default its position. */
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (pending == null) {
            pending = manager.beginTransaction();
        }
        String tag = "pager:" + container.getId() + ":" + getItemId(position);
        Fragment fragment = manager.findFragmentByTag(tag);
        if (fragment != null) {
            pending.attach(fragment);
        } else {
            fragment = getItem(position);
            pending.add(container.getId(), fragment, tag);
        }
        if (fragment != primary) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (pending == null) {
            pending = manager.beginTransaction();
        }
        pending.detach((Fragment) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment == primary) {
            return;
        }
        if (primary != null) {
            primary.setMenuVisibility(false);
            primary.setUserVisibleHint(false);
        }
        if (fragment != null) {
            fragment.setMenuVisibility(true);
            fragment.setUserVisibleHint(true);
        }
        primary = fragment;
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (pending != null) {
            pending.commitNowAllowingStateLoss();
            pending = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }
}
