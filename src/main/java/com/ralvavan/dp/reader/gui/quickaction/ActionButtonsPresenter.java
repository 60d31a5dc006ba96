/*
 * Shows a horizontal row of three buttons, bookmark, note and clip, each passing its click to the
 * given QuickActionHandler. The row's initial visibility comes from the persisted quick-action
 * switch in ReaderPersistance. Later changes arrive as OnQuickActionActivatedResquest events
 * through DispatchListenersManager and show or hide the row. cleanUp must be called when the view
 * is discarded, so the dispatcher no longer holds the listener.
 */
package com.ralvavan.dp.reader.gui.quickaction;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.persistance.ReaderPersistance;
import com.ralvavan.events.DispatchListenersManager;

/**
 * The quick action buttons below the page (bookmark the page, add a note, cut out the page),
 * shown or hidden by an {@link OnQuickActionActivatedResquest} event and as the persisted switch
 * says.
 */
public class ActionButtonsPresenter extends LinearLayout {

    public interface OnQuickActionActivatedResquest {
        void onQuickActionActivated(boolean display);
    }

    public interface QuickActionHandler {
        void onBookmarkRequested();

        void onNoteRequested();

        void onClipRequested();
    }

    /**
     * Kept in a field so cleanUp can remove the same instance that the constructor registered.
     */
    private final OnQuickActionActivatedResquest _activationListener = new OnQuickActionActivatedResquest() {
        @Override
        public void onQuickActionActivated(boolean display) {
            // GONE rather than INVISIBLE, so a hidden row takes no space in its parent.
            setVisibility(display ? VISIBLE : GONE);
        }
    };

    public ActionButtonsPresenter(Context context, final QuickActionHandler handler) {
        super(context);
        setOrientation(HORIZONTAL);
        // Buttons appear left to right in the order they are added: bookmark, note, clip.
        addButton(R.string.afdpreader_quickaction_bookmark, new OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.onBookmarkRequested();
            }
        });
        addButton(R.string.afdpreader_quickaction_note, new OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.onNoteRequested();
            }
        });
        addButton(R.string.afdpreader_quickaction_clip, new OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.onClipRequested();
            }
        });
        // The row starts in the persisted state, so it matches the switch before any event
        // arrives.
        setVisibility(ReaderPersistance.getInstance().isQuickActionButtonActivated() ? VISIBLE : GONE);
        // Registration makes the dispatcher hold this listener until cleanUp removes it.
        DispatchListenersManager.getInstance().addListener(OnQuickActionActivatedResquest.class, _activationListener);
    }

    private void addButton(int label, OnClickListener listener) {
        Button button = new Button(getContext());
        button.setText(label);
        button.setOnClickListener(listener);
        addView(button);
    }

    public void cleanUp() {
        DispatchListenersManager.getInstance().removeListener(OnQuickActionActivatedResquest.class, _activationListener);
    }
}
