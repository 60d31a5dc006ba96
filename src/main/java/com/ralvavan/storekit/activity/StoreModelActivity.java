/*
 * Shows one store-model fragment, built from the model key and optional language carried by the
 * launching intent and kept under the tag EXTRA_STOREMODEL_KEY. On a fresh start, onCreate adds
 * that fragment without a back stack entry. A later intent with a key replaces it and pushes the
 * change onto the back stack. The toolbar becomes the support action bar on creation and again on
 * every new intent, and the app bar is expanded on resume. A Lollipop-and-later transition setup
 * and a dialog that subscribes to or unsubscribes from push notifications are also provided.
 */
package com.ralvavan.storekit.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.transition.AutoTransition;
import android.view.Window;

import com.ralvavan.dp.kioskwidgets.push.PushController;
import com.ralvavan.storekit.fragment.StoreModelFragment;
import com.ralvavan.storekit.view.R;

public class StoreModelActivity extends StoreKitGenericActivity {
    public static final String EXTRA_STOREMODEL_KEY = "EXTRA_STOREMODEL_KEY";
    public static final String EXTRA_STOREMODEL_LANGUAGE_KEY = "lang";

	private String _storeModelKey;
	private String _storeModelLanguage;
	private Toolbar _toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_storekit_base);

		initToolbar();

		// Only a fresh start reads the intent and builds the fragment; after recreation the
		// fragment manager restores the retained fragment and these fields are not read again.
		if (savedInstanceState == null) {
            _storeModelKey = getIntent().getStringExtra(EXTRA_STOREMODEL_KEY);
			_storeModelLanguage = getIntent().getStringExtra(EXTRA_STOREMODEL_LANGUAGE_KEY);
			// Looking up the tag first keeps a second fragment from being stacked under the same
			// tag.
			Fragment fragment = getSupportFragmentManager().findFragmentByTag(EXTRA_STOREMODEL_KEY);

			if (fragment == null) {
				// A null or empty language falls back to the one-argument factory, so only a real
				// language value reaches the fragment.
				if (!TextUtils.isEmpty(_storeModelLanguage)) {
					fragment = StoreModelFragment.newInstance(_storeModelKey, _storeModelLanguage);
				} else {
					fragment = StoreModelFragment.newInstance(_storeModelKey);
				}

				// A retained fragment keeps its instance across configuration changes instead of
				// being rebuilt.
				fragment.setRetainInstance(true);

				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				// No back stack entry is added, so Back leaves the activity instead of emptying
				// the content view.
				ft.add(R.id.storekit_activity_content_view, fragment, EXTRA_STOREMODEL_KEY).commit();
				ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The app bar is looked up again and null-checked, so a layout without it is tolerated
		// here.
		AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.storekit_detail_appBarLayout);
		if (appBarLayout != null) {
			appBarLayout.setExpanded(true, true);
		}
	}

	@SuppressLint("NewApi")
	protected void initializeTransition() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Window features must be requested before content is set, so this only takes effect
			// if it runs before setContentView.
			supportRequestWindowFeature(Window.FEATURE_CONTENT_TRANSITIONS);
			getWindow().setSharedElementEnterTransition(new AutoTransition());
			getWindow().setSharedElementExitTransition(new AutoTransition());
			getWindow().setAllowEnterTransitionOverlap(true);
			getWindow().setAllowReturnTransitionOverlap(true);
		}
	}

	private void initToolbar() {
		// Needs setContentView to have run first, since the toolbar and app bar are found in the
		// inflated layout.
		_toolbar = (Toolbar) findViewById(R.id.storekit_detail_toolbar);
		setSupportActionBar(_toolbar);

		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.storekit_detail_appBarLayout);
		appBarLayout.setExpanded(true, true);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		initToolbar();

		// A new intent without a key (as Up from a detail) keeps the current key and page. The
		// language extra is not read on this path.
		String storeModelKey = intent.getStringExtra(EXTRA_STOREMODEL_KEY);

		if (storeModelKey != null) {
			_storeModelKey = storeModelKey;
		}

		// Detail screens navigate Up with a CLEAR_TOP and SINGLE_TOP intent that carries no key,
		// so that return lands here and skips the replacement.
		if (storeModelKey != null) {
			// This path always uses the one-argument factory, so the new fragment gets no
			// language.
			Fragment fragment = StoreModelFragment.newInstance(_storeModelKey);

			fragment.setRetainInstance(true);

			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			// With an unnamed back stack entry, Back restores the previous store-model fragment
			// instead of closing the activity.
			ft.addToBackStack(null);
			ft.replace(R.id.storekit_activity_content_view, fragment, EXTRA_STOREMODEL_KEY).commit();

			ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out,
					android.R.anim.fade_in, android.R.anim.fade_out);
		}
	}

	protected void showNotificationPushDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		builder.setTitle(R.string.push_dialog_title);
		builder.setMessage(R.string.push_dialog_question);
		// Yes subscribes, while No, Back, or a tap outside the dialog all unsubscribe, because
		// cancelling goes through the cancel listener.
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				PushController.getInstance(StoreModelActivity.this).subscribeToNotification();
			}
		});
		builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				PushController.getInstance(StoreModelActivity.this).unsubscribeToNotification();
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				PushController.getInstance(StoreModelActivity.this).unsubscribeToNotification();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
}
