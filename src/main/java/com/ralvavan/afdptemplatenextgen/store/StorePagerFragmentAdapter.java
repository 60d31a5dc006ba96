package com.ralvavan.afdptemplatenextgen.store;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * A pager adapter of fragments put in a FragmentManager under a tag per page. A page leaving the
 * pager is removed, as in a state pager. When a page is needed, the fragment the manager holds
 * under its tag (one restored with the activity, for example) is handed to
 * {@link #getItem(Fragment, int)}, which returns it or a new one to use.
 */
public abstract class StorePagerFragmentAdapter extends PagerAdapter {

    private final FragmentManager _fragmentManager;
    private FragmentTransaction _currentTransaction;
    private Fragment _currentPrimaryItem;

    public StorePagerFragmentAdapter(FragmentManager fragmentManager) {
        _fragmentManager = fragmentManager;
    }

    /**
     * @param fragmentWithTag the fragment the manager holds under this page's tag, or null
     * @return the fragment of the page
     */
    public abstract Fragment getItem(Fragment fragmentWithTag, int position);

    public abstract String getItemTag(int position);

    @Override
    public void startUpdate(ViewGroup container) {
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (_currentTransaction == null) {
            _currentTransaction = _fragmentManager.beginTransaction();
        }
        String tag = getItemTag(position);
        Fragment existing = _fragmentManager.findFragmentByTag(tag);
        Fragment fragment = getItem(existing, position);

        if (fragment == existing) {
            if (fragment.isDetached()) {
                _currentTransaction.attach(fragment);
            }
        } else {
            if (existing != null) {
                _currentTransaction.remove(existing);
            }
            _currentTransaction.add(container.getId(), fragment, tag);
        }
        if (fragment != _currentPrimaryItem) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (_currentTransaction == null) {
            _currentTransaction = _fragmentManager.beginTransaction();
        }
        _currentTransaction.remove((Fragment) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != _currentPrimaryItem) {
            if (_currentPrimaryItem != null) {
                _currentPrimaryItem.setMenuVisibility(false);
                _currentPrimaryItem.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            _currentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (_currentTransaction != null) {
            _currentTransaction.commitNowAllowingStateLoss();
            _currentTransaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }
}
