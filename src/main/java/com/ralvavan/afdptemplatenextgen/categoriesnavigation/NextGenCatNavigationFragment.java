/*
 * Supplies the category navigation screen with its own item views and its own category order.
 * newInstance packs the starting category id into the fragment arguments. onCreate swaps in an
 * adapter whose items can show a background picture when a resource flag is on. orderCategories
 * rearranges the categories to follow the id list held by ModuleKioskApplication.
 */
package com.ralvavan.afdptemplatenextgen.categoriesnavigation;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.ralvavan.afdptemplatemodule.ModuleKioskApplication;
import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.storekit.fragment.StoreKitCategoryNavigationFragment;
import com.ralvavan.storekit.view.navigation.category.CategoryNavigationAdapter;
import com.ralvavan.storekit.view.navigation.category.CategoryNavigationItemView;

import java.util.ArrayList;
import java.util.List;

public class NextGenCatNavigationFragment extends StoreKitCategoryNavigationFragment
{
    public static NextGenCatNavigationFragment newInstance(@Nullable String categoryId)
    {
        Bundle bundle = new Bundle();
        bundle.putString("currentCatId", categoryId);

        NextGenCatNavigationFragment fragment = new NextGenCatNavigationFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Assigned after super.onCreate returns, so the parent's onCreate has already run when
        // this adapter is put in the field.
        this._categoryNavigationAdapter = new CategoryNavigationAdapter(getActivity(), this)
        {
            @Override
            protected CategoryNavigationItemView createCategoryNavigationItemView(Context context)
            {
                // Chooses the item class for each created view from a boolean resource: true gives
                // NextGenCatNavigationItem with its picture background, false gives the plain
                // parent item. The adapter's _context is used, not the context argument.
                return _context.getResources().getBoolean(R.bool.afsmt_categorie_item_background_cover_enable) ? new NextGenCatNavigationItem(_context) : new CategoryNavigationItemView(_context);
            }
        };
    }

    @Override
    protected List<Category> orderCategories(List<Category> categoriesToOrder)
    {
        String[] orderedCatIdsTab = ModuleKioskApplication.getInstance().getOrderedCategoriesIdsTab();

        List<Category> categoriesOrdered = new ArrayList<>();

        // Example: ids [b, a] and categories [a, b, c] give [b, a]. c is dropped because only
        // listed ids are kept, and a listed id with no matching category adds nothing. With no id
        // list, or no categories, the input list itself is returned, null included.
        if (orderedCatIdsTab != null && orderedCatIdsTab.length > 0 && categoriesToOrder != null && categoriesToOrder.size() > 0)
        {
            for (String catId : orderedCatIdsTab)
            {
                for (Category cat : categoriesToOrder)
                {
                    if (cat.getId().equals(catId))
                    {
                        categoriesOrdered.add(cat);
                        // Stops at the first category with this id, so each listed id adds at most
                        // one entry; an id listed twice adds its category twice.
                        break;
                    }
                }
            }
        } else
        {
            categoriesOrdered = categoriesToOrder;
        }

        return categoriesOrdered;
    }
}
