/*
 * Turns a store element banner into a base banner view and makes a tap open the detail screen for
 * the linked category. The base view inflates the layout and loads images after measuring; the
 * click listener reads the link id back from the shared banner data.
 */
package com.ralvavan.storekit.view.bannerview.category;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.entity.StoreElementBanner;
import com.ralvavan.storekit.view.bannerview.generic.BaseBannerView;
import com.ralvavan.storekit.view.bannerview.generic.ScaleType;

public class StoreElementCategoryBannerView extends BaseBannerView {

    public StoreElementCategoryBannerView(Context context, final StoreElementBanner storeElementBanner) {
        // The reference id becomes the link id that the click handler reads. See-all is always
        // false, and images always use FILL scaling.
        super(context, new BannerViewData(storeElementBanner.getId(),
                storeElementBanner.getReferenceId(),
                storeElementBanner.getHeight(),
                false,
                storeElementBanner.hasParallax(),
                storeElementBanner.getParallaxElementIdsList(),
                storeElementBanner.getImageIdsList(),
                storeElementBanner.getParallaxElementHtml(),
                ScaleType.FILL));

        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null or empty link id makes the tap do nothing.
                if (_bannerViewData != null && _bannerViewData.getLinkId() != null && !_bannerViewData.getLinkId().isEmpty()) {
                    Intent detailIntent = StoreKitApplication.getInstance().getIntentFactory().getDetailActivityIntent(getContext());
                    detailIntent.putExtra("EXTRA_ITEM_ID", _bannerViewData.getLinkId());
                    detailIntent.putExtra("EXTRA_ITEM_CLASS", Category.class);
                    getContext().startActivity(detailIntent);
                }
            }
        });
    }
}
