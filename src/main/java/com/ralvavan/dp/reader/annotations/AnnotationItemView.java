/*
 * Shows one annotation as a vertical row that refreshes itself when it observes an AnnotationItem:
 * updateModel fills the page caption, the body text and the note, and setColors tints them. The
 * three text views are built once in the constructor and reused for every update.
 */
package com.ralvavan.dp.reader.annotations;

import android.content.Context;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.dp.reader.layoutelements.pdf.annotation.AnnotationItem;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.observer.AFIObserver;

/**
 * Row of a note or highlight: its page, its title or highlighted text, and its note.
 */
public class AnnotationItemView extends LinearLayout implements AFIObserver<AnnotationItem> {

    private final TextView _page;
    private final TextView _text;
    private final TextView _note;

    public AnnotationItemView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        int pad = Pixels.convertDipsToPixels(8);
        setPadding(pad, pad, pad, pad);
        _page = new TextView(context);
        _text = new TextView(context);
        _note = new TextView(context);
        addView(_page);
        addView(_text);
        addView(_note);
    }

    @Override
    public void updateModel(AnnotationItem item) {
        IAnnotation annotation = item.getAnnotation();
        _page.setText(item.getPageCaption());
        // Falls back to the title when the annotation's text is null or empty.
        _text.setText(!TextUtils.isEmpty(annotation.getText()) ? annotation.getText() : annotation.getTitle());
        _note.setText(annotation.getNote());
        // An empty note hides its line entirely instead of leaving a blank gap in the row.
        _note.setVisibility(TextUtils.isEmpty(annotation.getNote()) ? GONE : VISIBLE);
        // Color 0 means none; clearing the background removes a color set for an earlier
        // annotation shown in this row.
        if (annotation.getColor() != 0) {
            _text.setBackgroundColor(annotation.getColor());
        } else {
            _text.setBackground(null);
        }
    }

    public void setColors(int vibrantColor, int accentColor) {
        _page.setTextColor(accentColor);
        _text.setTextColor(vibrantColor);
        _note.setTextColor(vibrantColor);
    }
}
