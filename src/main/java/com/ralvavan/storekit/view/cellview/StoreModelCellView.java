/*
 * Renders a store model as a clickable cell with a round placeholder, its display name as the
 * title and a cover looked up by id through CoverManager. The layout is inflated into this view,
 * buildUI wires the click listener and placeholder, and initTextViewProperties fixes the title's
 * alignment, visibility and line count from preferences and the layout. onClick opens the model's
 * detail either as a fragment inside a detail activity or as a new detail activity, passing
 * StoreModel.class so the receiver knows the item type.
 */
package com.ralvavan.storekit.view.cellview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.ralvavan.dp.kioskwidgets.utils.CoverManager;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.activity.detailview.BaseStoreKitDetailActivity;
import com.ralvavan.storekit.controller.StoreKitSharedPreferences;
import com.ralvavan.storekit.data.cellviewDTO.StoreModelCellViewDTO;
import com.ralvavan.storekit.entity.StoreModel;
import com.ralvavan.storekit.view.R;
import com.facebook.drawee.drawable.ScaleTypeDrawable;
import com.facebook.drawee.drawable.ScalingUtils;

import java.util.Arrays;

public class StoreModelCellView extends BaseCellView<StoreModelCellViewDTO> implements View.OnClickListener
{

    public StoreModelCellView(Context context) {
        super(context);
    }

    public StoreModelCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StoreModelCellView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public StoreModelCellView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void buildUI() {
        super.buildUI();

        // The whole cell is the click target, routed to onClick.
        setOnClickListener(this);

        // replace the placeholder image with the round item placeholder
        _coverAsyncImageView.getHierarchy().setPlaceholderImage(new ScaleTypeDrawable(StoreKitApplication.getInstance().getRoundItemPlaceHolderView(),ScalingUtils.ScaleType.FIT_CENTER));
    }

    @Override
    protected void inflateLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.cell_view_storemodel_layout, this, true);
    }

    @Override
    public void updateView(StoreModelCellViewDTO data) {
        super.updateView(data);
        // _dto is the DTO just stored by super.updateView.
        _titleTextView.setText(_dto.getDisplayName());
    }

    @Override
    protected void updateImage(int width, int height) {
        if (checkImageDimension(width, height)) {
            Point point = new Point(width, height);
            // The first URL is the cached one for this id and size; the second is the one to
            // request, built from a one-element id list.
            String url = CoverManager.getInstance(getContext()).getImageURLFromCache(point, _dto.getId(), null);
            String cover = CoverManager.getInstance(getContext()).getImageURL(point, Arrays.asList(_dto.getId()), null);
            _coverAsyncImageView.setImageUrl(url, cover);
        }
    }

    @Override
    protected void initTextViewProperties() {
        // set alignments
        setTextViewAlignment(_titleTextView, StoreKitSharedPreferences.getIntPref(getContext(), "AFKKStoreModelCellViewTitleAlignement", 1));
        // The title can be hidden entirely by preference; the default false keeps it visible.
        setTextViewHidden(_titleTextView,StoreKitSharedPreferences.getBooleanPref(getContext(), "AFKKStoreModelCellViewTitleHidden", false));

        // A subtitle with zero layout height takes no room, so the title may wrap to two lines;
        // otherwise it stays on one.
        if (_subtitleTextView.getLayoutParams().height == 0) {
            _titleTextView.setSingleLine(false);
            _titleTextView.setLines(2);
        }else {
            _titleTextView.setSingleLine(true);
        }
    }

    @Override
    public void onClick(View v) {
        if (_dto == null)
        {
            return ;
        }

        // Inside a detail activity the detail is swapped in as a fragment; elsewhere a detail
        // activity is started with a fade.
        if (getContext() instanceof BaseStoreKitDetailActivity) {
            Fragment fragment = StoreKitApplication.getInstance().getFragmentFactory().createDetailStoreModelFragment(_dto.getId());
            // No fragment for this id means the click does nothing.
            if (fragment == null){
                return;
            }

            // leave the activity as the only palette listener
            if (getContext() instanceof BaseStoreKitDetailActivity) {
                BaseStoreKitDetailActivity activity = (BaseStoreKitDetailActivity)getContext();
                activity.getStoreKitPalette().removeAllPaletteListeners();
                activity.getStoreKitPalette().addPaletteListener(activity);
            }

            String fragmentId = fragment.getArguments().getString("ARG_FRAGMENT_ITEM_ID");
            FragmentTransaction ft = ((AppCompatActivity) getContext()).getSupportFragmentManager().beginTransaction();
            // The back-stack entry carries the name STORE_KIT_BACKSTACK_ANCHOR, so a pop by that
            // name can return to this point as well as Back.
            ft.addToBackStack("STORE_KIT_BACKSTACK_ANCHOR");
            ft.replace(R.id.storekit_activity_content_view, fragment, fragmentId).commit();
        }
        else {
            // The item id and StoreModel class in the extras tell the detail activity what to
            // load.
            Intent detailIntent = StoreKitApplication.getInstance().getIntentFactory().getDetailActivityIntent(getContext());
            detailIntent.putExtra("EXTRA_ITEM_ID", _dto.getId());
            detailIntent.putExtra("EXTRA_ITEM_CLASS", StoreModel.class);

            getContext().startActivity(detailIntent);
            ((AppCompatActivity)getContext()).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }

    }
}
