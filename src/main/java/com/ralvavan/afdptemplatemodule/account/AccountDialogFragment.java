/*
 * Dialog that shows either the link form (e-mail, password, link button) or the unlink button,
 * depending on whether the AccountController reports a linked e-mail. Button clicks go to the
 * shared AccountController from the application's controller factory. The dialog listens for
 * results only between onResume and onPause, so results arriving while it is paused are not seen.
 * A successful result dismisses the dialog; a failed link shows a message, and a failed unlink
 * redraws the state.
 */
package com.ralvavan.afdptemplatemodule.account;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvavan.afdptemplatenextgen.NextGenApplication;
import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskwidgets.account.AccountActionListener;
import com.ralvavan.dp.kioskwidgets.account.AccountControllerListener;

/**
 * Account dialog: links the user account (e-mail and password) or unlinks the linked one. The
 * dialog closes once the account controller reports the change.
 */
public class AccountDialogFragment extends DialogFragment implements AccountControllerListener {

    private TextView _state;
    private EditText _email;
    private EditText _password;
    private Button _linkButton;
    private Button _unlinkButton;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // getDialog is null when the fragment is embedded instead of shown as a dialog; the title
        // is set only in the dialog case.
        if (getDialog() != null) {
            getDialog().setTitle(R.string.settings_account_label);
        }
        View view = inflater.inflate(R.layout.account_dialog_fragment, container, false);
        _state = (TextView) view.findViewById(R.id.account_state);
        _email = (EditText) view.findViewById(R.id.account_email);
        _password = (EditText) view.findViewById(R.id.account_password);
        _linkButton = (Button) view.findViewById(R.id.account_link_button);
        _unlinkButton = (Button) view.findViewById(R.id.account_unlink_button);

        _linkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The e-mail is trimmed and the password is not, so spaces inside the password are
                // kept.
                String email = _email.getText().toString().trim();
                String password = _password.getText().toString();
                getAccountController().linkAccount(email, password);
            }
        });
        _unlinkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAccountController().unlinkAccount();
            }
        });
        // The state is drawn once here; afterwards updateState runs again only after a failed
        // unlink.
        updateState();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        getAccountController().addAccountControllerListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        getAccountController().removeAccountControllerListener(this);
    }

    private AccountController getAccountController() {
        // This is null until setKioskControllerFactory has run on NextGenApplication.
        return NextGenApplication.getInstance().getKioskControllerFactory().getAccountController();
    }

    private void updateState() {
        String linkedEmail = getAccountController().getLinkedEmail();
        // Any non-null e-mail counts as linked, including an empty string.
        boolean linked = linkedEmail != null;
        _state.setText(linked ? getString(R.string.settings_account_linked, linkedEmail)
                : getString(R.string.settings_account_not_linked));
        _email.setVisibility(linked ? View.GONE : View.VISIBLE);
        _password.setVisibility(linked ? View.GONE : View.VISIBLE);
        _linkButton.setVisibility(linked ? View.GONE : View.VISIBLE);
        _unlinkButton.setVisibility(linked ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onAccountLinked(String email, ConnectionError connectionError) {
        // A null error counts as success here.
        if (connectionError == null || connectionError.getType() == ConnectionError.ConnectionErrorType.NoError) {
            // dismissAllowingStateLoss keeps a result that arrives after the state was saved from
            // throwing.
            dismissAllowingStateLoss();
        } else if (_state != null) {
            _state.setText(R.string.account_link_failed);
        }
    }

    @Override
    public void onAccountUnlinked(ConnectionError connectionError) {
        if (connectionError == null || connectionError.getType() == ConnectionError.ConnectionErrorType.NoError) {
            dismissAllowingStateLoss();
        } else if (_state != null) {
            // The redraw reads getLinkedEmail after the sign-in unlink has already run, so it
            // shows whatever that service now reports.
            updateState();
        }
    }

    @Override
    public void addAccountActionListener(AccountActionListener accountActionListener) {
    }
}
