/*
 * Grid section fed by a title. requestItems loads the title. titleLoaded takes the ratio from the
 * title's metadata, computes the columns and a row-filling issue count, and requests that many
 * issues. issuesTitleLoaded then sizes the view and fills the grid. The title is kept for the
 * header's see-all click.
 */
package com.ralvavan.storekit.view.gridview;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.activity.SeeAllActivity;
import com.ralvavan.storekit.controller.interfaces.StoreKitTitleGenericDetailControllerInterface;
import com.ralvavan.storekit.entity.StoreElementGrid;
import com.ralvavan.storekit.listener.StoreKitTitleGenericDetailControllerListener;
import com.ralvavan.storekit.util.StoreKitViewUtil;

import java.util.HashMap;
import java.util.List;

public class StoreElementTitleGridView extends StoreElementAbstractGridView implements StoreKitTitleGenericDetailControllerListener {
    protected Title _title;
    /**
     * Fetched lazily in getController and reused for both requests.
     */
    private StoreKitTitleGenericDetailControllerInterface _controller;


    public StoreElementTitleGridView(Context context) {
        super(context);
    }

    public StoreElementTitleGridView(Context context, StoreElementGrid storeElementGrid) {
        super(context);
        // Populates the section at once through updateView.
        updateView(storeElementGrid);
    }


    @Override
    protected void getController() {
        if (_controller == null) {
            _controller = StoreKitApplication.getInstance().getStoreKitControllerFactory().getStoreKitTitleGenericDetailController();
        }

    }

    @Override
    public void onClick(View v) {

        // Ignored until the title has loaded. After that it opens see-all for this title, sorted
        // alphabetically, with a fade transition that needs an AppCompatActivity context.
        if (_title != null) {
            Intent detailIntent = StoreKitApplication.getInstance().getIntentFactory().getSeeAllActivityIntent(getContext());
            detailIntent.putExtra("EXTRA_ITEM_ID", _title.getId());
            detailIntent.putExtra("EXTRA_ITEM_CLASS", Title.class);
            detailIntent.putExtra("extraSorter", SeeAllActivity.SorterType.ALPHABETICALLY);
            getContext().startActivity(detailIntent);
            ((AppCompatActivity) getContext()).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    @Override
    protected void requestItems() {
        // Only the title is requested; issues follow in titleLoaded.
        _controller.loadTitle(_data.getReference(), this);
    }

    @Override
    public void titleLoaded(Title title, ConnectionError error) {
        HashMap<String, Object> metadatas = new HashMap<String, Object>();
        if (title != null) {
            _title = title;
            metadatas = _title.getMetaDatas();
        } else {
            // A failed lookup returns here and leaves the grid empty, so the issue request never
            // happens.
            if (error != null && ConnectionError.ConnectionErrorType.NoError != error.getType())
                return;
        }
        // A null title with no real error falls through, and the ratio is read from an empty
        // metadata map.
        _ratio = StoreKitViewUtil.getRatioDimensions(metadatas);

        // The span update and the issue request happen only when error is non-null; a null error
        // ends the flow here.
        if (error != null) {
            _nbColumn = getNbColumns();
            ((GridLayoutManager) _layoutManager).setSpanCount(_nbColumn);

            int nbIssuesToRequest = getNbIssuesToRequest(_nbColumn);

            // The limit is the result of getNbIssuesToRequest, for example 9 when a minimum of 7
            // is rounded up to fill 3 columns.
            _controller.loadIssuesForTitleWithLimit(_data.getReference(), this, nbIssuesToRequest);
        }
    }

    @Override
    public void issuesTitleLoaded(List<IssueKiosk> listOfIssues, Title title, ConnectionError error){
        // listOfIssues must be non-null, since its size is read before setDataset runs. The height
        // is set before the cells are posted.
        int finalNbIssues = listOfIssues.size();
        setRealHeight(_nbColumn, finalNbIssues);
        setDataset(listOfIssues);

    }

    /**
     * The parallax and recycling hooks do nothing for this grid.
     */
    @Override
    public void parallaxStoreElementInRecyclerView(View parent, int rvHeight, int dx, int dy) {

    }

    @Override
    public void storeElementRecycled() {

    }
}
