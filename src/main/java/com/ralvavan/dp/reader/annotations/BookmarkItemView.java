/*
 * Shows a bookmark as a horizontal row. updateModel remembers the observed item's annotation and
 * shows its page caption. The delete button does not delete anything itself; it sends that
 * annotation out as a request through DispatchListenersManager. The deletion is done by whoever
 * implements OnAnnotationOperationRequest and is registered there.
 */
package com.ralvavan.dp.reader.annotations;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.dp.reader.layoutelements.pdf.annotation.AnnotationItem;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.events.DispatchEvent;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.observer.AFIObserver;

/**
 * Row of a bookmark: its page and a delete button, whose request is dispatched to the
 * {@link OnAnnotationOperationRequest} listeners.
 */
public class BookmarkItemView extends LinearLayout implements AFIObserver<AnnotationItem> {

    public interface OnAnnotationOperationRequest {
        void onDeleteAnnotation(IAnnotation annotation);
    }

    private final TextView _page;
    private final ImageButton _delete;
    /**
     * Set by updateModel; null until updateModel first runs.
     */
    private IAnnotation _annotation;

    public BookmarkItemView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        int pad = Pixels.convertDipsToPixels(8);
        setPadding(pad, pad, pad, pad);
        _page = new TextView(context);
        // Zero width with weight 1 lets the caption take all the space the button leaves.
        addView(_page, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        _delete = new ImageButton(context);
        _delete.setImageResource(android.R.drawable.ic_menu_delete);
        // Keeps the button from taking focus, so the row around it can still be focused and
        // selected.
        _delete.setFocusable(false);
        _delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copied when the button is tapped, so the request carries the annotation shown at
                // that moment even if the row is updated before dispatch.
                final IAnnotation annotation = _annotation;
                DispatchListenersManager.getInstance().perform(new DispatchEvent<OnAnnotationOperationRequest>(OnAnnotationOperationRequest.class) {
                    @Override
                    public void dispatch(OnAnnotationOperationRequest listener) {
                        listener.onDeleteAnnotation(annotation);
                    }
                });
            }
        });
        addView(_delete);
    }

    @Override
    public void updateModel(AnnotationItem item) {
        _annotation = item.getAnnotation();
        _page.setText(item.getPageCaption());
    }

    public void setColors(int vibrantColor, int accentColor) {
        _page.setTextColor(vibrantColor);
        _delete.setColorFilter(accentColor);
    }
}
