/*
 * Builds the NextGen controllers from the Context given at construction, or from a Context passed
 * to a getter. Each call to a screen getter returns an independent object. Repeated calls to the
 * account, redeem, analytics or preference getters return the same instance each time, so a
 * listener registered on one of those is seen by every caller of this factory. The analytics and
 * preference getters carry @Override but are not declared in NextGenControllerFactoryInterface, so
 * they come from the module factory contract it extends.
 */
package com.ralvavan.afdptemplatenextgen.factory;

import android.content.Context;

import com.ralvavan.afdptemplatemodule.ModuleSharedPrefManager;
import com.ralvavan.afdptemplatemodule.account.AccountController;
import com.ralvavan.afdptemplatemodule.account.RedeemController;
import com.ralvavan.afdptemplatemodule.analytics.AnalyticsController;
import com.ralvavan.afdptemplatenextgen.controller.LastReadController;
import com.ralvavan.afdptemplatenextgen.controller.LibraryIssuesController;
import com.ralvavan.afdptemplatenextgen.controller.LibraryTitlesController;
import com.ralvavan.afdptemplatenextgen.controller.NextGenIssueDetailViewController;
import com.ralvavan.afdptemplatenextgen.controller.PushSettingsTitleController;
import com.ralvavan.afdptemplatenextgen.controller.PushSettingsTitleItemController;
import com.ralvavan.afdptemplatenextgen.controller.RefreshIssueFragmentController;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.LastReadControllerInterface;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.LibraryIssuesControllerInterface;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.NextGenIssueDetailViewControllerInterface;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.PushSettingsTitleControllerInterface;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.RefreshIssueFragmentControllerInterface;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.TitlesControllerInterface;

/**
 * A new screen controller per call; the account, voucher, analytics and preference controllers
 * hold listeners or state and are kept one per factory.
 */
public class NextGenControllerFactory implements NextGenControllerFactoryInterface {

    /**
     * These fields are protected, so subclasses can read or replace them. No method of this class
     * reads _context after the constructor.
     */
    protected Context _context;
    protected AccountController _accountController;
    protected RedeemController _redeemController;
    protected AnalyticsController _analyticsController;
    protected ModuleSharedPrefManager _sharedPrefManager;

    /**
     * All four module controllers are built eagerly here, even if no screen ever asks for them.
     * Each one receives this Context, and the factory holds that Context for as long as the
     * factory itself lives.
     */
    public NextGenControllerFactory(Context context) {
        _context = context;
        _accountController = new AccountController(context);
        _redeemController = new RedeemController(context);
        _analyticsController = new AnalyticsController(context);
        _sharedPrefManager = new ModuleSharedPrefManager(context);
    }

    @Override
    public LastReadControllerInterface getLastReadController() {
        return new LastReadController();
    }

    @Override
    public LibraryIssuesControllerInterface getLibraryIssuesController(Context context) {
        return new LibraryIssuesController(context);
    }

    @Override
    public TitlesControllerInterface getTitlesController() {
        return new LibraryTitlesController();
    }

    @Override
    public TitlesControllerInterface getPushSettingsTitlesController() {
        return new PushSettingsTitleController();
    }

    @Override
    public PushSettingsTitleControllerInterface getPushSettingsTitleItemController(Context context) {
        return new PushSettingsTitleItemController(context);
    }

    @Override
    public NextGenIssueDetailViewControllerInterface getIssueDetailViewController() {
        return new NextGenIssueDetailViewController();
    }

    @Override
    public RefreshIssueFragmentControllerInterface getRefreshIssueFragmentController() {
        return new RefreshIssueFragmentController();
    }

    /**
     * Returns the instance made in the constructor. A subclass that reassigns _accountController
     * changes what every later caller receives.
     */
    @Override
    public AccountController getAccountController() {
        return _accountController;
    }

    @Override
    public RedeemController getRedeemController() {
        return _redeemController;
    }

    @Override
    public AnalyticsController getAnalyticsController() {
        return _analyticsController;
    }

    @Override
    public ModuleSharedPrefManager getSharePreferenceController() {
        return _sharedPrefManager;
    }
}
