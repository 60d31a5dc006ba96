package com.ralvavan.afdptemplatemodule.settings.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Row of the settings screen about push notifications. A template gives its own row (layout and
 * click) through SettingsFragment.getPushByTitleSettingsView().
 */
public class PushSettingsView extends FrameLayout {

    public PushSettingsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
