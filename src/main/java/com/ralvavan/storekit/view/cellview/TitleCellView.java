/*
 * Renders a title as a clickable card cell: a cover image plus the title's name, with each text
 * line's alignment and visibility taken from preferences. buildUI runs after inflation to find the
 * card view, wire clicks and set the placeholder; updateView fills the name and updateImage loads
 * a cover for the given size by title id. onClick opens the title's detail either as a fragment
 * inside a detail activity or as a new detail activity with Title.class as the item type.
 */
package com.ralvavan.storekit.view.cellview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.utils.CoverManager;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.activity.detailview.BaseStoreKitDetailActivity;
import com.ralvavan.storekit.controller.StoreKitSharedPreferences;
import com.ralvavan.storekit.data.cellviewDTO.TitleCellViewDTO;
import com.ralvavan.storekit.view.R;
import com.facebook.drawee.drawable.ScaleTypeDrawable;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;

public class TitleCellView<V extends TitleCellViewDTO> extends BaseCellView<V> implements View.OnClickListener
{
    /**
     * Card container of the cell layout, looked up in buildUI; null before that runs.
     */
    protected CardView _cardView;

    public TitleCellView(Context context) {
        super(context);
    }

    public TitleCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TitleCellView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TitleCellView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void buildUI() {
        super.buildUI();

        // The whole cell is the click target, routed to onClick.
        setOnClickListener(this);

        _cardView = (CardView) findViewById(R.id.item_cell_view_cardview);

        // replace the placeholder image with the item placeholder
        ((GenericDraweeHierarchy) _coverAsyncImageView.getHierarchy()).setPlaceholderImage(new ScaleTypeDrawable(StoreKitApplication.getInstance().getItemPlaceHolderView(), ScalingUtils.ScaleType.FIT_CENTER));
    }

    @Override
    protected void inflateLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.cell_view_title_layout, this, true);
    }

    @Override
    public void updateView(V data) {
        super.updateView(data);

        //set texts
        _titleTextView.setText(_dto.getName());
    }

    @Override
    protected void updateImage(int width, int height) {
        if (checkImageDimension(width, height)) {
            Point point = new Point(width, height);

            // Cached URL for this id and size, passed alongside the freshly requested cover URL
            // below.
            String url = CoverManager.getInstance(getContext()).getImageURLFromCache(point, _dto.getId(), null);

            // CoverManager.getCoverURL takes a Title, so a bare Title carrying only the DTO id is
            // built for the lookup.
            Title t = new Title();
            t.setId(_dto.getId());
            String coverURL = CoverManager.getInstance(getContext()).getCoverURL(t, point, _dto.getId());

            _coverAsyncImageView.setImageUrl(url, coverURL);
        }
    }

    @Override
    protected void initTextViewProperties() {
        // set alignments
        setTextViewAlignment(_titleTextView, StoreKitSharedPreferences.getIntPref(getContext(), "AFKKTitleCellViewTitleAlignement", 1));
        // Each line can be hidden by preference; the default false keeps it shown.
        setTextViewHidden(_titleTextView,StoreKitSharedPreferences.getBooleanPref(getContext(), "AFKKTitleCellViewTitleHidden", false));

        //set alignments
        setTextViewAlignment(_subtitleTextView, StoreKitSharedPreferences.getIntPref(getContext(), "AFKKTitleCellViewSubtitleAlignement", 1));
        // The subtitle uses its own preference keys, so it can be hidden or aligned apart from the
        // title.
        setTextViewHidden(_subtitleTextView,StoreKitSharedPreferences.getBooleanPref(getContext(), "AFKKTitleCellViewSubtitleHidden", false));
    }

    @Override
    public void onClick(View v) {
        if (_dto == null) {
            return;
        }

        // Inside a detail activity the detail replaces the content view as a fragment tagged with
        // its item id; elsewhere a detail activity is started with a fade.
        if (getContext() instanceof BaseStoreKitDetailActivity) {
            Fragment fragment = StoreKitApplication.getInstance().getFragmentFactory().createDetailTitleFragment(_dto.getId());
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
            // A named entry, so the replace can be undone by Back or by popping the back stack to
            // STORE_KIT_BACKSTACK_ANCHOR.
            ft.addToBackStack("STORE_KIT_BACKSTACK_ANCHOR");
            ft.replace(R.id.storekit_activity_content_view, fragment, fragmentId).commit();
        }
        else {
            // The item id and Title class in the extras tell the detail activity what to load.
            Intent detailIntent = StoreKitApplication.getInstance().getIntentFactory().getDetailActivityIntent(getContext());
            detailIntent.putExtra("EXTRA_ITEM_ID", _dto.getId());
            detailIntent.putExtra("EXTRA_ITEM_CLASS", Title.class);

            getContext().startActivity(detailIntent);
            ((AppCompatActivity)getContext()).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }

    }
}
