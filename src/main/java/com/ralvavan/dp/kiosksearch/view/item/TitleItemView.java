/*
 * Displays one title search result as a cover, name and description, and opens the detail screen
 * with the title when tapped. buildUI inflates the layout, binds the views and computes the column
 * ratio. updateView stores the Title in _data, fills the texts, sizes the cover and loads its
 * image from CoverManager by the title's id. setMultiSectionView must be called before updateView.
 */
package com.ralvavan.dp.kiosksearch.view.item;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kiosksearch.R;
import com.ralvavan.dp.kioskwidgets.utils.CoverManager;
import com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.CacheSimpleDraweeView;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.util.StoreKitViewUtil;
import com.facebook.drawee.drawable.ScaleTypeDrawable;
import com.facebook.drawee.drawable.ScalingUtils;

import java.util.ArrayList;
import java.util.List;

public class TitleItemView extends GlobalSearchItemView<Title> implements View.OnClickListener {

    private TextView _title;
    private TextView _description;

    public TitleItemView(Context context) {
        super(context);
        buildUI();
    }

    public TitleItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        buildUI();
    }

    public TitleItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buildUI();
    }

    private void buildUI() {

        setOnClickListener(this);

        LayoutInflater.from(getContext()).inflate(R.layout.title_item_view, this, true);

        _cover = (CacheSimpleDraweeView) findViewById(R.id.picture);
        _cover.getHierarchy().setPlaceholderImage(
                new ScaleTypeDrawable(StoreKitApplication.getInstance().getItemPlaceHolderView(), ScalingUtils.ScaleType.CENTER_CROP));
        _title = (TextView) findViewById(R.id.title_name);
        _description = (TextView) findViewById(R.id.title_description);

        // Integer ratio of the search grid span to the title grid span; it must be at least 1,
        // because loadPicture divides 100 by it.
        _nbSpan = getResources().getInteger(R.integer.search_grid_span) / getResources().getInteger(R.integer.title_grid_span);
    }

    private void loadPicture() {
        final List<String> ids = new ArrayList<>();
        // The width in pixels comes from 100 / _nbSpan percent of the screen, so a ratio of 2
        // gives 50 percent; the height is 0.
        final Point coverSize = new Point(Pixels.convertDipsToPixels(
                StoreKitViewUtil.getPercentScreen(getContext(), 11, 100 / _nbSpan, Pixels.convertDipsToPixels(MARGIN))), 0);
        ids.add(_data.getId());
        // CoverManager takes a list of ids, so the single title id is wrapped in a list.
        final String cacheURL = CoverManager.getInstance(getContext()).getImageURLForTitle(coverSize, ids);
        // An empty or null URL leaves the cover unchanged, so on a reused row it can still show
        // the previous title's image.
        if (!TextUtils.isEmpty(cacheURL)) {
            _cover.setImageURI(Uri.parse(cacheURL));
        }
    }

    @Override
    public void updateView(Title item) {
        _data = item;
        _multiSectionView.getQuery();

        String titleLabel = _data.getName();
        String description = _data.getDescription();

        // An empty or null name or description clears the previous text.
        if (!TextUtils.isEmpty(titleLabel))
            _title.setText(titleLabel);
        else
            _title.setText("");
        if (!TextUtils.isEmpty(description)) {
            _description.setText(description);
        } else {
            _description.setText("");
        }
        updateCoverHeight();

        loadPicture();
    }

    @Override
    public void onClick(View v) {
        if (_data != null) {
            Intent intent = StoreKitApplication.getInstance().getIntentFactory().getDetailActivityIntent(getContext());
            // The whole Title is passed as the extra. The click listener set in buildUI can fire
            // before updateView, which is why _data is checked for null.
            intent.putExtra("EXTRA_ITEM", _data);
            getContext().startActivity(intent);
        }
    }
}
