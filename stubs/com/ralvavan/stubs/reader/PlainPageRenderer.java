// Stands in for the reader's page renderer (the engine drawing the PDF / magazine pages): it shows
// a page plainly, as its picture when the package has one, else as its text, fitted or filled as
// the page display mode says, zoomed as the reader asks up to the maximum zoom.
package com.ralvavan.stubs.reader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralvavan.dp.reader.model.Constants;

import java.io.File;

public class PlainPageRenderer extends FrameLayout {

    private final ImageView _image;
    private final ScrollView _textScroll;
    private final TextView _text;
    private float _zoomMax = 1f;
    private float _zoom = 1f;
    private Constants.PageDisplay _display = Constants.PageDisplay.PageDisplayDefault;

    public PlainPageRenderer(Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);
        _image = new ImageView(context);
        addView(_image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        _textScroll = new ScrollView(context);
        _text = new TextView(context);
        _text.setTextColor(Color.BLACK);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        _text.setPadding(pad, pad * 4, pad, pad);
        _textScroll.addView(_text);
        addView(_textScroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Shows a page: its picture file when there is one, else its text.
     */
    public void showPage(String picturePath, String text, Constants.PageDisplay display, float zoomMax) {
        _display = display;
        _zoomMax = Math.max(1f, zoomMax);
        Bitmap bitmap = picturePath != null && new File(picturePath).isFile() ? BitmapFactory.decodeFile(picturePath) : null;
        if (bitmap != null) {
            _image.setImageBitmap(bitmap);
            _image.setVisibility(View.VISIBLE);
            _textScroll.setVisibility(View.GONE);
        } else {
            _image.setImageBitmap(null);
            _image.setVisibility(View.GONE);
            _text.setText(text);
            _textScroll.setVisibility(View.VISIBLE);
        }
        applyDisplay();
        setZoom(1f);
    }

    public Constants.PageDisplay getPageDisplay() {
        return _display;
    }

    public float getZoomMax() {
        return _zoomMax;
    }

    public float getZoom() {
        return _zoom;
    }

    /**
     * Zooms the page, kept between 1 and the maximum zoom.
     */
    public void setZoom(float zoom) {
        _zoom = Math.max(1f, Math.min(zoom, _zoomMax));
        setScaleX(_zoom);
        setScaleY(_zoom);
    }

    public String getShownText() {
        return _textScroll.getVisibility() == View.VISIBLE ? _text.getText().toString() : null;
    }

    /**
     * The page as shown, as a picture.
     */
    public Bitmap capture() {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        return bitmap;
    }

    private void applyDisplay() {
        switch (_display) {
            case PageDisplayFill:
                _image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                break;
            case PageDisplayFit:
                _image.setScaleType(ImageView.ScaleType.FIT_XY);
                break;
            default:
                _image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                break;
        }
    }
}
