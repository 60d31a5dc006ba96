/*
 * Provides a settings row that inflates its push-by-title layout into itself and, when the row is
 * clicked, opens NextGenPushSettingsActivity from the view's own context. The shorter constructors
 * chain down to the three-argument one with null attributes and -1 as the default style attribute,
 * so buildUI runs exactly once whichever constructor is used.
 */
package com.ralvavan.afdptemplatenextgen.push;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.ralvavan.afdptemplatemodule.settings.view.PushSettingsView;
import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.afdptemplatenextgen.activities.NextGenPushSettingsActivity;

/**
 * {@link PushSettingsView} for the template. The view displays a text and opens a
 * {@link NextGenPushSettingsActivity} on click
 */

public class NextGenPushByTitleSettingsView extends PushSettingsView implements View.OnClickListener
{
    public NextGenPushByTitleSettingsView(Context context)
    {
        this(context, null);
    }

    public NextGenPushByTitleSettingsView(Context context, AttributeSet attrs)
    {
        this(context, attrs, -1);
    }

    public NextGenPushByTitleSettingsView(Context context, AttributeSet attrs, int defaultAttrs)
    {
        super(context, attrs, defaultAttrs);
        buildUI();
    }

    private void buildUI()
    {
        // Passing true adds the inflated layout as children of this view instead of returning it
        // detached.
        LayoutInflater.from(getContext()).inflate(R.layout.settings_push_by_title_view, this, true);

        setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        getContext().startActivity(new Intent(getContext(), NextGenPushSettingsActivity.class));
    }
}
