/*
 * Hosts a ViewPager with a sliding tab strip: an optional category navigation page at position 0,
 * followed by one page per store model id read from resources. The inner TabsAdapter creates or
 * reuses the page fragments. It registers each store model page as a pager listener and makes this
 * fragment its name listener. Page selections are then forwarded to every registered page as a
 * store model id, and names that arrive later replace the raw ids in the tab titles. When the
 * category view is enabled, every store model position is shifted by one, and
 * getPositionInTermsOfCategory, notifyStoreModelPagerChanged and onStoreModelNameGot all correct
 * for that shift. The listener list is created in onCreate and cleared and dropped in
 * onDestroyView.
 */
package com.ralvavan.afdptemplatenextgen.store;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.afdptemplatemodule.fragment.ModuleGenericDrawerMainFragment;
import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.afdptemplatenextgen.categoriesnavigation.NextGenCatNavigationFragment;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.storekit.controller.interfaces.StoreKitCategoryNavigationControllerInterface;
import com.ralvavan.storekit.fragment.StoreModelFragment;
import com.ralvavan.storekit.util.slidingtab.SlidingTabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StoreFragment extends ModuleGenericDrawerMainFragment implements StoreModelFragment.StoreModelNameListener {


    /**
     * Built in setUpPager; its tabNameList is edited in place by onStoreModelNameGot.
     */
    private TabsAdapter _adapter;

    /**
     * The {@link android.support.v4.view.ViewPager} that displays the
     * category view and the store models, one at a time.
     */
    private ViewPager _viewPager;

    /**
     * The {@link FragmentManager} that will be used to manage the Fragment from this Fragment.
     */
    private FragmentManager _fragmentManager;

    /**
     * The tab strip of the {@link #_viewPager}, which accepts a
     * {@link com.ralvavan.storekit.util.slidingtab.SlidingTabLayout.TabColorizer} to customize the color of the indicators and dividers.
     */
    private SlidingTabLayout _slidingTabLayout;

    /**
     * The category ID restored from the saved instance state.
     */
    private String _currentCategoryID;

    /**
     * Kept so setUpPager can look up the pager and tab strip after onCreateView.
     */
    private View _inflatedView;

    /**
     * The {@link NextGenCatNavigationFragment} displayed in this StoreFragement.
     */
    private NextGenCatNavigationFragment _storeKitCategoryNavigationFragment;

    /**
     * Array of storeModelId.
     */
    private String[] _storeModelIdArray;

    /**
     * Store model pages that receive visible-page notifications; TabsAdapter.getItem fills it and
     * onDestroyView empties it and sets it to null.
     */
    private List<OnStoreModelPagerChangeListener> _storeModelPagerChangeListenerList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _storeModelPagerChangeListenerList = new ArrayList<OnStoreModelPagerChangeListener>();

        if (savedInstanceState == null) {
            _currentCategoryID = null;
        } else {
            // The key "currentCatId" matches the one written in onSaveInstanceState; the restored
            // id is passed to a newly created category page.
            _currentCategoryID = savedInstanceState.getString("currentCatId", null);
        }

        _fragmentManager = getChildFragmentManager();

        // The order of this array sets the order of the store model pages and tabs.
        _storeModelIdArray = getResources().getStringArray(R.array.afsmt_store_model_id_array);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-sends the current page on resume so each page's banner visibility matches what is on
        // screen; _viewPager is set in onViewCreated, which runs before this.
        notifyStoreModelPagerChanged(_viewPager.getCurrentItem());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _inflatedView = inflater.inflate(R.layout.store_layout, container, false);
        return _inflatedView;
    }

    public void updatePagePosition() {
        if (_viewPager != null) {
            // With the category view enabled, item 1 is the first store model; without it, item 1
            // is the second.
            _viewPager.setCurrentItem(1);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // The list is null when the view is recreated after onDestroyView without a new onCreate.
        if (_storeModelPagerChangeListenerList == null) {
            _storeModelPagerChangeListenerList = new ArrayList<OnStoreModelPagerChangeListener>();
        }

        setUpPager();
        setUpTabColor();
    }

    /**
     * Initialize the {@link #_adapter} and {@link #_slidingTabLayout}.
     */
    protected void setUpPager() {

        // Starts on the first store model and skips the category page when it is present.
        int currentItem = isCategoryViewEnable(getActivity()) ? 1 : 0;

        _viewPager = (ViewPager) _inflatedView.findViewById(R.id.viewpager);
        // A 30 dp left inset for the tab strip, applied below.
        final int padding = Pixels.convertDipsToPixels(30);
        _adapter = new TabsAdapter(_fragmentManager);

        _viewPager.setAdapter(_adapter);
        _viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(int location, float offset, int offsetPixel) {}

            public void onPageSelected(int location) {
                notifyStoreModelPagerChanged(location);
            }

            public void onPageScrollStateChanged(int draggingState) {}
        });

        // Give the SlidingTabLayout the ViewPager, this must be done AFTER the ViewPager has had
        // it's PagerAdapter set.
        _slidingTabLayout = (SlidingTabLayout) _inflatedView.findViewById(R.id.sliding_tabs);
        _slidingTabLayout.setPadding(padding, 0, 0, 0);
        _slidingTabLayout.setViewPager(_viewPager);

        // Set last, so the tab strip is already bound and shows the starting page.
        _viewPager.setCurrentItem(currentItem);
    }

    private void notifyStoreModelPagerChanged(int position) {
        // Position 0 with the category view enabled is the category page and is not reported;
        // otherwise, for example, position 2 maps to array index 1.
        if (position != 0 || !isCategoryViewEnable(getActivity())) {
            for (OnStoreModelPagerChangeListener storeModelPagerChangeListener : _storeModelPagerChangeListenerList) {
                // Every registered page gets the same id, and each one compares it with its own
                // key.
                storeModelPagerChangeListener.onStoreModelPagerChanged(_storeModelIdArray[getPositionInTermsOfCategory(position)]);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves nothing unless the category page exists and its controller has a category id.
        if (_storeKitCategoryNavigationFragment != null) {

            StoreKitCategoryNavigationControllerInterface storeKitCategoryNavigationController = _storeKitCategoryNavigationFragment.getCategoryNavigationController();

            if (storeKitCategoryNavigationController != null && storeKitCategoryNavigationController.getCategoryId() != null) {
                outState.putString("currentCatId", storeKitCategoryNavigationController.getCategoryId());
            }
        }
    }

    /**
     * Initialize the {@link SlidingTabLayout.TabColorizer} of the {@link #_slidingTabLayout}
     */
    protected void setUpTabColor() {
        _slidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return getResources().getColor(R.color.app_solid_text_light_color);
            }

            @Override
            public int getDividerColor(int position) {
                return getResources().getColor(R.color.app_solid_text_light_color);
            }
        });
    }

    @Override
    public void onStoreModelNameGot(String storeModelKey, String storeModelName, ConnectionError connectionError) {
        // Names are ignored when the fragment is detached or the load reported an error.
        if (getActivity() != null && (connectionError == null || ConnectionError.ConnectionErrorType.NoError == connectionError.getType())) {
            int currentItem = _viewPager.getCurrentItem();

            int position = indexOfStoreModel(storeModelKey);
            // Shifts the array index into a pager position; for example, index 0 with the category
            // view becomes position 1, and a missing key stays -1.
            position += ((position >= 0 && isCategoryViewEnable(getActivity())) ? 1 : 0);

            // With the category view enabled, position 0 is the category tab, so only positive
            // positions are renamed; otherwise any position from 0 up is renamed.
            if (position > 0 || (position >= 0 && !isCategoryViewEnable(getActivity()))) {
                _adapter.tabNameList.remove(position);
                _adapter.tabNameList.add(position, storeModelName);
                _adapter.notifyDataSetChanged();
                // Rebinding the tab strip redraws the titles, and restoring currentItem keeps the
                // rebind from moving the pager.
                _slidingTabLayout.setViewPager(_viewPager);
                _viewPager.setCurrentItem(currentItem);
            }
        }
    }

    private int getPositionInTermsOfCategory(int itemPosition) {
        // For example, with the category view, pager position 1 gives store model index 0.
        return itemPosition - (isCategoryViewEnable(getActivity()) ? 1 : 0);
    }

    public int indexOfStoreModel(String storeModelId) {
        if (_storeModelIdArray != null) {
            int i = 0;
            for (String smId : _storeModelIdArray) {
                // The match ignores case and the first match wins; -1 means no id matched or the
                // array is not loaded.
                if (smId.equalsIgnoreCase(storeModelId)) {
                    return i;
                }
                i++;
            }
        }
        return -1;
    }

    /**
     * Get the Boolean param of the category view.
     *
     * @param context The context of the Application.
     * @return true if the category view is enable, false otherwise.
     */
    public static boolean isCategoryViewEnable(Context context) {
        return context.getResources().getBoolean(R.bool.afsmt_category_list_enable);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Drops the references to page fragments and views so they are not held after the view is
        // gone.
        _storeModelPagerChangeListenerList.clear();
        _storeModelPagerChangeListenerList = null;

        _viewPager.setAdapter(null);
        _viewPager = null;

        _slidingTabLayout = null;

        _inflatedView = null;
    }


    /**
     * This {@link StorePagerFragmentAdapter} is used to instantiate the fragment
     * for each page in the {@link #_viewPager}.
     */
    public class TabsAdapter extends StorePagerFragmentAdapter {

        private static final String TAG = "TabsAdapter";

        protected Activity activity;

        /**
         * The list of tab keys.
         */
        protected List<String> tabs = new ArrayList<String>();

        /**
         * The list of item tab name
         */
        List<String> tabNameList = new ArrayList<String>();

        public TabsAdapter(FragmentManager fm) {
            super(fm);

            // Uses the plural form for quantity 2 and upper-cases its first letter for the
            // category tab.
            String catStr = getResources().getQuantityString(R.plurals.category, 2);

            if (isCategoryViewEnable(getActivity())) {
                catStr = catStr.substring(0, 1).toUpperCase() + catStr.substring(1);
                tabs.add(catStr);
            }

            tabs.addAll(Arrays.asList(_storeModelIdArray));

            // Titles start as a copy of the tab keys, and onStoreModelNameGot replaces them with
            // loaded names.
            tabNameList.addAll(tabs);
        }

        @Override
        public String getItemTag(int position) {
            // The tag combines the host's id, the tab key and the position, so each page gets a
            // distinct tag.
            return TAG + StoreFragment.this.getId() + tabs.get(position) + position;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public int getCount() {
            return tabs.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Falls back to the key when there is no name at that position.
            return tabNameList.size() > position ? tabNameList.get(position) : tabs.get(position);
        }

        @Override
        public Fragment getItem(Fragment fragmentManagerFragment, int position) {
            // fragmentManagerFragment is an existing fragment that is passed in, or null; it is
            // reused only when it has the expected type.
            Fragment fragment = null;
            if (position == 0 && isCategoryViewEnable(getActivity())) {
                if (fragmentManagerFragment == null || !(fragmentManagerFragment instanceof NextGenCatNavigationFragment)) {
                    fragmentManagerFragment = NextGenCatNavigationFragment.newInstance(_currentCategoryID);
                }
                _storeKitCategoryNavigationFragment = (NextGenCatNavigationFragment) fragmentManagerFragment;
                fragment = fragmentManagerFragment;
            } else {

                int positionWithoutCat = getPositionInTermsOfCategory(position);

                NextGenStoreModelFragment storeModel;

                // Check if the StoreModelFragment is in the fragmentManager (to get it back).
                if (fragmentManagerFragment == null || !(fragmentManagerFragment instanceof NextGenStoreModelFragment)) {
                    storeModel = NextGenStoreModelFragment.newInstance(_storeModelIdArray[positionWithoutCat], false);
                    fragment = storeModel;
                } else {
                    storeModel = (NextGenStoreModelFragment) fragmentManagerFragment;
                    fragment = storeModel;

                    // A reused page may already have loaded its name, so that name is put on its
                    // tab at once.
                    onStoreModelNameGot(tabs.get(position), storeModel.getStoreModelName(), null);
                }

                storeModel.setStoreModelNameListener(StoreFragment.this);

                // contains prevents duplicate registration; a newly added page is given its own
                // id, so its banners start visible.
                if (!_storeModelPagerChangeListenerList.contains(fragment)) {
                    _storeModelPagerChangeListenerList.add((OnStoreModelPagerChangeListener) fragment);
                    storeModel.onStoreModelPagerChanged(_storeModelIdArray[positionWithoutCat]);
                }
            }

            return fragment;
        }

        @Override
        public float getPageWidth(int position) {
            float weight = 1.0f;

            if (position == 0 && isCategoryViewEnable(getActivity())) {
                TypedValue outValue = new TypedValue();
                getResources().getValue(R.dimen.storekit_category_navigation_percent_width, outValue, true);
                // With the category view enabled, the category page takes a resource-defined
                // fraction of the pager width instead of a full page.
                weight = outValue.getFloat();
            }

            return weight;
        }
    }

    public interface OnStoreModelPagerChangeListener {
        void onStoreModelPagerChanged(String visibleStoreModelId);
    }


}
