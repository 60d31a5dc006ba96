/*
 * Launcher activity. onCreate sets up the toolbar, drawer and navigation. If KioskKit is already
 * initialised it goes straight to onInitialized; otherwise a NextGenSplashScreenController starts
 * the kiosk and calls back storeKitControllerInitialized or storeKitControllerNotInitialized.
 * onInitialized hides the splash view and registers this activity with the issue manager, which
 * onDestroy undoes. On a fresh start it also shows the section, opens any deep link and opens any
 * issue id extra. _currentSection is shared by the drawer, the title, the search and the saved
 * state, and until initialisation the drawer items and search are inert.
 */
package com.ralvavan.afdptemplatenextgen.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.afdptemplatenextgen.controller.NextGenSplashScreenController;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.NextGenSplashScreenControllerInterface;
import com.ralvavan.afdptemplatenextgen.library.NextGenLibraryFragment;
import com.ralvavan.afdptemplatenextgen.settings.NextGenSettingsFragment;
import com.ralvavan.afdptemplatenextgen.store.StoreFragment;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kiosksearch.SearchableActivity;
import com.ralvavan.dp.kioskwidgets.manager.issue.IssueManagerImpl;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.listener.StoreKitControllerInitializedListener;
import com.ralvavan.storekit.view.generic.BaseListNoContentItemView;
import com.ralvavan.utils.DialogUtils;

/**
 * The launcher: starts the kiosk through NextGenSplashScreenController, then shows the store in
 * the main area; the drawer leads to the library and the settings, the toolbar to the search.
 */
public class NextGenKioskMainActivity extends AppCompatActivity
        implements StoreKitControllerInitializedListener, NavigationView.OnNavigationItemSelectedListener,
        IssueManagerImpl.IssueManagerListener {

    /**
     * Id of an issue to open in the reader once the kiosk is ready (same name as the deep-link
     * parameter)
     */
    public static final String EXTRA_ISSUE_ID = "issue_id";

    /**
     * Saves the drawer menu item id of the shown section across recreation.
     */
    private static final String STATE_SECTION = "section";

    private DrawerLayout _drawerLayout;
    private NavigationView _navigationView;
    private View _splashView;
    /**
     * Held only while the kiosk starts; it is cleared on success or failure.
     */
    private NextGenSplashScreenController _splashScreenController;
    /**
     * Gates drawer selection, search visibility and the issue-manager unregistering in onDestroy.
     */
    private boolean _initialized;
    /**
     * Holds the menu item id of the shown section, which is also the checked drawer item; the
     * default is the store.
     */
    private int _currentSection = R.id.main_menu_store;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nextgen_kiosk_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);
        _drawerLayout = (DrawerLayout) findViewById(R.id.main_drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, _drawerLayout, toolbar,
                R.string.main_drawer_open, R.string.main_drawer_close);
        _drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        _navigationView = (NavigationView) findViewById(R.id.main_navigation_view);
        _navigationView.setNavigationItemSelectedListener(this);
        _splashView = findViewById(R.id.main_splash_view);

        if (savedInstanceState != null) {
            _currentSection = savedInstanceState.getInt(STATE_SECTION, R.id.main_menu_store);
        }
        if (KioskKitController.getInstance(getApplicationContext()).isKioskKitControllerInitialized()) {
            // The splash controller does nothing once the kiosk is initialised; a recreated
            // activity gets its section back from the fragment manager.
            onInitialized(savedInstanceState == null);
        } else {
            // The controller is given this activity as its StoreKitControllerInitializedListener
            // for the end of the kiosk start.
            _splashScreenController = new NextGenSplashScreenController(getApplicationContext(), this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that a recreated activity checks the same drawer item and shows the same title.
        outState.putInt(STATE_SECTION, _currentSection);
    }

    @Override
    public void storeKitControllerInitialized() {
        // A fresh initialisation always shows the section and handles the launch intent.
        onInitialized(true);
    }

    @Override
    public void storeKitControllerNotInitialized(ConnectionError connectionError) {
        // The content is replaced by an error view. An empty error message falls back to the error
        // type's enum name.
        _splashScreenController = null;
        ViewGroup container = (ViewGroup) findViewById(R.id.main_content_container);
        container.removeAllViews();
        BaseListNoContentItemView errorView = new BaseListNoContentItemView(this);
        String message = connectionError.getMessage();
        errorView.updateView(new Pair<ConnectionError.ConnectionErrorType, String>(connectionError.getType(),
                TextUtils.isEmpty(message) ? connectionError.getType().name() : message));
        container.addView(errorView);
    }

    public boolean isInitialized() {
        return _initialized;
    }

    private void onInitialized(boolean showSection) {
        // Kept in a local because the field is cleared just below, while openIssue can still reuse
        // this controller.
        NextGenSplashScreenController splashScreenController = _splashScreenController;
        _initialized = true;
        _splashScreenController = null;
        _splashView.setVisibility(View.GONE);
        StoreKitApplication.getInstance().getKioskKitManagerFactory().getIssueManager().addIssueManagerListener(this);
        _navigationView.setCheckedItem(_currentSection);
        // _currentSection must be an item of the navigation menu, or findItem returns null.
        setTitle(_navigationView.getMenu().findItem(_currentSection).getTitle());
        // This is false when the activity is recreated from saved state: the fragment manager
        // restores the fragment, and the deep link and issue extra are not handled again.
        if (showSection) {
            showSection(_currentSection);
            openDeepLink(getIntent().getData());
            openIssue(splashScreenController, getIntent().getStringExtra(EXTRA_ISSUE_ID));
        }
        // Rebuilds the options menu so that the search item becomes visible now that _initialized
        // is true.
        supportInvalidateOptionsMenu();
    }

    /**
     * A store link the app was started with (hosts "issue" and "storemodel") opens its screen over
     * the store once the kiosk is ready.
     */
    private void openDeepLink(android.net.Uri uri) {
        com.ralvavan.storekit.controller.StoreKitDeepLinkHandlerInterface handler =
                com.ralvavan.storekit.StoreKitApplication.getInstance().getDeepLinkHandler();
        // No data, no handler, or a URL the handler does not treat as a deep link: nothing
        // happens.
        if (uri == null || handler == null || !handler.isUrlDeepLink(uri)) {
            return;
        }
        handler.handleDeepLink(this, uri, new com.ralvavan.framework.utils.deeplink.OnDeepLinkHandledListener() {
            @Override
            public void onDeepLinkHandled(Intent intentToStart) {
                // A null intent from the handler starts nothing.
                if (intentToStart != null) {
                    startActivity(intentToStart);
                }
            }
        }, com.ralvavan.framework.utils.deeplink.DeepLinkHandlerInterface.DeepLinkOrigin.deepLinkFromExternal);
    }

    /**
     * The issue the app was started with opens in the reader; an unknown id shows the error over
     * the store.
     */
    private void openIssue(NextGenSplashScreenController controller, String issueId) {
        // A null or empty id opens nothing.
        if (TextUtils.isEmpty(issueId)) {
            return;
        }
        // Once the kiosk is initialised a new splash controller only gives access to the issue manager.
        final NextGenSplashScreenController splashScreenController = (controller != null) ? controller
                : new NextGenSplashScreenController(getApplicationContext(), this);
        splashScreenController.retrieveIssueKioskById(issueId, new NextGenSplashScreenControllerInterface.NextGenSplashScreenControllerListener() {
            // This is a per-request flag, set by the first answer.
            private boolean _answered;

            @Override
            public void onIssueKioskGot(ConnectionError error, IssueKiosk issueKiosk) {
                // The issue manager may answer twice (cache, then server): the first answer counts.
                if (_answered || isFinishing()) {
                    return;
                }
                _answered = true;
                if (issueKiosk != null) {
                    splashScreenController.startReader(NextGenKioskMainActivity.this, null, issueKiosk);
                } else if (error != null) {
                    DialogUtils.showSimpleDialog(NextGenKioskMainActivity.this, android.R.drawable.ic_dialog_alert,
                            getString(R.string.error), error.getMessage(), null);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Unregisters only if onInitialized registered this activity.
        if (_initialized) {
            StoreKitApplication.getInstance().getKioskKitManagerFactory().getIssueManager().removeIssueManagerListener(this);
        }
        super.onDestroy();
    }

    /**
     * A download that failed (from any screen) is told to the user.
     */
    @Override
    public void onIssuesErrorOccurred(ConnectionError connectionError) {
        // The application context keeps the toast independent of this activity's window.
        Toast.makeText(getApplicationContext(), connectionError.getMessage(), Toast.LENGTH_LONG).show();
    }

    /**
     * While the issue manager works (purchase, restore, source request) the screen takes no touch.
     */
    @Override
    public void onLockUserInterface(boolean lock) {
        if (lock) {
            // Touches stay blocked until the issue manager calls this again with false.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    private void showSection(int section) {
        Fragment fragment;
        // Any id other than library or settings falls back to the store.
        if (section == R.id.main_menu_library) {
            fragment = NextGenLibraryFragment.newInstance();
        } else if (section == R.id.main_menu_settings) {
            // Null arguments give the settings screen all its default rows.
            fragment = NextGenSettingsFragment.newInstance(null);
        } else {
            fragment = new StoreFragment();
        }
        // Set before the commit so that the search and the saved state see the new section.
        _currentSection = section;
        // commitAllowingStateLoss keeps a call made after the state was saved, such as an
        // asynchronous init callback, from throwing.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_content_container, fragment)
                .commitAllowingStateLoss();
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // The drawer closes even when the selection is ignored.
        _drawerLayout.closeDrawers();
        if (!_initialized) {
            // Returning false leaves the item unselected while the kiosk is not ready.
            return false;
        }
        // Reselecting the current section does not rebuild its fragment.
        if (item.getItemId() != _currentSection) {
            setTitle(item.getTitle());
            showSection(item.getItemId());
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.nextgen_main_toolbar, menu);
        // Hidden until initialisation; onInitialized invalidates the menu to show it.
        menu.findItem(R.id.main_menu_search).setVisible(_initialized);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.main_menu_search) {
            // From the library the search looks in the user's library, elsewhere in the store.
            Intent search = new Intent(this, SearchableActivity.class);
            search.putExtra(SearchableActivity.EXTRA_SEARCH_IN_LIBRARY, _currentSection == R.id.main_menu_library);
            startActivity(search);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // With the drawer open, back closes it instead of leaving the activity.
        if (_drawerLayout.isDrawerOpen(_navigationView)) {
            _drawerLayout.closeDrawers();
        } else {
            super.onBackPressed();
        }
    }
}
