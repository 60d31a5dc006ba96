/*
 * Builds a banner that, when tapped, opens the detail screen for a Title. The constructor maps a
 * StoreElementBanner into the base class's banner data with fill scaling. The click listener reads
 * the link id back from that data to build the detail intent.
 */
package com.ralvavan.storekit.view.bannerview.title;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.entity.StoreElementBanner;
import com.ralvavan.storekit.view.bannerview.generic.BaseBannerView;
import com.ralvavan.storekit.view.bannerview.generic.ScaleType;

public class StoreElementTitleBannerView extends BaseBannerView{

    public StoreElementTitleBannerView(Context context, StoreElementBanner storeElementBanner) {
        // This is the same mapping as the store model banner: the reference id fills the first two
        // positions and the fourth flag is always false.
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
                // A tap on a banner with no data, or with a null or empty link id, starts nothing.
                if (_bannerViewData != null && _bannerViewData.getLinkId() != null
                        && !_bannerViewData.getLinkId().isEmpty()){
                    Intent detailIntent = StoreKitApplication.getInstance().getIntentFactory().getDetailActivityIntent(getContext());
                    detailIntent.putExtra("EXTRA_ITEM_ID", _bannerViewData.getLinkId());
                    // The class is sent alongside the id so the receiving screen gets both, and
                    // this banner always sends Title.
                    detailIntent.putExtra("EXTRA_ITEM_CLASS", Title.class);
                    getContext().startActivity(detailIntent);
                }
            }
        });

    }
}
