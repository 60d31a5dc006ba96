package com.ralvavan.afdptemplatenextgen.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.afdptemplatenextgen.push.NextGenPushSettingsListView;

/**
 * Screen of the push notification settings by title: a general switch and one switch per title.
 */
public class NextGenPushSettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.push_settings_title);
        // The list loads the titles and the subscriptions as soon as it is built.
        setContentView(new NextGenPushSettingsListView(this));
    }
}
