/*
 * Shows one store model's list and turns its video and web banners on or off depending on which
 * pager page is visible. The host pager calls onStoreModelPagerChanged with the visible store
 * model key, and this page compares that key with its own. In onCreate it gets a refresh
 * controller from the application's kiosk controller factory and registers itself as that
 * controller's listener. onResume and onPause start and stop the controller, and account changes
 * or a completed voucher redraw the list. onCreate must run before the other callbacks, because
 * the controller field is only set there.
 */
package com.ralvavan.afdptemplatenextgen.store;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.ralvavan.afdptemplatenextgen.NextGenApplication;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.RefreshIssueFragmentControllerInterface;
import com.ralvavan.dp.connection.UserData;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.storekit.fragment.StoreModelFragment;
import com.ralvavan.storekit.view.StoreElementView;
import com.ralvavan.storekit.view.bannerview.video.StoreElementVideoBannerView;
import com.ralvavan.storekit.view.bannerview.video.StoreElementVideoWebBannerView;

public class NextGenStoreModelFragment extends StoreModelFragment implements StoreFragment.OnStoreModelPagerChangeListener, RefreshIssueFragmentControllerInterface.RefreshIssueFragmentListener {

    private RefreshIssueFragmentControllerInterface _refreshController;

    public static NextGenStoreModelFragment newInstance(String storeModelKey) {
        return newInstance(storeModelKey, true);
    }

    /**
     * Both values are written straight into inherited fields rather than passed as arguments;
     * StoreFragment's pager passes false for the title flag.
     */
    public static NextGenStoreModelFragment newInstance(String storeModelKey, boolean enableChangeTitleAutomaticaly) {
        NextGenStoreModelFragment storeModelFragment = new NextGenStoreModelFragment();
        storeModelFragment._storeModelKey = storeModelKey;
        storeModelFragment._autoChangeActionBarTitleEnable = enableChangeTitleAutomaticaly;
        return storeModelFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        NextGenApplication nextGenApplication = NextGenApplication.getInstance();
        _refreshController = nextGenApplication.getKioskControllerFactory().getRefreshIssueFragmentController();
        _refreshController.setRefreshIssueFragmentListener(this);
    }

    @Override
    public void onStoreModelPagerChanged(String visibleStoreModelId) {

        // The layout manager is null until the list has been laid out, and then the call does
        // nothing.
        if (_layoutManager != null) {

            int firtItemVisiblePosition = _layoutManager.findFirstVisibleItemPosition();
            int lastItemVisiblePosition = _layoutManager.findLastVisibleItemPosition();

            // Only the page whose own key is visible keeps its banners on; for example, when key
            // "a" is shown, the page for "b" hides its videos.
            boolean isVisible = visibleStoreModelId.equals(_storeModelKey);

            // Either position is -1 when no rows are on screen, so the loop is skipped.
            if (firtItemVisiblePosition > -1 && lastItemVisiblePosition > -1) {

                View childView;

                for (int i = firtItemVisiblePosition; i <= lastItemVisiblePosition; i++) {

                    // Each visible row is cast to StoreElementView, so every row view in this list
                    // is expected to be one.
                    childView = ((StoreElementView) _layoutManager.findViewByPosition(i)).getChildView();

                    if (childView != null) {
                        if (childView instanceof StoreElementVideoBannerView) {
                            ((StoreElementVideoBannerView) childView).setVideoViewVisible(isVisible);
                        } else if (childView instanceof StoreElementVideoWebBannerView) {
                            ((StoreElementVideoWebBannerView) childView).setWebViewVisible(isVisible);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        _refreshController.onResumeController();
    }

    @Override
    public void onPause() {
        super.onPause();
        // onDestroyController pairs with onResumeController, so the controller only runs while
        // this page is resumed.
        _refreshController.onDestroyController();
    }

    @Override
    public void onAccountStateChanged(UserData userData) {
        refreshStoreModel();
    }

    /**
     * Only re-binds the existing rows through the adapter; no new data is requested here.
     */
    private void refreshStoreModel() {
        // Reload the current page
        _storeElementAdapter.notifyDataSetChanged();
    }

    @Override
    public void onUseVoucherCompleted(String voucherCode) {
        refreshStoreModel();
    }

    /**
     * A failed voucher leaves the list as it is.
     */
    @Override
    public void onUseVoucherFailed(String voucherCode, ConnectionError error) {
    }

}
