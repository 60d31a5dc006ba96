/*
 * Hosts the issue detail view for one issue id and acts as that view's deeplink controller. The id
 * comes from the fragment arguments, with a serialized Issue taking precedence over the plain id.
 * The pending-buy flag comes from the activity intent's INTENT_BUY_ISSUE_KEY extra. onResume and
 * onPause start and stop the refresh controller. Account changes and completed vouchers reload the
 * view for the same id.
 */
package com.ralvavan.afdptemplatenextgen.detail.issue;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.afdptemplatenextgen.NextGenApplication;
import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.NextGenDeeplinkControllerInterface;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.RefreshIssueFragmentControllerInterface;
import com.ralvavan.dp.connection.UserData;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.storekit.fragment.StoreKitIssueFragment;

import java.io.Serializable;

public class NextGenIssueDetailFragment extends StoreKitIssueFragment
        implements RefreshIssueFragmentControllerInterface.RefreshIssueFragmentListener,
        NextGenDeeplinkControllerInterface {

    /**
     * True while a buy deeplink from the launching intent is pending; views read it through
     * onBuyReceived.
     */
    private boolean _buyDeeplinkReceived;
    private NextGenIssueDetailView _issueDetailView;
    private RefreshIssueFragmentControllerInterface _refreshController;

    /**
     * Creates the fragment for an issue known only by its id.
     */
    public static NextGenIssueDetailFragment newInstance(String argItemId) {

        NextGenIssueDetailFragment storeKitIssueDetailFragment = new NextGenIssueDetailFragment();
        Bundle args = new Bundle();
        args.putString("ARG_FRAGMENT_ITEM_ID", argItemId);
        storeKitIssueDetailFragment.setArguments(args);
        return storeKitIssueDetailFragment;
    }


    /**
     * Creates the fragment for the given issue.
     */
    public static NextGenIssueDetailFragment newInstance(Issue argItem) {

        NextGenIssueDetailFragment storeKitIssueDetailFragment = new NextGenIssueDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("ARG_FRAGMENT_ITEM", argItem);
        // The id is stored as well, so the arguments carry ARG_FRAGMENT_ITEM_ID whichever factory
        // was used.
        args.putString("ARG_FRAGMENT_ITEM_ID", argItem.getId());
        storeKitIssueDetailFragment.setArguments(args);
        return storeKitIssueDetailFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.issue_detail_fragment, container, false);

        _issueDetailView = (NextGenIssueDetailView) rootView.findViewById(R.id.issue_detail_view);
        // Reset on every view creation; only the intent extra read below can set it again.
        _buyDeeplinkReceived = false;

        if (getArguments() != null) {
            Serializable item = getArguments().getSerializable("ARG_FRAGMENT_ITEM");
            String itemId = getArguments().getString("ARG_FRAGMENT_ITEM_ID");
            // The Issue's own id wins over the separate id string; after newInstance(String) there
            // is no Issue, so the string is used.
            _issueId = (item instanceof Issue) ? ((Issue) item).getId() : itemId;
        }

        if (this.getActivity() != null) {

            Bundle bundle = this.getActivity().getIntent().getExtras();

            if (bundle != null) {

                this._buyDeeplinkReceived = bundle.getBoolean("INTENT_BUY_ISSUE_KEY");
                // The view gets this controller whenever the intent has any extras, even without
                // the buy key, since getBoolean then returns false.
                _issueDetailView.setDeeplinkControllerInterface(this);
            }
        }

        _refreshController = NextGenApplication.getInstance()
                .getKioskControllerFactory().getRefreshIssueFragmentController();
        _refreshController.setRefreshIssueFragmentListener(this);

        // With no id from either argument, the view is left without data.
        if (!TextUtils.isEmpty(_issueId)) {
            _issueDetailView.updateView(_issueId);
        }

        return rootView;
    }

    @Override
    public void onResume() {

        super.onResume();
        _refreshController.onResumeController();
    }

    @Override
    public void onPause() {

        super.onPause();
        // Paired with onResumeController in onResume, so each resume and pause cycle starts and
        // stops the controller once.
        _refreshController.onDestroyController();
    }

    @Override
    public void onAccountStateChanged(UserData data) {

        updateData();
    }

    private void updateData() {
        _issueDetailView.updateView(_issueId);
    }

    @Override
    public void onUseVoucherCompleted(String s) {
        updateData();
    }

    @Override
    public void onUseVoucherFailed(String s, ConnectionError connectionError) {
        // Nothing to do
    }

    @Override
    public boolean onBuyReceived() {

        return _buyDeeplinkReceived;
    }

    @Override
    public void onBuyCanceled() {

        this._buyDeeplinkReceived = false;

        if (getActivity() != null) {
            // Writing false into the activity intent as well means a later onCreateView reads no
            // pending buy and does not repeat the purchase.
            getActivity().getIntent().putExtra("INTENT_BUY_ISSUE_KEY", false);
        }
    }
}
