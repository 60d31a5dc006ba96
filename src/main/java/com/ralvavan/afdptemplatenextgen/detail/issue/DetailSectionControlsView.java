/*
 * Draws a two-button toggle, bought versus associated, whose selection changes are reported to an
 * OnHeaderClickListener supplied through updateView. The button that is not selected gets a filled
 * background whose color is the app primary color or, when palettes are enabled and the context is
 * a StoreKitPaletteInterface, the palette's dark shade of it. New palettes are listened for only
 * while the view is attached.
 */
package com.ralvavan.afdptemplatenextgen.detail.issue;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v7.graphics.Palette;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.ralvavan.afdptemplatemodule.utils.KioskParams;
import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.storekit.util.palette.OnPaletteGeneratedListener;
import com.ralvavan.storekit.util.palette.StoreKitPalette;
import com.ralvavan.storekit.view.generic.StoreKitGenericItemView;

public class DetailSectionControlsView extends StoreKitGenericItemView<DetailSectionControlsView.OnHeaderClickListener> implements View.OnClickListener, OnPaletteGeneratedListener {

    /**
     * Fill for the button that is not selected; starts as the primary color and is overwritten by
     * the palette's dark shade whenever a palette is in use.
     */
    private int _backgroundButtonColor;
    private OnHeaderClickListener _listener;
    private Button _boughtControl;
    private Button _associatedControl;
    /**
     * Null until the first click, so no button starts styled as selected and onPaletteGenerated
     * has nothing to restyle.
     */
    private Button _selectedControl;
    private StoreKitPalette.StoreKitPaletteInterface _storeKitPaletteInterface;

    private void init() {
        View headerView = LayoutInflater.from(getContext()).inflate(R.layout.issue_detail_filter_context_control_layout, this, true);

        _boughtControl = (Button) headerView.findViewById(R.id.filter_context_bought_control);
        _associatedControl = (Button) headerView.findViewById(R.id.filter_context_associated_control);

        _boughtControl.setOnClickListener(this);
        _associatedControl.setOnClickListener(this);

        // Takes the starting color from the palette when one is available; nothing is selected
        // yet, so no button is restyled.
        onPaletteGenerated(null);
    }

    public OnHeaderClickListener getListener() {
        return _listener;
    }

    public void setListener(OnHeaderClickListener listener) {
        _listener = listener;
    }

    public DetailSectionControlsView(Context context) {
        super(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            _backgroundButtonColor = context.getResources().getColor(R.color.app_solid_primary_color, getContext().getTheme());
        } else {
            _backgroundButtonColor = context.getResources().getColor(R.color.app_solid_primary_color);
        }

        // The view subscribes to palette updates, while attached, only when palettes are enabled
        // and the context supplies one. Otherwise the color stays the plain primary color.
        if (KioskParams.isPaletteEnable(getContext()) && getContext() instanceof StoreKitPalette.StoreKitPaletteInterface) {
            _storeKitPaletteInterface = (StoreKitPalette.StoreKitPaletteInterface) getContext();
        }

        // init runs last because it relies on the palette interface assigned above.
        init();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (_storeKitPaletteInterface != null) {
            _storeKitPaletteInterface.getStoreKitPalette().addPaletteListener(this);
            // Recomputes the color at once, since a palette produced while detached was not
            // delivered to this view.
            onPaletteGenerated(null);
        }
    }

    /**
     * The bound item is the listener itself, not data.
     */
    @Override
    public void updateView(OnHeaderClickListener item) {
        setListener(item);
    }

    /**
     * Styles the button other than v as filled with white text and v itself as transparent with
     * black text; any other id changes nothing.
     */
    private void setButtonState(View v) {
        // 0x00FFFFFF is fully transparent white
        if (v.getId() == R.id.filter_context_associated_control) {
            _boughtControl.setTextColor(Color.WHITE);
            _boughtControl.setBackgroundColor(_backgroundButtonColor);
            _associatedControl.setBackgroundColor(0x00FFFFFF);
            _associatedControl.setTextColor(Color.BLACK);
        } else if (v.getId() == R.id.filter_context_bought_control) {
            _associatedControl.setTextColor(Color.WHITE);
            _associatedControl.setBackgroundColor(_backgroundButtonColor);
            _boughtControl.setBackgroundColor(0x00FFFFFF);
            _boughtControl.setTextColor(Color.BLACK);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicking the already selected button does nothing and is not reported; _listener must be
        // set here, as it is called without a check.
        if (v.getId() == R.id.filter_context_associated_control && _selectedControl != _associatedControl) {
            _selectedControl = _associatedControl;
            setButtonState(v);
            _listener.onHeaderClick(_associatedControl);
        } else if (v.getId() == R.id.filter_context_bought_control && _selectedControl != _boughtControl) {
            _selectedControl = _boughtControl;
            setButtonState(v);
            _listener.onHeaderClick(_boughtControl);
        }
    }

    @Override
    public void onPaletteGenerated(@Nullable Palette palette) {
        // The palette argument is ignored; the color comes from the palette held by the context,
        // passing the primary color to getDarkColor, and the API 23 branch only picks the
        // theme-aware getColor.
        if (_storeKitPaletteInterface != null && KioskParams.isPaletteEnable(getContext())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                _backgroundButtonColor = _storeKitPaletteInterface.getStoreKitPalette().getDarkColor(getContext().getResources().getColor(R.color.app_solid_primary_color, getContext().getTheme()));
            } else {
                _backgroundButtonColor = _storeKitPaletteInterface.getStoreKitPalette().getDarkColor(getContext().getResources().getColor(R.color.app_solid_primary_color));
            }
        }
        // Reapplies the new color to the current selection so a palette change shows without
        // waiting for a click.
        if (_selectedControl != null) {
            setButtonState(_selectedControl);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (_storeKitPaletteInterface != null) {
            _storeKitPaletteInterface.getStoreKitPalette().removePaletteListener(this);
        }
        // With the listener cleared, a reattached view needs updateView again before a click.
        _listener = null;
    }

    public interface OnHeaderClickListener {

        void onHeaderClick(View view);
    }

}
