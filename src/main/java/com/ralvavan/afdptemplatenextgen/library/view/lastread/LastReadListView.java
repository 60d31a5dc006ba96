/*
 * Shows a strip of recently read issues over a blurred copy of the first issue's cover. buildUI
 * gets the last-read controller, registers this view as its listener and builds the preference
 * manager. updateView either loads the stored, sorted and limited ids on a background thread (when
 * given null) or uses the ids it is given. The controller turns those ids into issues and calls
 * onLastReadGot, which replaces the rows and blurs the first cover into the background. The list
 * runs vertically in landscape and horizontally in portrait, where the view gets a fixed height.
 */
package com.ralvavan.afdptemplatenextgen.library.view.lastread;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.ralvavan.afdptemplatemodule.ModuleSharedPrefManager;
import com.ralvavan.afdptemplatemodule.utils.KioskParams;
import com.ralvavan.afdptemplatenextgen.NextGenApplication;
import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.afdptemplatenextgen.controller.LastReadController;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.LastReadControllerInterface;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.utils.CoverURL;
import com.ralvavan.dp.kioskwidgets.model.utils.IssueKioskUtils;
import com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.BorderRoundedDraweeView;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.storekit.adapter.StoreKitGenericAdapter;
import com.ralvavan.storekit.data.StoreKitItem;
import com.ralvavan.storekit.view.generic.StoreKitGenericListView;
import com.ralvavan.utils.BitmapUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.List;

public class LastReadListView extends StoreKitGenericListView<List<String>> implements LastReadController.OnLastReadGotListener {

    //Constants
    private static final int DEFAULT_VERTICAL_HEIGHT = 260;

    //Controller
    private LastReadControllerInterface _controller;

    //Blur Post Processor
    private BasePostprocessor _blurPostprocessor;
    /**
     * Found in inflateLayout; receives the blurred first cover.
     */
    private BorderRoundedDraweeView _backgroundImage;

    //Shared Pref
    private ModuleSharedPrefManager _moduleSharedPrefManager;

    public LastReadListView(Context context) {
        super(context);
    }

    public LastReadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LastReadListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LastReadListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void buildUI() {
        super.buildUI();

        _controller = NextGenApplication.getInstance().getKioskControllerFactory().getLastReadController();
        // Also set again in each updateView, because onDetachedFromWindow clears it.
        _controller.setListener(this);
        initSharedPrefManager();
    }

    @Override
    public void updateView(List<String> item) {

        // A null list means reading the ids from preferences; both branches re-register the
        // listener first.
        if (item == null) {
            _controller.setListener(this);
            getLastReadings();
        } else {
            _controller.setListener(this);
            _controller.getIssuesByIds(item);
        }
    }

    private void initSharedPrefManager() {
        // The user key comes from the account controller; a non-empty key selects the user-keyed
        // manager, otherwise the default one is used.
        String userKey = NextGenApplication.getInstance().getKioskControllerFactory().getAccountController().getUserData().getCryptedMail();
        if (!TextUtils.isEmpty(userKey)) {
            _moduleSharedPrefManager = new ModuleSharedPrefManager(getContext(), userKey);
        } else {
            _moduleSharedPrefManager = new ModuleSharedPrefManager(getContext());
        }
    }

    private void getLastReadings() {
        new AsyncTask<Void, Integer, List<String>>() {
            @Override
            protected List<String> doInBackground(Void... params) {
                // Preferences are read off the main thread, and onPostExecute runs back on the
                // main thread, where views may be changed.
                return _moduleSharedPrefManager.getSortedLastReadingIdsWithLimit();
            }

            @Override
            protected void onPostExecute(List<String> lastReadings) {
                super.onPostExecute(lastReadings);
                // With no stored ids the whole strip is hidden with GONE and no issues are
                // requested.
                if (lastReadings.size() > 0) {
                    LastReadListView.this.setVisibility(VISIBLE);
                    _controller.getIssuesByIds(lastReadings);
                } else {
                    LastReadListView.this.setVisibility(GONE);
                }
            }
        }.execute();
    }

    @Override
    protected StoreKitGenericAdapter buildAdapter() {
        return new StoreKitGenericAdapter(_dataset, new StoreKitGenericAdapter.GenericAdapterFactory() {

            @Override
            public StoreKitGenericAdapter.GenericViewHolder onCreateGenericViewHolder(ViewGroup viewGroup, int viewType) {
                // Every row, whatever its viewType, is a LastReadItemView.
                LastReadItemView issueCellView = new LastReadItemView(getContext());
                return new StoreKitGenericAdapter.GenericViewHolder(issueCellView);
            }
        });
    }

    protected void initializePreviewBackground() {

        // Built once and shared by every background request. A null source bitmap leaves the
        // destination untouched; otherwise BitmapUtils.fastblur is called with 8.
        _blurPostprocessor = new BasePostprocessor() {

            @Override
            public String getName() {
                return "_blurPostprocessor";
            }

            @Override
            public void process(Bitmap destBitmap, Bitmap sourceBitmap) {
                if (sourceBitmap != null) {
                    BitmapUtils.fastblur(getContext(), sourceBitmap, destBitmap, 8);
                }
            }
        };
    }

    private void blurFirstCover(IssueKiosk issueKiosk) {

        ImageRequestBuilder imageRequestBuilder = null;
        issueKiosk.getCoverId();

        // A 100 by 100 size limit is enough because the cover is only shown blurred.
        Point imageMaxSize = new Point(100, 100);
        CoverURL cover = IssueKioskUtils.getCoverURLFromBestSource(getContext(), issueKiosk, imageMaxSize);

        // prefer the cached cover when there is one
        Uri imageUri = Uri.parse(cover.getRequestedURL());
        if (cover.getCachedURL() != null) {
            imageUri = Uri.parse(cover.getCachedURL());
        }
        // The builder already has the chosen URI, so setSource below sets the same value again.
        imageRequestBuilder = ImageRequestBuilder.newBuilderWithSource(imageUri);

        ImageRequest request = imageRequestBuilder
                .setSource(imageUri)
                .setPostprocessor(_blurPostprocessor)
                .build();

        PipelineDraweeControllerBuilder pipelineDraweeControllerBuilder = Fresco.newDraweeControllerBuilder();

        DraweeController controller = pipelineDraweeControllerBuilder
                .setOldController(_backgroundImage.getController())
                .setImageRequest(request)
                .build();

        _backgroundImage.setController(controller);
    }

    @Override
    public void onLastReadGot(List<IssueKiosk> issues, @Nullable ConnectionError error) {

        // A real error makes the strip INVISIBLE, keeping its space and its previous rows, unlike
        // the GONE used when no ids are stored.
        if (error != null && ConnectionError.ConnectionErrorType.NoError != error.getType()) {
            setVisibility(INVISIBLE);
        } else {

            // Items replace whatever _dataset holds, then the whole adapter is refreshed.
            if (!issues.isEmpty()) {

                // Reached only with at least one issue; an empty result leaves the previous rows
                // and background unchanged.
                _dataset.clear();
                for (IssueKiosk issue : issues) {
                    // type 2: cell view item
                    StoreKitItem issueStoreKitItem = new StoreKitItem(issue.getId(), issue, StoreKitItem.ITEM_TYPE);
                    _dataset.add(issueStoreKitItem);
                }

                // The whole adapter is refreshed with no per-item diff.
                _genericAdapter.notifyDataSetChanged();
                // The background follows the first issue in the order the controller returned.
                blurFirstCover(issues.get(0));
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        _controller.setListener(null);
    }

    @Override
    protected void buildRecyclerViewLayoutParams() {
        // In portrait this view itself, not the RecyclerView, gets a 260 dp height and wrapped
        // width; in landscape the existing params stay.
        if (!KioskParams.isLandscape(getContext())) {
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Pixels.convertDipsToPixels(DEFAULT_VERTICAL_HEIGHT));
            setLayoutParams(layoutParams);
        }
    }

    @Override
    protected void inflateLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.last_read_list_view, this, true);
        _backgroundImage = (BorderRoundedDraweeView) findViewById(R.id.background);
        // The blur postprocessor is created here so it exists before the first blurFirstCover
        // call.
        initializePreviewBackground();
    }

    @Override
    protected RecyclerView.LayoutManager buildLayoutManager() {
        // Landscape scrolls vertically and portrait horizontally, matching the cell orientation
        // set in LastReadItemView.setUIParams.
        if (KioskParams.isLandscape(getContext())) {
            _layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        } else {
            _layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        }
        return _layoutManager;
    }
}
