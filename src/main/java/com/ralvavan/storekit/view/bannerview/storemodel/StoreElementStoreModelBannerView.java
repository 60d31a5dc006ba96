/*
 * Builds a banner that, when tapped, opens the store model screen for the banner's link. The
 * constructor turns a StoreElementBanner into the base class's banner data with fill scaling. The
 * click listener later reads the link id back out of that data to fill the intent extra.
 */
package com.ralvavan.storekit.view.bannerview.storemodel;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.entity.StoreElementBanner;
import com.ralvavan.storekit.view.bannerview.generic.BaseBannerView;
import com.ralvavan.storekit.view.bannerview.generic.ScaleType;

public class StoreElementStoreModelBannerView extends BaseBannerView{

    public StoreElementStoreModelBannerView(Context context, StoreElementBanner storeElementBanner) {
        // The reference id is passed in both of the first two positions, and the fourth flag is
        // always false.
        super(context, new BannerViewData(storeElementBanner.getReferenceId(),
                                    storeElementBanner.getReferenceId(),
                                    storeElementBanner.getHeight(),
                                    false,
                                    storeElementBanner.hasParallax(),
                                    storeElementBanner.getParallaxElementIdsList(),
                                    storeElementBanner.getImageIdsList(),
                                    storeElementBanner.getParallaxElementHtml(),
                                    ScaleType.FILL));

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap does nothing when the base data is missing or its link id is null or
                // empty, so no screen is started without a key to send.
                if (_bannerViewData != null && _bannerViewData.getLinkId() != null
                        && !_bannerViewData.getLinkId().isEmpty()){
                    Intent storeModelIntent = StoreKitApplication.getInstance().getIntentFactory().getStoreModelActivityIntent(getContext());
                    storeModelIntent.putExtra("EXTRA_STOREMODEL_KEY", _bannerViewData.getLinkId());
                    getContext().startActivity(storeModelIntent);
                }
            }
        });
    }
}
