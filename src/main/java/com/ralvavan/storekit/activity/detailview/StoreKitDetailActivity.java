/*
 * Reads the item to show from the intent, either as a whole object under EXTRA_ITEM or as an id
 * plus class. It asks the application's fragment factory for the matching detail fragment and
 * places it in the content view with a back stack entry. Entries for StoreModel, Category and
 * Title are named as anchors, which the base class's Up handling pops back to. A back stack
 * listener goes Up when the stack empties and re-expands the app bar on every change.
 */
package com.ralvavan.storekit.activity.detailview;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.entity.StoreModel;
import com.ralvavan.storekit.view.R;

/**
 * Default implementation of {@link BaseStoreKitDetailActivity}.
 */
public class StoreKitDetailActivity extends BaseStoreKitDetailActivity {

    protected String _itemId;
    protected Class _itemClass;
    protected Object _item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation these fields stay null, so buildUi adds nothing and the fragment manager
        // restores the existing fragments.
        if (savedInstanceState == null) {
            _item = getIntent().getExtras().get(EXTRA_ITEM);

            // The id and class are read only when no item object was passed.
            if (_item == null) {
                _itemId = getIntent().getStringExtra(EXTRA_ITEM_ID);
                _itemClass = (Class) getIntent().getSerializableExtra(EXTRA_ITEM_CLASS);
            }
        }

        // Runs after super.onCreate, so the palette and bar colour are already in place.
        buildUi();

        getSupportFragmentManager().addOnBackStackChangedListener(
                new FragmentManager.OnBackStackChangedListener() {
                    @Override
                    public void onBackStackChanged() {
                        // Every detail fragment pushes an entry, so an empty stack means the first
                        // detail was popped by Back. computeUpNavigation then leaves for the
                        // parent activity.
                        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                            computeUpNavigation();
                        }

                        // The inherited app bar is expanded after every back stack change, whether
                        // it grew or shrank.
                        _appBarLayout.setExpanded(true, true);
                    }
                }
        );
    }

    @Override
    protected void buildUi() {
        Fragment fragment = null;

        if (_item != null) {
            fragment = StoreKitApplication.getInstance().getFragmentFactory().createDetailFragment(_item);

        } else if (_itemId != null && _itemClass != null) {
            fragment = StoreKitApplication.getInstance().getFragmentFactory().createDetailFragment(_itemId, _itemClass);

        } else {
            new RuntimeException("Cannot start a new StoreKitDetailActivity: item is null and (itemId + itemClass) are null. ");
        }

        // If the factory returns null or neither source was given, nothing is added to the content
        // view.
        if (fragment != null) {
            // The fragment tag comes from the ARG_FRAGMENT_ITEM_ID argument, so factory fragments
            // must carry an arguments bundle with that key.
            String fragmentId = fragment.getArguments().getString("ARG_FRAGMENT_ITEM_ID");

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            if ((_item != null && isItemAnAnchor(_item.getClass()))
                    || isItemAnAnchor(_itemClass)) {
                ft.addToBackStack("STORE_KIT_BACKSTACK_ANCHOR");
            } else {
                ft.addToBackStack(null);
            }
            // Because the fragment is replaced, only one detail is visible at a time and earlier
            // ones come back through the back stack.
            ft.replace(R.id.storekit_activity_content_view, fragment, fragmentId).commit();
        }
    }

    /**
     * Override this method if you don't want some object to be "anchor" in the back stack.
     */
    public boolean isItemAnAnchor(final Class itemClass) {
        // An item counts as an anchor only if its class is exactly StoreModel, Category or Title;
        // subclasses and a null class are not anchors.
        return (itemClass != null
                && (itemClass.equals(StoreModel.class) ||
                itemClass.equals(Category.class) ||
                itemClass.equals(Title.class)));
    }
}
