/*
 * Displays one category search result as a cover picture and a name, and opens the detail screen
 * for that category when tapped. Each constructor runs buildUI, which inflates the layout into
 * this view, binds the cover and text views and computes the column ratio _nbSpan. updateView then
 * stores the category in _data, sets the name, sizes the cover and loads its image, and onClick
 * later reads the same _data. setMultiSectionView has to be called before updateView, because
 * updateView dereferences the section view.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kiosksearch.R;
import com.ralvavan.dp.kiosksearch.view.MultiSectionView;
import com.ralvavan.dp.kioskwidgets.utils.CoverManager;
import com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.CacheSimpleDraweeView;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.util.StoreKitViewUtil;
import com.facebook.drawee.drawable.ScaleTypeDrawable;
import com.facebook.drawee.drawable.ScalingUtils;

public class CategoryItemView extends GlobalSearchItemView<Category> implements View.OnClickListener {

    private TextView _title;
    private TextView _occurrence;

    public CategoryItemView(Context context) {
        super(context);
        buildUI();
    }

    public CategoryItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        buildUI();
    }

    public CategoryItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buildUI();
    }

    private void buildUI() {

        // The listener is registered before any data is bound, so a tap can arrive while _data is
        // still null; onClick checks for that.
        setOnClickListener(this);

        LayoutInflater.from(getContext()).inflate(R.layout.category_item_view, this, true);

        _cover = (CacheSimpleDraweeView) findViewById(R.id.picture);
        _cover.getHierarchy().setPlaceholderImage(
                new ScaleTypeDrawable(StoreKitApplication.getInstance().getItemPlaceHolderView(), ScalingUtils.ScaleType.CENTER_CROP));
        _title = (TextView) findViewById(R.id.category_name);
        _occurrence = (TextView) findViewById(R.id.category_occurence);
        // Integer ratio of search-grid columns to category-grid columns; for example, spans of 6
        // and 2 give 3. A category span of zero throws here, and a ratio of zero makes loadPicture
        // divide by zero.
        _nbSpan = getResources().getInteger(R.integer.search_grid_span) / getResources().getInteger(R.integer.category_grid_span);
    }

    private void loadPicture() {
        // The width in pixels comes from 100 / _nbSpan percent of the screen, so a ratio of 3
        // gives 33 percent; the height is passed as 0.
        final Point coverSize = new Point(Pixels.convertDipsToPixels(
                StoreKitViewUtil.getPercentScreen(getContext(), 10, 100 / _nbSpan , Pixels.convertDipsToPixels(MARGIN))), 0);
        CoverManager.getInstance(getContext()).getImageURLFromCache(coverSize, _data.getHeaderImagesIds(), null);
        final String coverURL = CoverManager.getInstance(getContext()).getImageURL(coverSize, _data.getHeaderImagesIds(), null, ConnectionHelper.KyashuOperation.FILL);
        _cover.setImageURI(Uri.parse(coverURL));
    }

    @Override
    protected void updateCoverHeight() {
        // Unlike the base class, the cover fills the parent's width here, at the shared fixed
        // cover height.
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, MultiSectionView.COVER_HEIGHT);
        _cover.setLayoutParams(params);
    }

    /**
     * An empty or null name clears the title view's text.
     */
    @Override
    public void updateView(Category item) {
        _data = item;
        _multiSectionView.getQuery();

        String categoryLabel = _data.getName();

        if (!TextUtils.isEmpty(categoryLabel))
            _title.setText(categoryLabel);
        else
            _title.setText("");

        updateCoverHeight();
        loadPicture();
    }

    @Override
    public void onClick(View v) {
        if (_data != null) {
            Intent intent = StoreKitApplication.getInstance().getIntentFactory().getDetailActivityIntent(getContext());
            // The whole Category object travels as the extra, whereas issue rows send only an id
            // and a class.
            intent.putExtra("EXTRA_ITEM", _data);
            getContext().startActivity(intent);
        }
    }
}
