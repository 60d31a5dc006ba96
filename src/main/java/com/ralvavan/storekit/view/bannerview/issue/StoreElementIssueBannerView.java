/*
 * Shows an issue store element as a banner; a click opens the detail screen for that issue. The
 * constructor passes the element's reference id, height, parallax data and image ids to the base
 * banner. The click listener then reads the link id back from BannerViewData and starts the detail
 * activity with it.
 */
package com.ralvavan.storekit.view.bannerview.issue;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.entity.StoreElementBanner;
import com.ralvavan.storekit.view.bannerview.generic.BaseBannerView;
import com.ralvavan.storekit.view.bannerview.generic.ScaleType;

public class StoreElementIssueBannerView extends BaseBannerView {

    public StoreElementIssueBannerView(Context context, StoreElementBanner storeElementBanner) {
        super(context,new BannerViewData(storeElementBanner.getId(), storeElementBanner.getReferenceId(), storeElementBanner.getHeight(), false, storeElementBanner.hasParallax(), storeElementBanner.getParallaxElementIdsList(), storeElementBanner.getImageIdsList(), storeElementBanner.getParallaxElementHtml(), ScaleType.FILL));


        setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A click does nothing when the link id is null or empty.
                if (_bannerViewData != null && _bannerViewData.getLinkId() != null && !_bannerViewData.getLinkId().isEmpty()) {
                    // The detail intent comes from the application's intent factory, and the link
                    // id and the Issue class are sent to it as string-keyed extras.
                    final Intent gotoDetail = StoreKitApplication.getInstance().getIntentFactory().getDetailActivityIntent(getContext());
                    gotoDetail.putExtra("EXTRA_ITEM_ID", _bannerViewData.getLinkId());
                    gotoDetail.putExtra("EXTRA_ITEM_CLASS", Issue.class);
                    getContext().startActivity(gotoDetail);
                }
            }
        });
    }

}
