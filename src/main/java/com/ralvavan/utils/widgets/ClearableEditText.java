/*
 * Text field that shows a clear icon in its right compound-drawable slot whenever it holds text,
 * and empties itself when a touch ends over that icon. A text watcher keeps the icon in step with
 * the content, and the touch listener reads the same slot to decide whether the icon is showing.
 */
package com.ralvavan.utils.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Single-line text field with a clear button at its end, shown while it holds text; a tap on the
 * button empties the field.
 */
public class ClearableEditText extends AppCompatEditText implements View.OnTouchListener {

    private Drawable _clearDrawable;

    public ClearableEditText(Context context) {
        super(context);
        init();
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        _clearDrawable = ContextCompat.getDrawable(getContext(), android.R.drawable.ic_menu_close_clear_cancel);
        // setCompoundDrawables draws with the drawable's own bounds, so they must be set here or
        // the icon has no size.
        _clearDrawable.setBounds(0, 0, _clearDrawable.getIntrinsicWidth(), _clearDrawable.getIntrinsicHeight());
        setSingleLine(true);
        setOnTouchListener(this);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setClearVisible(s.length() > 0);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Applies the starting state, since the watcher only reacts to later changes.
        setClearVisible(getText() != null && getText().length() > 0);
    }

    private void setClearVisible(boolean visible) {
        Drawable[] drawables = getCompoundDrawables();
        // Index 2 is the right slot; the left, top and bottom drawables already set are kept.
        setCompoundDrawables(drawables[0], drawables[1], visible ? _clearDrawable : null, drawables[3]);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A touch released over the clear button empties the field instead of moving the cursor.
        if (getCompoundDrawables()[2] != null && event.getX() > getWidth() - getPaddingRight() - _clearDrawable.getIntrinsicWidth()) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                setText("");
            }
            // Every touch in the icon area is consumed, down and move included, so the field's own
            // touch handling does not run there; only the release clears.
            return true;
        }
        return false;
    }
}
