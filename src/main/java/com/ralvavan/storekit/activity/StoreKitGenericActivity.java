package com.ralvavan.storekit.activity;

import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of the storekit screens that carry their own toolbar: Up in the toolbar goes back.
 */
public abstract class StoreKitGenericActivity extends AppCompatActivity {

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
