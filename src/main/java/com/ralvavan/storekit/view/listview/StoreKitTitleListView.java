/*
 * Shows the issues of one title under a header. updateView stores the title, asks the controller
 * to load that title's issues with this view as the listener, and puts the upper-cased name in the
 * header. The controller answers through issuesTitleLoaded. That method replaces the whole adapter
 * dataset with either one no-content item or issue items built on a background AsyncTask.
 * updateView relies on _controller having been set, which buildUI does from the application's
 * controller factory.
 */
package com.ralvavan.storekit.view.listview;

import android.content.Context;
import android.graphics.Point;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.adapter.StoreKitGenericAdapter;
import com.ralvavan.storekit.controller.interfaces.StoreKitTitleGenericDetailControllerInterface;
import com.ralvavan.storekit.data.StoreKitItem;
import com.ralvavan.storekit.data.cellviewDTO.IssueCellViewDTO;
import com.ralvavan.storekit.listener.StoreKitTitleGenericDetailControllerListener;
import com.ralvavan.storekit.view.R;
import com.ralvavan.storekit.view.cellview.IssueCellView;
import com.ralvavan.storekit.view.generic.BaseListNoContentItemView;
import com.ralvavan.storekit.view.listview.generic.StoreKitGenericListHeaderView;
import com.ralvavan.storekit.view.recyclerview.RecyclerViewAdapterUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * ListView of an title
 */
public class StoreKitTitleListView extends StoreKitGenericListHeaderView<Title> implements StoreKitTitleGenericDetailControllerListener {

    /**
     * Current title
     */
    protected Title _title;

    /**
     * Controller
     */
    protected StoreKitTitleGenericDetailControllerInterface _controller;

    /**
     * Default constructor
     *
     * @param context
     */
    public StoreKitTitleListView(Context context) {
        super(context);
    }

    /**
     * @param context
     * @param attrs
     */
    public StoreKitTitleListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param context
     * @param attrs
     * @param defStyleAttr
     */
    public StoreKitTitleListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @param context
     * @param attrs
     * @param defStyleAttr
     * @param defStyleRes
     */
    public StoreKitTitleListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void buildUI() {
        super.buildUI();

        // The controller is fetched only when none is set yet, so one assigned earlier, for
        // example by a subclass, is kept.
        if (_controller == null) {
            _controller = StoreKitApplication.getInstance().getStoreKitControllerFactory().getStoreKitTitleGenericDetailController();
        }

        // This view never offers a see-all button.
        setSeeAllVisibility(false);

        // The width fills the parent and the height comes from a dimension resource; this replaces
        // any layout params set earlier.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.storekit_detailview_title_banner_height));
        setLayoutParams(params);
    }

    @Override
    public void updateView(Title data) {
        // A null title is ignored, and the previous title and items stay on screen.
        if (data != null) {

            _title = data;
            // The load only starts here; its result arrives later through issuesTitleLoaded on
            // this view.
            _controller.loadIssuesForTitle(_title.getId(), this);

            _titleTextView.setText(_title.getName().toUpperCase(Locale.getDefault()));
        }
    }

    @Override
    protected StoreKitGenericAdapter buildAdapter() {
        // The adapter reads _dataset directly, so the dataset swaps in issuesTitleLoaded are what
        // it displays.
        return new StoreKitGenericAdapter(_dataset, new StoreKitGenericAdapter.GenericAdapterFactory() {
            @Override
            public StoreKitGenericAdapter.GenericViewHolder onCreateGenericViewHolder(ViewGroup viewGroup, int viewType) {

                StoreKitGenericAdapter.GenericViewHolder viewHolder = null;

                // Only the issue and no-content types get a holder; any other view type returns
                // null.
                switch (viewType) {

                    // issue cell
                    case StoreKitItem.ITEM_ISSUE_TYPE:
                        viewHolder = new StoreKitGenericAdapter.GenericViewHolder<IssueCellView<IssueCellViewDTO>>(new IssueCellView<IssueCellViewDTO>(getContext()));
                        break;
                    // no content cell
                    case StoreKitItem.NO_CONTENT_TYPE:
                        viewHolder = new StoreKitGenericAdapter.GenericViewHolder<BaseListNoContentItemView>(new BaseListNoContentItemView(getContext()));
                        break;
                }

                return viewHolder;
            }
        });
    }

    //*********** Protocol *********//

    //************ StoreKitTitleGenericDetailControllerListener **********//

    @Override
    public void titleLoaded(Title title, ConnectionError error) {

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void issuesTitleLoaded(final List<IssueKiosk> issues, Title title, ConnectionError error) {

        // With a null or empty list, the dataset becomes a single placeholder item whose id and
        // payload are both null. The error argument is not read here.
        if (issues == null || issues.isEmpty()) {
            _tmpDataset.clear();

            _tmpDataset.add(new StoreKitItem(null, null, StoreKitItem.NO_CONTENT_TYPE));

            // Replaces the range from 0 to the current dataset size, so every old item gives way
            // to the new list.
            RecyclerViewAdapterUtils.updateItems(_updateObserver, _dataset, _tmpDataset, 0, _dataset.size());
        } else {
            final Point layoutDim = new Point(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Computed on the UI thread before the task starts. For example, a measured height of
            // 600 with 20 top and 20 bottom padding gives 560; before the first measure pass the
            // measured height is 0.
            final int maxH = _recyclerView.getMeasuredHeight() - _recyclerView.getPaddingTop() - _recyclerView.getPaddingBottom();

            AsyncTask<Void, Void, List<StoreKitItem>> task = new AsyncTask<Void, Void, List<StoreKitItem>>() {
                @Override
                protected List<StoreKitItem> doInBackground(Void... params) {

                    List<StoreKitItem> list = new ArrayList<>();

                    for (IssueKiosk issue : issues) {
                        IssueCellViewDTO dto = new IssueCellViewDTO(issue);
                        dto.setImageDimension(new Point(Integer.MAX_VALUE, maxH));
                        // One shared Point instance is handed to every DTO.
                        dto.setLayoutDimension(layoutDim);
                        // Each item is keyed by its issue's id.
                        list.add(new StoreKitItem(dto.getIssueKiosk().getId(), dto, StoreKitItem.ITEM_ISSUE_TYPE));
                    }

                    return list;
                }

                @Override
                protected void onPostExecute(List<StoreKitItem> list) {
                    // Runs on the UI thread and swaps the entire dataset for the built list in one
                    // update.
                    RecyclerViewAdapterUtils.updateItems(_updateObserver, _dataset, list, 0, _dataset.size());
                }
            };
            task.execute();
        }
    }
}
