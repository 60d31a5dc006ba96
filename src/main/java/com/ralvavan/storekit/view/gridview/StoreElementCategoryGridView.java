/*
 * Grid section fed by a category. requestItems loads the category. categoryLoaded takes the ratio,
 * the column count and the issue count from the category's metadata and asks the controller for
 * that many issues. categoryIssuesLoaded then sizes the view and fills the grid. The loaded
 * category is kept so that a header click can open the see-all screen for it.
 */
package com.ralvavan.storekit.view.gridview;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.activity.SeeAllActivity;
import com.ralvavan.storekit.controller.interfaces.StoreKitCategoryGenericDetailControllerInterface;
import com.ralvavan.storekit.entity.StoreElementGrid;
import com.ralvavan.storekit.listener.StoreKitCategoryGenericDetailControllerListener;
import com.ralvavan.storekit.util.StoreKitViewUtil;

import java.util.HashMap;
import java.util.List;

public class StoreElementCategoryGridView extends StoreElementAbstractGridView implements StoreKitCategoryGenericDetailControllerListener {
    /**
     * Fetched lazily in getController and reused by every request.
     */
    protected StoreKitCategoryGenericDetailControllerInterface _controller;
    protected Category _category;

    public StoreElementCategoryGridView(Context context) {
        super(context);
    }

    public StoreElementCategoryGridView(Context context, StoreElementGrid storeElementGrid) {
        super(context);
        // Builds the section at once from the given entity through updateView.
        updateView(storeElementGrid);
    }

    @Override
    protected void getController() {
        if (_controller == null) {
            _controller = StoreKitApplication.getInstance().getStoreKitControllerFactory().getStoreKitCategoryGenericDetailController();
        }
    }

    @Override
    protected void requestItems() {
        // Only the category is requested here; issues follow from categoryLoaded.
        _controller.loadCategory(_data.getReference(), this);
    }

    @Override
    public void categoryLoaded(Category category, ConnectionError error) {
        HashMap<String, Object> metadatas = new HashMap<String, Object>();

        // A missing category only prints a stack trace when there is a real error and does not
        // stop the flow; the ratio is then read from an empty map.
        if (category != null) {
            _category = category;
            metadatas = _category.getMetaDatas();
        } else {
            if (error != null && ConnectionError.ConnectionErrorType.NoError != error.getType())
                new RuntimeException(StoreElementCategoryGridView.class.getName() + ": Couldn't find specified category: " + error.getMessage()).printStackTrace();
        }

        _ratio = StoreKitViewUtil.getRatioDimensions(metadatas);
        // The span update and the issue request run only when error is non-null; a null error ends
        // the flow here.
        if (error != null) {
            _nbColumn = getNbColumns();
            ((GridLayoutManager) _layoutManager).setSpanCount(_nbColumn);
            int nbIssuesToRequest = getNbIssuesToRequest(_nbColumn);
            _controller.loadCategoryAndItems(_data.getReference(), nbIssuesToRequest, this);
        }
    }

    @Override
    public void categoryIssuesLoaded(List<Issue> issues, Category parentCategory, ConnectionError error) {
        // issues is read before setDataset's null check, so it must be non-null here. The height
        // is set before the cells are posted.
        int finalNbIssues = issues.size();
        setRealHeight(_nbColumn, finalNbIssues);
        setDataset(issues);
    }

    /**
     * Titles, subcategories, parallax and recycling are not used by this grid.
     */
    @Override
    public void categoryTitlesLoaded(List<Title> titles, Category parentCategory, ConnectionError error) {
    }

    @Override
    public void categorySubCategoriesLoaded(List<Category> listOfSubCategories, Category parentCategory, ConnectionError error) {
    }

    @Override
    public void parallaxStoreElementInRecyclerView(View parent, int rvHeight, int dx, int dy) {
    }

    @Override
    public void onClick(View v) {
        // Clicks made before the category has loaded are ignored.
        if (_category != null) {
            Intent detailIntent = StoreKitApplication.getInstance().getIntentFactory().getSeeAllActivityIntent(getContext());
            detailIntent.putExtra("EXTRA_ITEM_ID", _category.getId());
            // The id and class tell the see-all screen which entity to load, and the sorter orders
            // it alphabetically.
            detailIntent.putExtra("EXTRA_ITEM_CLASS", Category.class);
            detailIntent.putExtra("extraSorter", SeeAllActivity.SorterType.ALPHABETICALLY);
            // The context must be an AppCompatActivity, because the next line casts it for the
            // fade transition.
            getContext().startActivity(detailIntent);
            ((AppCompatActivity) getContext()).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    @Override
    public void storeElementRecycled() {

    }
}
