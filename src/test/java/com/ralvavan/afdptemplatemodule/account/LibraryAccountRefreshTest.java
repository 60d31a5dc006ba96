package com.ralvavan.afdptemplatemodule.account;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.ralvavan.KioskTestProgram;
import com.ralvavan.afdptemplatenextgen.NextGenApplication;
import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.afdptemplatenextgen.activities.NextGenKioskMainActivity;
import com.ralvavan.afdptemplatenextgen.library.LibraryProgram;
import com.ralvavan.afdptemplatenextgen.store.NextGenStoreModelFragment;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.listener.KioskKitVoucherListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

/**
 * An account linked in the account dialog, and a voucher used, refresh the store pages shown
 * (their RefreshIssueFragmentController re-binds the page).
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryAccountRefreshTest {

    @Test
    public void linkedAccountAndUsedVoucherRefreshTheStorePage() throws Exception {
        final NextGenKioskMainActivity main = LibraryProgram.start();
        final List<NextGenStoreModelFragment> pages = new ArrayList<>();
        // Pages are gathered afresh each round, as fragments are added while the looper runs; the
        // first must have a view so its lists can be found.
        KioskTestProgram.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                pages.clear();
                collect(main.getSupportFragmentManager(), pages);
                return !pages.isEmpty() && pages.get(0).getView() != null;
            }
        });
        // A one-element array lets the anonymous observers raise the count.
        final int[] refreshes = {0};
        for (NextGenStoreModelFragment page : pages) {
            for (RecyclerView list : LibraryProgram.views(page.getView(), RecyclerView.class)) {
                // Only onChanged, the notice for notifyDataSetChanged, is counted; range notices
                // reach other callbacks and do not add to it.
                list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                    @Override
                    public void onChanged() {
                        refreshes[0]++;
                    }
                });
            }
        }

        AccountDialogFragment dialog = new AccountDialogFragment();
        dialog.show(main.getSupportFragmentManager(), "account");
        // show() only commits the transaction, so it is run here so that dialog.getView() is not
        // null.
        main.getSupportFragmentManager().executePendingTransactions();
        ((EditText) dialog.getView().findViewById(R.id.account_email)).setText("reader@example.com");
        ((EditText) dialog.getView().findViewById(R.id.account_password)).setText("secret");
        dialog.getView().findViewById(R.id.account_link_button).performClick();
        KioskTestProgram.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return refreshes[0] > 0;
            }
        });
        assertEquals("reader@example.com", NextGenApplication.getInstance().getKioskControllerFactory().getAccountController().getLinkedEmail());

        // The link's count is kept so the voucher's own refresh must add at least one more.
        final int afterLink = refreshes[0];
        // No listener is given, so this refresh is seen only through the adapter count.
        NextGenApplication.getInstance().getKioskControllerFactory().getRedeemController().useVoucher("SPRING2016", null);
        KioskTestProgram.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return refreshes[0] > afterLink;
            }
        });

        // A code the server does not know refreshes nothing.
        final int afterVoucher = refreshes[0];
        // An absent refresh cannot be waited for, so the test waits for the failure callback and
        // then compares counts.
        final boolean[] refused = {false};
        NextGenApplication.getInstance().getKioskControllerFactory().getRedeemController().useVoucher("UNKNOWN", new KioskKitVoucherListener() {
            @Override
            public void onUseVoucherCompleted(String offerCode) {
            }

            @Override
            public void onUseVoucherFailed(String offerCode, ConnectionError error) {
                refused[0] = true;
            }
        });
        KioskTestProgram.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return refused[0];
            }
        });
        // The count is checked once the failure has been reported; it must equal the count taken
        // before the unknown code was used.
        assertEquals(afterVoucher, refreshes[0]);
    }

    /**
     * Walks a fragment manager and, through child managers, the fragments nested inside, adding
     * each resumed store page; fragments that are not added are skipped together with their
     * children.
     */
    private static void collect(FragmentManager manager, List<NextGenStoreModelFragment> pages) {
        for (Fragment fragment : manager.getFragments()) {
            if (fragment instanceof NextGenStoreModelFragment && fragment.isResumed()) {
                pages.add((NextGenStoreModelFragment) fragment);
            }
            if (fragment.isAdded()) {
                collect(fragment.getChildFragmentManager(), pages);
            }
        }
    }
}
