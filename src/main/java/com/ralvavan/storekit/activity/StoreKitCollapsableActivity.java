package com.ralvavan.storekit.activity;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;

import com.ralvavan.storekit.view.R;

/**
 * A storekit screen with a collapsing app bar (toolbar with Up) over a content container, the
 * fragment container R.id.storekit_activity_content_view. Subclasses put their fragment in it or
 * inflate their content into {@link #getContainer()}.
 */
public abstract class StoreKitCollapsableActivity extends StoreKitGenericActivity {

    protected AppBarLayout _appBarLayout;
    protected Toolbar _toolbar;
    protected ViewGroup _container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_storekit_base);

        _appBarLayout = (AppBarLayout) findViewById(R.id.storekit_detail_appBarLayout);
        _toolbar = (Toolbar) findViewById(R.id.storekit_detail_toolbar);
        _container = (ViewGroup) findViewById(R.id.storekit_activity_content_view);

        setSupportActionBar(_toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    public ViewGroup getContainer() {
        return _container;
    }
}
