/*
 * Grid cell for one category. The base constructor runs buildUI, which inflates the category
 * layout, adds a fit-center placeholder and reads the title's alignment and visibility from shared
 * preferences. Once dimensions are known, the cover is loaded from the category's image id list at
 * that size. A tap opens the category: inside a BaseStoreKitDetailActivity it swaps the content
 * fragment and adds it to the back stack, anywhere else it starts the detail activity.
 */
package com.ralvavan.storekit.view.cellview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskwidgets.utils.CoverManager;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.activity.detailview.BaseStoreKitDetailActivity;
import com.ralvavan.storekit.controller.StoreKitSharedPreferences;
import com.ralvavan.storekit.data.cellviewDTO.CategoryCellViewDTO;
import com.ralvavan.storekit.view.R;
import com.facebook.drawee.drawable.ScaleTypeDrawable;
import com.facebook.drawee.drawable.ScalingUtils;

/**
 * CellView for Category element
 */
public class CategoryCellView extends BaseCellView<CategoryCellViewDTO> implements View.OnClickListener{

    public CategoryCellView(Context context) {
        super(context);
    }

    public CategoryCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CategoryCellView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CategoryCellView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void buildUI() {
        // The base buildUI inflates the layout and finds the views, so _coverAsyncImageView exists
        // only after this call.
        super.buildUI();
        setOnClickListener(this);
        _coverAsyncImageView.getHierarchy().setPlaceholderImage(
                new ScaleTypeDrawable(StoreKitApplication.getInstance().getItemPlaceHolderView(), ScalingUtils.ScaleType.FIT_CENTER));
    }

    @Override
    protected void inflateLayout() {
        // Attaching to this view makes the inflated views its children, so the base findViewById
        // calls can find them.
        LayoutInflater.from(getContext()).inflate(R.layout.cell_view_category_layout, this, true);
    }

    @Override
    public void updateView(final CategoryCellViewDTO data) {
        // The base method stores the data in _dto and may already call updateImage; the title is
        // set afterwards from the stored copy.
        super.updateView(data);
        _titleTextView.setText(_dto.getName());
    }

    @Override
    protected void updateImage(int width, int height) {
        // At least one side must be positive and not Integer.MAX_VALUE: (0, 0) loads nothing,
        // while (300, Integer.MAX_VALUE) loads.
        if(checkImageDimension(width, height)){
            Point coverSize = new Point(width, height);
            final String cacheURL = CoverManager.getInstance(getContext()).getImageURLFromCache(coverSize, ((CategoryCellViewDTO)_dto).getImageIdList(), null);
            // The cached URL and the FILL URL use the same size and id list and are handed to the
            // drawee view together.
            final String coverURL = CoverManager.getInstance(getContext()).getImageURL(coverSize, ((CategoryCellViewDTO)_dto).getImageIdList(), null, ConnectionHelper.KyashuOperation.FILL);

            _coverAsyncImageView.setImageUrl(cacheURL, coverURL);
        }
    }

    @Override
    protected void initTextViewProperties() {
        // This runs from the base buildUI before any data arrives; when the preferences are unset,
        // the title is centered horizontally and visible.
        setTextViewAlignment(_titleTextView, StoreKitSharedPreferences.getIntPref(getContext(), "AFKKCategoryCellViewTitleAlignement", Gravity.CENTER_HORIZONTAL));
        setTextViewHidden(_titleTextView, StoreKitSharedPreferences.getBooleanPref(getContext(), "AFKKCategoryCellViewTitleHidden", false));
    }

    @Override
    public void onClick(View v) {
        // Taps before the first updateView are ignored.
        if (_dto != null) {
            if (getContext() instanceof BaseStoreKitDetailActivity) {
                Fragment fragment = StoreKitApplication.getInstance().getFragmentFactory().createDetailCategoryFragment(_dto.getId());
                // A null fragment from the factory means the tap does nothing.
                if (fragment != null) {
                    if (getContext() instanceof BaseStoreKitDetailActivity) {
                        BaseStoreKitDetailActivity baseStoreKitDetailActivity = (BaseStoreKitDetailActivity) getContext();
                        // The palette listeners are reset so only the hosting activity listens
                        // while the new category fragment loads.
                        baseStoreKitDetailActivity.getStoreKitPalette().removeAllPaletteListeners();
                        baseStoreKitDetailActivity.getStoreKitPalette().addPaletteListener(baseStoreKitDetailActivity);
                    }

                    // The fragment's item id becomes its transaction tag, so the factory must have
                    // set arguments on it.
                    String TAG = fragment.getArguments().getString("ARG_FRAGMENT_ITEM_ID");
                    FragmentTransaction ft = ((AppCompatActivity) getContext()).getSupportFragmentManager().beginTransaction();
                    // The named back-stack entry lets Back return to the previous fragment.
                    ft.addToBackStack("STORE_KIT_BACKSTACK_ANCHOR");
                    ft.replace(R.id.storekit_activity_content_view,fragment, TAG).commit();
                }
            } else {
                // Outside a detail activity, the detail screen is launched with the category id
                // and class and a fade transition; the cast below needs the context to be an
                // AppCompatActivity.
                Intent detailIntent = StoreKitApplication.getInstance().getIntentFactory().getDetailActivityIntent(getContext());
                detailIntent.putExtra("EXTRA_ITEM_ID", _dto.getId());
                detailIntent.putExtra("EXTRA_ITEM_CLASS", Category.class);

                getContext().startActivity(detailIntent);

                ((AppCompatActivity) getContext()).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        }
    }
}
