/*
 * Shows a single picture that fills the element and is scaled to fit. The picture comes either
 * from the description's file, decoded once when the element loads, or from a bitmap passed in
 * code. The element can also fade in or out, or change its visibility at once.
 */
package com.ralvavan.dp.reader.layoutelements.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;

/**
 * An image element: the file of its description, or a bitmap given in code.
 */
public class LEImage extends LayoutElement {

    private final ImageView _imageView;

    public LEImage(Context context) {
        super(context);
        _imageView = new ImageView(context);
        // FIT_CENTER keeps the picture's aspect ratio inside the element's bounds.
        _imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(_imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setLayoutElementDescription(LEImageDescription description) {
        _description = description;
    }

    public void setImageBitmap(Bitmap bitmap) {
        _imageView.setImageBitmap(bitmap);
    }

    /**
     * Loads the image file of the description, if it has one.
     */
    public void preload() {
        loadManually();
    }

    @Override
    protected void onLoad() {
        LEImageDescription desc = (LEImageDescription) _description;
        // With no description or no file, nothing is decoded and any bitmap already set through
        // setImageBitmap stays.
        if (desc != null && desc.getFileSource() != null) {
            Bitmap bitmap = BitmapFactory.decodeFile(desc.getFileSource().getAbsoluteFilePath());
            // decodeFile returns null when the file can't be read or decoded; the current picture
            // is kept in that case.
            if (bitmap != null) {
                _imageView.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Fades to a visibility; the view gets it at the end of the fade (at once for duration 0).
     */
    public void setVisibilityWithAnimation(final int visibility, int durationMs) {
        // Cancelling first stops a fade that is still running; a cancelled hide does not run its
        // end action, so this call decides the final state.
        animate().cancel();
        // A duration of zero or less sets the visibility at once with full opacity.
        if (durationMs <= 0) {
            setAlpha(1f);
            setVisibility(visibility);
            return;
        }
        if (visibility == View.VISIBLE) {
            // To show the element it starts fully transparent and becomes visible at once, so the
            // fade runs in view. For example, VISIBLE over 300 ms goes from alpha 0 to 1.
            setAlpha(0f);
            setVisibility(View.VISIBLE);
            animate().alpha(1f).setDuration(durationMs);
        } else {
            // To hide it, the fade runs first and only its end sets the requested visibility.
            animate().alpha(0f).setDuration(durationMs).withEndAction(new Runnable() {
                @Override
                public void run() {
                    setVisibility(visibility);
                    // Alpha goes back to 1 once the element is hidden, so a later show without
                    // animation is not left invisible.
                    setAlpha(1f);
                }
            });
        }
    }

    public void stopVisibilityAnimation() {
        animate().cancel();
        // Resets alpha because a cancelled fade leaves it at its partial value.
        setAlpha(1f);
    }
}
