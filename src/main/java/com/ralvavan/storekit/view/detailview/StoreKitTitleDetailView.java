/*
 * Shows one title as a grid: an optional banner built from the title's header images, followed by
 * its issues or a no-content row. updateView takes a title id and asks the controller for the
 * title and for its issues; the answers return through titleLoaded and issuesTitleLoaded in either
 * order. Both callbacks edit the same _dataset through RecyclerViewAdapterUtils, and
 * _highlightItem carries the banner between them so that whichever arrives later keeps the other's
 * rows. Issue cells fill one grid column each, while the banner and no-content rows take a whole
 * row.
 */
package com.ralvavan.storekit.view.detailview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.adapter.StoreKitGenericAdapter;
import com.ralvavan.storekit.controller.interfaces.StoreKitTitleGenericDetailControllerInterface;
import com.ralvavan.storekit.data.StoreKitItem;
import com.ralvavan.storekit.data.cellviewDTO.IssueCellViewDTO;
import com.ralvavan.storekit.data.highlightDTO.HighlightViewDTO;
import com.ralvavan.storekit.listener.StoreKitTitleGenericDetailControllerListener;
import com.ralvavan.storekit.util.StoreKitViewUtil;
import com.ralvavan.storekit.view.R;
import com.ralvavan.storekit.view.cellview.IssueCellView;
import com.ralvavan.storekit.view.detailview.title.DetailTitleBanner;
import com.ralvavan.storekit.view.generic.BaseListNoContentItemView;
import com.ralvavan.storekit.view.generic.StoreKitGenericListView;
import com.ralvavan.storekit.view.recyclerview.RecyclerViewAdapterUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Generic View for show Title with its issues
 */
public class StoreKitTitleDetailView extends StoreKitGenericListView<String> implements StoreKitTitleGenericDetailControllerListener {

    /**
     * Id of the title being shown, set only by updateView when given a non-empty id.
     */
    protected String _titleId;
    protected Title _title;
    /**
     * Banner row built by titleLoaded; issuesTitleLoaded puts it first when it rebuilds the
     * dataset, and it stays null when the title has no header images.
     */
    protected StoreKitItem _highlightItem;

    protected StoreKitTitleGenericDetailControllerInterface _controller;

    /**
     * Constructor to use when creating a view from code.
     *
     * @param context
     */
    public StoreKitTitleDetailView(Context context) {
        super(context);
    }

    /**
     * Constructor that is called when inflating a view from XML.
     *
     * @param context
     * @param attrs
     */
    public StoreKitTitleDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Perform inflation.
     *
     * @param context
     * @param attrs
     * @param defStyleAttr
     */
    public StoreKitTitleDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Perform inflation.
     *
     * @param context
     * @param attrs
     * @param defStyleAttr
     * @param defStyleRes
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public StoreKitTitleDetailView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void buildUI() {
        super.buildUI();

        // The controller is kept if already set, so only the first build fetches one from the
        // application's factory.
        if (_controller == null)
            _controller = StoreKitApplication.getInstance().getStoreKitControllerFactory().getStoreKitTitleGenericDetailController();
    }

    @Override
    public void updateView(String data) {
        // A null or empty id leaves the current content and requests untouched.
        if (data != null && !TextUtils.isEmpty(data)) {
            _titleId = data;
            // Cleared before loading so an issues answer that beats the new title answer does not
            // reuse the previous title's banner.
            _highlightItem = null;

            _controller.loadTitle(_titleId, this);
            _controller.loadIssuesForTitle(_titleId, this);
        }
    }

    @Override
    protected StoreKitGenericAdapter buildAdapter() {
        return new StoreKitGenericAdapter(this._dataset, new StoreKitGenericAdapter.GenericAdapterFactory() {
            @Override
            public StoreKitGenericAdapter.GenericViewHolder onCreateGenericViewHolder(ViewGroup parent, int viewType) {
                StoreKitGenericAdapter.GenericViewHolder vh = null;

                switch (viewType) {
                    // title banner
                    case StoreKitItem.HIGHLIGHT_TYPE:
                        vh = new StoreKitGenericAdapter.GenericViewHolder<>(new DetailTitleBanner(getContext()));
                        break;
                    // no content
                    case StoreKitItem.NO_CONTENT_TYPE:
                        vh = new StoreKitGenericAdapter.GenericViewHolder<>(new BaseListNoContentItemView(getContext()));
                        break;
                    // issue cell
                    case StoreKitItem.ITEM_ISSUE_TYPE:
                        // Any view type other than these three yields a null holder.
                        vh = new StoreKitGenericAdapter.GenericViewHolder<>(new IssueCellView<IssueCellViewDTO>(getContext()));
                }

                return vh;
            }
        });
    }

    @Override
    protected RecyclerView.LayoutManager buildLayoutManager() {
        // The column count comes from a resource, so it can change per screen configuration.
        _layoutManager = new GridLayoutManager(getContext(), getResources().getInteger(R.integer.storekit_detailview_category_grid_span));
        return _layoutManager;
    }

    @Override
    protected void setSpanSizeLookup() {
        ((GridLayoutManager) _layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Starts at the full column count, so every row type except issue cells spans the
                // whole width; with 3 columns a row holds three issues.
                int spanSize = ((GridLayoutManager) _layoutManager).getSpanCount();

                switch (_genericAdapter.getItemViewType(position)) {
                    // issue cells take a single span
                    case StoreKitItem.ITEM_ISSUE_TYPE:
                        spanSize = 1;
                        break;
                }
                return spanSize;
            }
        });
    }

    @Override
    public void titleLoaded(Title title, ConnectionError error) {
        // The no-content state follows only whether the title itself loaded, not whether issues
        // exist.
        updateNoContentView(title == null);

        List<StoreKitItem> list = new ArrayList<>();

        if (title != null) {
            // SET ACTIONBAR TITLE
            ((AppCompatActivity) getContext()).setTitle(title.getName());

            //HIGHLIGHT
            List<String> headerImages = title.getHeaderImages();
            if (headerImages != null && headerImages.size() > 0) {
                HighlightViewDTO dto = new HighlightViewDTO(title.getId());
                dto.setTitle(title.getName());
                dto.setDescription(title.getDescription());
                dto.setBackImageIdsList(headerImages);

                HashMap<String, Object> metadata = title.getMetaDatas();
                if (metadata != null) {
                    // Height is read from the title's metadata in dips and converted to pixels;
                    // without metadata the DTO keeps its own default height.
                    dto.setHeight(Pixels.convertDipsToPixels(StoreKitViewUtil.parseHeights(getContext(), metadata)));
                }

                _highlightItem = new StoreKitItem<>(dto.getId(), dto, StoreKitItem.HIGHLIGHT_TYPE);

                list.add(_highlightItem);
            }
        }

        // Replaces only the leading banner row, if any, with a list holding at most the banner, so
        // issue rows already loaded are kept. A null title replaces the whole current range.
        int end = title == null ? _dataset.size() : (!_dataset.isEmpty() && _genericAdapter.getItemViewType(0) == StoreKitItem.HIGHLIGHT_TYPE ? 1 : 0);
        // Example: dataset [banner, issue1, issue2] and a title without header images gives end 1
        // and an empty list, leaving [issue1, issue2]; dataset [issue1, issue2] with header images
        // gives end 0 and inserts the banner, giving [banner, issue1, issue2].
        RecyclerViewAdapterUtils.updateItems(_updateObserver, _dataset, list, 0, end);
    }

    @Override
    public void issuesTitleLoaded(final List<IssueKiosk> issues, Title title, ConnectionError error) {
        if (issues == null || issues.isEmpty()) {
            //NO ISSUE
            _tmpDataset.clear();
            if (_highlightItem != null)
                _tmpDataset.add(_highlightItem);
            _tmpDataset.add(new StoreKitItem(null, null, StoreKitItem.NO_CONTENT_TYPE));

            // Replaces the whole dataset, so the result is [banner, no-content] or just
            // [no-content] when no banner has been built.
            RecyclerViewAdapterUtils.updateItems(_updateObserver, _dataset, _tmpDataset, 0, _dataset.size());
            return;
        }

        //WITH ISSUE
        AsyncTask<Void, Void, List<StoreKitItem>> task = new AsyncTask<Void, Void, List<StoreKitItem>>() {
            @Override
            protected List<StoreKitItem> doInBackground(Void... voids) {
                List<StoreKitItem> list = new ArrayList<>();
                if (_highlightItem != null)
                    list.add(_highlightItem);

                IssueCellViewDTO issueCellViewDTO;
                for (Issue issue : issues) {
                    // Each issue is wrapped in an IssueKiosk unless it already is one, then placed
                    // in a cell DTO under its id.
                    issueCellViewDTO = new IssueCellViewDTO(issue instanceof IssueKiosk ? (IssueKiosk) issue : new IssueKiosk(issue));
                    StoreKitItem<IssueCellViewDTO> item = new StoreKitItem<>(issueCellViewDTO.getId(), issueCellViewDTO, StoreKitItem.ITEM_ISSUE_TYPE);
                    list.add(item);
                }
                return list;
            }

            @Override
            protected void onPostExecute(List<StoreKitItem> list) {
                // Runs on the main thread after the background list is ready and replaces every
                // row, so the banner must already be in that list; it is read when the background
                // work starts, and a title answer arriving later still inserts it at position 0.
                RecyclerViewAdapterUtils.updateItems(_updateObserver, _dataset, list, 0, _dataset.size());
            }
        };

        task.execute();
    }
}
