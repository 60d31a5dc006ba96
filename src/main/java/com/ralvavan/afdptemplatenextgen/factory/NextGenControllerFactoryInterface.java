/*
 * Adds the NextGen screen getters to the module-level factory contract. In
 * NextGenControllerFactory, these screen getters return new objects, while the account and redeem
 * getters return shared ones.
 */
package com.ralvavan.afdptemplatenextgen.factory;

import android.content.Context;

import com.ralvavan.afdptemplatemodule.account.AccountController;
import com.ralvavan.afdptemplatemodule.account.RedeemController;
import com.ralvavan.afdptemplatemodule.factory.ModuleControllerFactoryInterface;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.LastReadControllerInterface;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.LibraryIssuesControllerInterface;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.NextGenIssueDetailViewControllerInterface;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.PushSettingsTitleControllerInterface;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.RefreshIssueFragmentControllerInterface;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.TitlesControllerInterface;

/**
 * Controllers of the NextGen screens, reached through NextGenApplication.
 */
public interface NextGenControllerFactoryInterface extends ModuleControllerFactoryInterface {

    LastReadControllerInterface getLastReadController();

    /**
     * Only this getter and the push settings item getter take a Context, which in the
     * implementation goes straight to the new controller.
     */
    LibraryIssuesControllerInterface getLibraryIssuesController(Context context);

    TitlesControllerInterface getTitlesController();

    /**
     * Shares its return type with getTitlesController, so callers tell the library title list and
     * the push settings title list apart only by the getter they call.
     */
    TitlesControllerInterface getPushSettingsTitlesController();

    PushSettingsTitleControllerInterface getPushSettingsTitleItemController(Context context);

    NextGenIssueDetailViewControllerInterface getIssueDetailViewController();

    RefreshIssueFragmentControllerInterface getRefreshIssueFragmentController();

    /**
     * Typed as the concrete module class, not an interface, so callers get AccountController
     * methods directly.
     */
    AccountController getAccountController();

    RedeemController getRedeemController();
}
