/*
 * Builds the settings screen by inflating one row for each name in the argument list into
 * settings_container. Unknown names are skipped, and a repeated name gives a repeated row. The
 * account row opens AccountDialogFragment and shows the linked e-mail. Its label is refreshed on
 * each resume and on every link or unlink callback while the fragment is resumed. The voucher row
 * sends the trimmed code to RedeemController with this fragment as the result listener. The push
 * row comes from getPushByTitleSettingsView, which returns null here, so the row appears only when
 * a subclass supplies one.
 */
package com.ralvavan.afdptemplatemodule.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvavan.afdptemplatemodule.account.AccountController;
import com.ralvavan.afdptemplatemodule.account.AccountDialogFragment;
import com.ralvavan.afdptemplatemodule.account.RedeemController;
import com.ralvavan.afdptemplatemodule.settings.view.PushSettingsView;
import com.ralvavan.afdptemplatenextgen.NextGenApplication;
import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.listener.KioskKitVoucherListener;
import com.ralvavan.dp.kioskwidgets.account.AccountActionListener;
import com.ralvavan.dp.kioskwidgets.account.AccountControllerListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Settings screen of the template: the rows named in the argument "settingsArgumentName" (all of
 * them without it), in that order: the user account, a voucher code to use, the push settings
 * by title of the template.
 */
public class SettingsFragment extends Fragment implements AccountControllerListener, KioskKitVoucherListener {

    /**
     * Key of an ArrayList<String> argument whose values are the three row names below.
     */
    public static final String SETTINGS_ARGUMENT_NAME = "settingsArgumentName";

    public static final String SETTINGS_ACCOUNT = "account";
    public static final String SETTINGS_VOUCHER = "voucher";
    public static final String SETTINGS_PUSH_BY_TITLE = "pushByTitle";

    private static final String ACCOUNT_DIALOG_TAG = "account";

    /**
     * This is set only when the account row is built. Otherwise it stays null and
     * updateAccountState does nothing.
     */
    private TextView _accountState;
    /**
     * This is set only when the voucher row is built, and the voucher success callback writes to
     * it.
     */
    private EditText _voucherCode;

    /**
     * @return the push settings row of the template, or null when it has none
     */
    protected PushSettingsView getPushByTitleSettingsView() {
        // Subclasses override this to return their own row. A null result makes onCreateView skip
        // the push row.
        return null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_fragment, container, false);
        LinearLayout settingsContainer = (LinearLayout) view.findViewById(R.id.settings_container);

        List<String> settings = null;
        if (getArguments() != null) {
            settings = getArguments().getStringArrayList(SETTINGS_ARGUMENT_NAME);
        }
        // With no arguments, or no list under the key, all three rows are shown in the default
        // order: account, voucher, push.
        if (settings == null) {
            settings = new ArrayList<>(Arrays.asList(SETTINGS_ACCOUNT, SETTINGS_VOUCHER, SETTINGS_PUSH_BY_TITLE));
        }

        // The list order is the row order. For example, ["voucher", "account"] gives the voucher
        // row above the account row and no push row.
        for (String setting : settings) {
            if (SETTINGS_ACCOUNT.equals(setting)) {
                settingsContainer.addView(buildAccountView(inflater, settingsContainer));
            } else if (SETTINGS_VOUCHER.equals(setting)) {
                settingsContainer.addView(buildVoucherView(inflater, settingsContainer));
            } else if (SETTINGS_PUSH_BY_TITLE.equals(setting)) {
                PushSettingsView pushSettingsView = getPushByTitleSettingsView();
                if (pushSettingsView != null) {
                    settingsContainer.addView(pushSettingsView);
                }
            }
        }
        return view;
    }

    private View buildAccountView(LayoutInflater inflater, ViewGroup parent) {
        View accountView = inflater.inflate(R.layout.settings_account_view, parent, false);
        _accountState = (TextView) accountView.findViewById(R.id.settings_account_state);
        accountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown on the same fragment manager as this fragment, and a new one
                // is created on each click.
                new AccountDialogFragment().show(getFragmentManager(), ACCOUNT_DIALOG_TAG);
            }
        });
        return accountView;
    }

    private View buildVoucherView(LayoutInflater inflater, ViewGroup parent) {
        View voucherView = inflater.inflate(R.layout.settings_voucher_view, parent, false);
        _voucherCode = (EditText) voucherView.findViewById(R.id.settings_voucher_code);
        Button useButton = (Button) voucherView.findViewById(R.id.settings_voucher_button);
        useButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = _voucherCode.getText().toString().trim();
                // An empty or all-space code sends nothing and gives no feedback.
                if (!TextUtils.isEmpty(code)) {
                    // Results come back to this fragment's onUseVoucherCompleted and
                    // onUseVoucherFailed, possibly after it is detached.
                    getRedeemController().useVoucher(code, SettingsFragment.this);
                }
            }
        });
        return voucherView;
    }

    @Override
    public void onResume() {
        super.onResume();
        getAccountController().addAccountControllerListener(this);
        // The label is refreshed on each resume because link changes made while paused are not
        // received.
        updateAccountState();
    }

    @Override
    public void onPause() {
        super.onPause();
        getAccountController().removeAccountControllerListener(this);
    }

    private AccountController getAccountController() {
        return NextGenApplication.getInstance().getKioskControllerFactory().getAccountController();
    }

    private RedeemController getRedeemController() {
        return NextGenApplication.getInstance().getKioskControllerFactory().getRedeemController();
    }

    private void updateAccountState() {
        if (_accountState == null) {
            return;
        }
        String linkedEmail = getAccountController().getLinkedEmail();
        if (linkedEmail == null) {
            _accountState.setText(R.string.settings_account_not_linked);
        } else {
            _accountState.setText(getString(R.string.settings_account_linked, linkedEmail));
        }
    }

    @Override
    public void onAccountLinked(String email, ConnectionError connectionError) {
        // The label is reread from the account controller whatever the error, not taken from the
        // e-mail in the callback.
        updateAccountState();
    }

    @Override
    public void onAccountUnlinked(ConnectionError connectionError) {
        updateAccountState();
    }

    @Override
    public void addAccountActionListener(AccountActionListener accountActionListener) {
    }

    @Override
    public void onUseVoucherCompleted(String offerCode) {
        // getContext is null once the fragment is detached; the field reset and the toast are then
        // skipped.
        if (getContext() != null) {
            _voucherCode.setText("");
            Toast.makeText(getContext(), getString(R.string.settings_voucher_completed, offerCode), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onUseVoucherFailed(String offerCode, ConnectionError connectionError) {
        if (getContext() != null) {
            // The failure toast does not show the error's message.
            Toast.makeText(getContext(), R.string.settings_voucher_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
