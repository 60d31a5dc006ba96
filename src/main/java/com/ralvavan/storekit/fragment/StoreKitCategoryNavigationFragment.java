/*
 * Shows the category tree as a drill-down list: a RecyclerView of subcategories under a header
 * with the current category's name and a back control. A controller from the app-wide controller
 * factory does the loading and reports back through onSubcategoriesGot and onCategoryGot; the
 * fragment registers with it in onResume and unregisters in onPause. Going back fades the list
 * out, asks the controller for the current category, and when that arrives loads the parent's
 * subcategories and fades the list in again. The first visible row per category id is stored by
 * addCurrentScroll and restored once by setPreviousScroll when that category's list is shown
 * again.
 */
package com.ralvavan.storekit.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.controller.interfaces.StoreKitCategoryNavigationControllerInterface;
import com.ralvavan.storekit.controller.listener.StoreKitCategoriesNavigationControllerListener;
import com.ralvavan.storekit.view.R;
import com.ralvavan.storekit.view.navigation.category.CategoryNavigationAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StoreKitCategoryNavigationFragment extends Fragment implements StoreKitCategoriesNavigationControllerListener
{
    /**
     * Property name the animators drive; ObjectAnimator calls the target view's setAlpha with each
     * animated value.
     */
    public static final String ALPHA_KEY = "alpha";
    /**
     * Fade duration in milliseconds, used for both fade-in and fade-out.
     */
    public static final int ALPHA_ANIMATION_DURATION = 300;
    /**
     * Used both for the fragment arguments and for saved instance state, so onViewStateRestored
     * reads one key in either case.
     */
    public static final String BUNDLE_CATEGORY_ID = "currentCatId";
    protected StoreKitCategoryNavigationControllerInterface _categoryNavigationController;
    protected CategoryNavigationAdapter _categoryNavigationAdapter;
    protected RecyclerView _categoryNavigationRecyclerView;
    protected ProgressBar _loadingIndicator;
    protected ImageView _backToParentControl;
    protected TextView _parentCategoryTitle;
    protected LinearLayout _headerContainer;
    protected LinearLayoutManager _linearLayoutManager;
    /**
     * Category id to first visible adapter position; an entry is removed once it has been
     * restored.
     */
    protected Map<String, Integer> _categoryScrollMap;
    protected ObjectAnimator _fadeOut;
    protected ObjectAnimator _fadeIn;

    /**
     * True between a back tap and the onCategoryGot result it triggers, which routes that result
     * to the parent-navigation branch.
     */
    protected boolean _isFromBack;


    public StoreKitCategoryNavigationControllerInterface getCategoryNavigationController()
    {
        return _categoryNavigationController;
    }

    /**
     * Default constructor needed to work with android.
     */
    public StoreKitCategoryNavigationFragment()
    {
    }

    /**
     * A null id means the root level; onViewStateRestored then loads root subcategories and sets
     * the root header.
     */
    public static StoreKitCategoryNavigationFragment newInstance(@Nullable final String catId)
    {
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_CATEGORY_ID, catId);
        StoreKitCategoryNavigationFragment storeKitCategoryNavigationFragment = new StoreKitCategoryNavigationFragment();
        storeKitCategoryNavigationFragment.setArguments(bundle);
        return storeKitCategoryNavigationFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Call method from super class.
        super.onCreate(savedInstanceState);

        // Keeps a controller that is already set, such as one supplied by a subclass, and only
        // asks the factory when none is present.
        if (_categoryNavigationController == null)
        {
            // init the Controller
            _categoryNavigationController = StoreKitApplication.getInstance().getStoreKitControllerFactory().getStoreKitCategoriesNavigationController();
        }
        _isFromBack = false;
        // Created once per fragment instance and kept across view recreation; onDestroyView only
        // clears its data and detaches it.
        _categoryNavigationAdapter = new CategoryNavigationAdapter(getActivity(), this);
        _linearLayoutManager = new LinearLayoutManager(getActivity());
        _categoryScrollMap = new HashMap<>();


    }


    @Override
    public void onResume()
    {
        super.onResume();
        // Needs _headerContainer from buildUI, which is safe because onResume always follows
        // onCreateView in the fragment lifecycle.
        setUIListener();
        // Registration is paired with the removal in onPause so callbacks only arrive while the
        // fragment is resumed.
        _categoryNavigationController.addCategoriesNavigationListener(this);
        _categoryNavigationAdapter.setCategoryNavigationController(_categoryNavigationController);
        // The controller reports "root" as the selected category at the top level; the header then
        // shows the plural title with the back control hidden.
        if("root".equals(_categoryNavigationController.getSelectedCategory()))
        {
            setRootTitleBar();
        }

    }

    @Override
    public void onPause()
    {
        super.onPause();
        _categoryNavigationController.removeCategoriesNavigationListener(this);
    }

    @SuppressWarnings("NullableProblems")
    @Override
    public void onSaveInstanceState(final Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if (_categoryNavigationController != null)
        {
            // Saves the controller's current category so that a recreated fragment reopens the
            // same level rather than the one from its arguments.
            outState.putString(BUNDLE_CATEGORY_ID, _categoryNavigationController.getCategoryId());
        }
    }

    @Override
    public void onViewStateRestored(@Nullable final Bundle savedInstanceState)
    {
        super.onViewStateRestored(savedInstanceState);
        String categoryId = null;
        //check if bundle is not null, otherwise it s system call
        if (savedInstanceState == null && getArguments() != null)
        {
            categoryId = getArguments().getString(BUNDLE_CATEGORY_ID, null);
        }
        if (savedInstanceState != null && savedInstanceState.containsKey(BUNDLE_CATEGORY_ID))
        {
            categoryId = savedInstanceState.getString(BUNDLE_CATEGORY_ID);
        }
        // A null id asks the controller for the root level.
        _categoryNavigationController.getSubcategoriesForCategoryId(categoryId);
        // At the root, the header is set right away and the controller is asked for the current
        // category, whose result arrives in onCategoryGot.
        if(categoryId == null)
        {
            setRootTitleBar();
            _categoryNavigationController.getCategoryById();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Both are fetched again because onDestroyView nulls them, while onCreate does not run
        // again when the view is rebuilt, for example on return from the back stack.
        if (_categoryNavigationController == null)
        {
            _categoryNavigationController = StoreKitApplication.getInstance().getStoreKitControllerFactory().getStoreKitCategoriesNavigationController();
        }
        if (_linearLayoutManager == null)
        {
            _linearLayoutManager = new LinearLayoutManager(getActivity());
        }
        View rootView = inflater.inflate(R.layout.fragment_category_navigation, container, false);
        rootView.setBackgroundColor(getContext().getResources().getColor(R.color.app_solid_background));
        buildUI(rootView);
        // The adapter is kept, so it must be given the indicator from the newly inflated view.
        _categoryNavigationAdapter.setLoadingIndicator(_loadingIndicator);
        if (_categoryNavigationRecyclerView.getLayoutManager() == null)
        {
            _categoryNavigationRecyclerView.setLayoutManager(_linearLayoutManager);
        }
        _categoryNavigationRecyclerView.setHasFixedSize(true);
        _categoryNavigationRecyclerView.setAdapter(_categoryNavigationAdapter);

        // Rebuilt with every view so the animators always target the current RecyclerView rather
        // than one from a destroyed view.
        _fadeOut = ObjectAnimator.ofFloat(_categoryNavigationRecyclerView, ALPHA_KEY, 1f, 0f);
        _fadeOut.setDuration(ALPHA_ANIMATION_DURATION);

        _fadeIn = ObjectAnimator.ofFloat(_categoryNavigationRecyclerView, ALPHA_KEY, 0f, 1f);
        _fadeIn.setDuration(ALPHA_ANIMATION_DURATION);

        ObjectAnimator fadeOutTV = ObjectAnimator.ofFloat(_headerContainer, ALPHA_KEY, 1f, 0f);
        fadeOutTV.setDuration(ALPHA_ANIMATION_DURATION);

        ObjectAnimator fadeInTV = ObjectAnimator.ofFloat(_headerContainer, ALPHA_KEY, 0f, 1f);
        fadeInTV.setDuration(ALPHA_ANIMATION_DURATION);
        return rootView;
    }

    private void setUIListener()
    {
        // The whole header, not just the back arrow, acts as the back control.
        _headerContainer.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                displayParentCategory();
            }
        });
    }

    private void displayParentCategory()
    {
        // Ignores taps while a fade-out is already running, so a second back request cannot start
        // mid-animation; at the root there is no parent, so nothing happens.
        if(!_fadeOut.isRunning() && !_categoryNavigationController.getSelectedCategory().equals("root"))
        {
            _isFromBack = true;
            // The listener removes itself when it fires so that each back tap requests the
            // category exactly once; a leftover listener would repeat the request on every later
            // fade-out.
            _fadeOut.addListener(new AnimatorListenerAdapter()
            {
                @Override
                public void onAnimationEnd(final Animator animation)
                {
                    super.onAnimationEnd(animation);
                    _fadeOut.removeListener(this);
                    // The reply arrives in onCategoryGot with _isFromBack set, which then loads
                    // the parent's subcategories.
                    _categoryNavigationController.getCategoryById();
                }
            });
            _fadeOut.start();
        }
    }

    private void buildUI(View parent)
    {
        _categoryNavigationRecyclerView =
                (RecyclerView) parent.findViewById(R.id.category_navigation_recyclerview);
        _backToParentControl = (ImageView) parent.findViewById(R.id.back_to_parent_category_control);
        _headerContainer = (LinearLayout) parent.findViewById(R.id.category_navigation_header_container);
        _parentCategoryTitle = (TextView) parent.findViewById(R.id.parent_category_text);
        _loadingIndicator = (ProgressBar) parent.findViewById(R.id.loading_indicator);

    }

    /**
     * Method to filter the given list of categories.
     * Subclasses can override this method for their own categories filters.
     * @param categoriesToFilter The list of Category to filter.
     * @return The filtered list of categories
     */
    protected List<Category> orderCategories(List<Category> categoriesToFilter)
    {
        // Default returns the same list unchanged; subclasses may reorder or drop entries before
        // the adapter sees them.
        return categoriesToFilter;
    }

    @Override
    public void onSubcategoriesGot(final List<Category> subcategories, String requestedCategoryId, final ConnectionError error)
    {
        // A null error or a NoError type counts as success; any other error is ignored, leaving
        // the list and indicator as they were.
        if((error != null && ConnectionError.ConnectionErrorType.NoError == error.getType()) || error == null)
        {
            List<Category> prevData = _categoryNavigationAdapter.getDataset();
            // An empty adapter always takes the new list, restores the saved scroll, and fades in
            // if a back navigation left the list at alpha 0.
            if (prevData.size() == 0)
            {
                _categoryNavigationAdapter.setdata(orderCategories(subcategories));
                setPreviousScroll(requestedCategoryId);
                if (_categoryNavigationRecyclerView.getAlpha() == 0f)
                {
                    // Hides the loading indicator only after the fade-in finishes, then removes
                    // itself so later fade-ins do not repeat it.
                    _fadeIn.addListener(new AnimatorListenerAdapter()
                    {
                        @Override
                        public void onAnimationEnd(final Animator animation)
                        {
                            super.onAnimationEnd(animation);
                            _fadeIn.removeListener(this);
                            _loadingIndicator.setVisibility(View.GONE);
                        }
                    });
                    _fadeIn.start();
                }
            }
            else
            {
                if (subcategories.size() > 0)
                {
                    // Replaces the data only if at least one incoming category is absent from the
                    // current list, judged by Category.equals; for example current [A, B] and
                    // incoming [A, C] triggers a reload, while an identical [A, B] keeps the
                    // adapter and its scroll position.
                    for (Category newCat : subcategories)
                    {
                        if (!prevData.contains(newCat))
                        {
                            _categoryNavigationAdapter.setdata(orderCategories(subcategories));
                            setPreviousScroll(requestedCategoryId);
                            break;
                        }
                    }
                    // Fades in whether or not the data was replaced, since a back navigation to an
                    // unchanged list still leaves it hidden.
                    if (_categoryNavigationRecyclerView.getAlpha() == 0f)
                    {
                        _fadeIn.addListener(new AnimatorListenerAdapter()
                        {
                            @Override
                            public void onAnimationEnd(final Animator animation)
                            {
                                super.onAnimationEnd(animation);
                                _fadeIn.removeListener(this);
                                _loadingIndicator.setVisibility(View.GONE);
                            }
                        });
                        _fadeIn.start();
                    }
                }

            }
        }
    }

    @Override
    public void onCategoryGot(final Category category, final ConnectionError error)
    {
        if((error == null || ConnectionError.ConnectionErrorType.NoError == error.getType()) && category != null)
        {
            if(_isFromBack)
            {
                // Cleared before asking for the category again below, so that second result takes
                // the header-update branch instead of repeating back navigation.
                _isFromBack = false;
                // A category without a parent sits at the top level, so the root list is loaded
                // (null id) and the root header shown.
                if(category.getCategoryParent() == null)
                {
                    _categoryNavigationController.getSubcategoriesForCategoryId(null);
                    setRootTitleBar();
                    if (_categoryNavigationRecyclerView.getAlpha() == 0f)
                    {
                        _fadeIn.start();
                    }
                }
                else
                {
                    // Loads the parent's subcategories and requests the category again to refresh
                    // the header text.
                    _categoryNavigationController.getSubcategoriesForCategoryId(category.getCategoryParent().getId());
                    _categoryNavigationController.getCategoryById();
                }
            }
            else if (category != null)
            {
                // Shows the current category's name and reveals the back control.
                _parentCategoryTitle.setText(category.getName());
                _backToParentControl.setVisibility(View.VISIBLE);
            }
            else
            {
                setRootTitleBar();
                if (_categoryNavigationRecyclerView.getAlpha() == 0f)
                {
                    _fadeIn.start();
                }
            }
        }
    }

    public void addCurrentScroll(String currentCategory)
    {

        // Only the first position stored for a category is kept until setPreviousScroll consumes
        // it; for example leaving "books" at row 12 stores 12, and a later call for "books" while
        // the entry exists leaves 12 in place.
        if (!_categoryScrollMap.containsKey(currentCategory))
        {
            _categoryScrollMap.put(currentCategory, _linearLayoutManager.findFirstVisibleItemPosition());
        }
    }

    private void setPreviousScroll(String catId)
    {
        Integer prevScroll = _categoryScrollMap.get(catId);

        // Skips when nothing is stored or the list already shows the stored row; for example
        // stored 12 and current 0 scrolls so row 12 is at the top, then the entry is removed.
        if (!(prevScroll == null || prevScroll - _linearLayoutManager.findFirstVisibleItemPosition() == 0))
        {
            _linearLayoutManager.scrollToPositionWithOffset(prevScroll, 0);
            _categoryScrollMap.remove(catId);
        }
    }

    private void setRootTitleBar()
    {
        // Quantity 2 selects the plural form, whose first letter is then upper-cased for the
        // header.
        String catStr = getResources().getQuantityString(R.plurals.category, 2);
        _parentCategoryTitle.setText(catStr.substring(0, 1).toUpperCase() + catStr.substring(1));
        // INVISIBLE rather than GONE keeps the arrow's space, so the title does not shift between
        // root and subcategory levels.
        _backToParentControl.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Makes sure the controller drops this fragment once its views are gone.
        _categoryNavigationController.removeCategoriesNavigationListener(this);
        // Detaching the adapter stops the destroyed RecyclerView from keeping a reference to it
        // while the adapter lives on with the fragment.
        _categoryNavigationAdapter.setdata(null);
        _categoryNavigationRecyclerView.setAdapter(null);

        // The fragment keeps no references to destroyed views; onCreateView fetches a controller
        // and layout manager again, and onResume hands the new controller to the adapter.
        _categoryNavigationController = null;
        _headerContainer = null;
        _parentCategoryTitle = null;
        _categoryNavigationRecyclerView = null;
        _parentCategoryTitle = null;
        _backToParentControl = null;
        _linearLayoutManager = null;
    }
}
