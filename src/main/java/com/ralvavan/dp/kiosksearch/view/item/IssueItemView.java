/*
 * Displays one issue search result with a cover, title, month and year, description, and either a
 * price label or an action icon, and opens the issue detail screen when tapped. buildUI inflates
 * the layout and binds the views. updateView stores the IssueKiosk in _data, loads the cover,
 * fills the texts and picks the price or icon state from the purchase and download flags. The
 * cover shows a low-resolution cached URL while the requested URL loads. setMultiSectionView must
 * be called before updateView, and onClick reads the _data that updateView stored.
 */
package com.ralvavan.dp.kiosksearch.view.item;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kiosksearch.R;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.utils.CoverURL;
import com.ralvavan.dp.kioskwidgets.model.utils.IssueKioskUtils;
import com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.CacheSimpleDraweeView;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.util.StoreKitViewUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScaleTypeDrawable;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.request.ImageRequest;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class IssueItemView extends GlobalSearchItemView<IssueKiosk> implements View.OnClickListener {

    private ImageButton _icon;
    private TextView _title;
    private TextView _date;
    private TextView _description;
    private TextView _occurrence;
    private TextView _price;
    private ImageView _action;


    public IssueItemView(Context context) {
        super(context);
        buildUI();
    }

    public IssueItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        buildUI();
    }

    public IssueItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buildUI();
    }

    protected void buildUI() {

        setOnClickListener(this);

        LayoutInflater.from(getContext()).inflate(R.layout.issue_item_view, this, true);

        _cover = (CacheSimpleDraweeView) findViewById(R.id.picture);
        _cover.getHierarchy().setPlaceholderImage(
                new ScaleTypeDrawable(StoreKitApplication.getInstance().getItemPlaceHolderView(), ScalingUtils.ScaleType.CENTER_CROP));
        _title = (TextView) findViewById(R.id.issue_title);
        _date = (TextView) findViewById(R.id.issue_date);
        _description = (TextView) findViewById(R.id.issue_description);
        _occurrence = (TextView) findViewById(R.id.issue_occurence);
        _price = (TextView) findViewById(R.id.issue_price);
        _action = (ImageView) findViewById(R.id.issue_action);

        // Integer ratio of the search grid span to the issue grid span; it must be at least 1,
        // since loadCover divides 100 by it.
        _nbSpan = getResources().getInteger(R.integer.search_grid_span) / getResources().getInteger(R.integer.issue_grid_span);
    }

    private void loadCover() {
        // The width in pixels comes from 100 / _nbSpan percent of the screen, so a ratio of 4
        // gives 25 percent; the height stays 0.
        final Point coverSize = new Point(Pixels.convertDipsToPixels(
                StoreKitViewUtil.getPercentScreen(getContext(), 10, 100 / _nbSpan, Pixels.convertDipsToPixels(MARGIN))), 0);
        // One CoverURL carries both the cached URL and the requested URL for the best source at
        // this size.
        CoverURL url = IssueKioskUtils.getCoverURLFromBestSource(getContext(), _data, coverSize);
        // Fresco shows the low-res request first and replaces it with the main request. Passing
        // the old controller lets the builder reuse it rather than allocate a new one when the
        // view is rebound.
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setLowResImageRequest(ImageRequest.fromUri(url.getCachedURL()))
                .setImageRequest(ImageRequest.fromUri(url.getRequestedURL()))
                .setOldController(_cover.getController())
                .build();
        _cover.setController(controller);
    }

    @Override
    public void updateView(IssueKiosk item) {
        _data = item;
        _multiSectionView.getQuery();

        updateCoverHeight();
        loadCover();

        final String title = _data.getName();
        final Date date = _data.getPublicationDate();
        final String description = _data.getDescription();
        final String price = _data.getPrice();
        // The best content source is looked up once for each flag, and its kiosk entry supplies
        // the download state used to choose the action icon below.
        final boolean isDownloading = _data.getSourceKiosk(IssueKioskUtils.getBestSource(getContext(), _data
                , SourceInfo.SourceType.CONTENT).getId()).isDownloading();
        final boolean isDownloaded = _data.getSourceKiosk(IssueKioskUtils.getBestSource(getContext(), _data
                , SourceInfo.SourceType.CONTENT).getId()).isDownloaded();

        if (!TextUtils.isEmpty(title))
            _title.setText(title);
        else
            _title.setText("");
        if (date != null) {
            // Full month name and four-digit year, formatted in the device's default locale.
            final DateFormat dateFormat = new SimpleDateFormat("MMMM yyyy");
            _date.setText(dateFormat.format(date));
        } else {
            _date.setText("");
        }
        if (!TextUtils.isEmpty(description))
            _description.setText(description);
        else
            _description.setText("");

        // Branches are checked in order and the first match wins. An unacquired issue not in the
        // library shows its price, or "free" if it is free. An acquired issue that is neither
        // downloading nor downloaded shows a download icon, and an acquired, in-library,
        // downloaded issue shows a view icon. In any other case, such as an acquired issue that is
        // still downloading, neither view is changed, so a reused row keeps its previous state.
        if (!TextUtils.isEmpty(price) && !_data.isAcquired() && !_data.isInLibrary()) {
            _action.setVisibility(View.GONE);
            _price.setVisibility(View.VISIBLE);
            // The buy-text resource is a format string that is filled with the price.
            _price.setText(String.format(getResources().getString(R.string.issue_detail_buy_text), _data.getPrice()));
        } else if (_data.isFree() && !_data.isAcquired() && !_data.isInLibrary()) {
            _action.setVisibility(View.GONE);
            _price.setVisibility(View.VISIBLE);
            _price.setText(getResources().getString(R.string.free));
        } else if (_data.isAcquired() && !isDownloading && !isDownloaded) {
            _price.setVisibility(View.GONE);
            _action.setVisibility(View.VISIBLE);
            _action.setImageResource(R.drawable.ic_file_download_white_24dp);
        } else if (_data.isAcquired() && _data.isInLibrary() && isDownloaded) {
            _price.setVisibility(View.GONE);
            _action.setVisibility(View.VISIBLE);
            _action.setImageResource(R.drawable.ic_visibility_white_24dp);
        }
    }

    @Override
    public void onClick(View v) {
            Intent intent = StoreKitApplication.getInstance().getIntentFactory().getDetailActivityIntent(getContext());
            // Only the id and the Issue class are sent, not the IssueKiosk object that updateView
            // received.
            intent.putExtra("EXTRA_ITEM_ID", _data.getId());
            intent.putExtra("EXTRA_ITEM_CLASS", Issue.class);
            getContext().startActivity(intent);
    }
}
