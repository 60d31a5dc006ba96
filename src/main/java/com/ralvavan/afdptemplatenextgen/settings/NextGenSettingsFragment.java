/*
 * Template settings fragment: newInstance stores the given list of strings in the arguments under
 * the "settingsArgumentName" key, and the push-by-title hook supplies a
 * NextGenPushByTitleSettingsView.
 */
package com.ralvavan.afdptemplatenextgen.settings;

import android.os.Bundle;

import com.ralvavan.afdptemplatemodule.settings.SettingsFragment;
import com.ralvavan.afdptemplatemodule.settings.view.PushSettingsView;
import com.ralvavan.afdptemplatenextgen.push.NextGenPushByTitleSettingsView;

import java.util.ArrayList;

public class NextGenSettingsFragment extends SettingsFragment {

    /**
     * Create a Settings fragment, with arguments
     * @param views
     * @return
     */
    public static NextGenSettingsFragment newInstance(ArrayList<String> views) {
        NextGenSettingsFragment settingsFragment = new NextGenSettingsFragment();

        Bundle args = new Bundle();
        args.putStringArrayList("settingsArgumentName", views);
        settingsFragment.setArguments(args);

        return settingsFragment;
    }

    @Override
    protected PushSettingsView getPushByTitleSettingsView() {
        // Builds a new view on every call, using the fragment's current context.
        return new NextGenPushByTitleSettingsView(getContext());
    }
}
