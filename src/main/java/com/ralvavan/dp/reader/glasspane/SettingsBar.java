/*
 * Settings panel of the glasspane that lets the reader change the page display mode and the
 * maximum zoom of the open document. initView builds, once, a right-hand sliding view holding a
 * two-row table, a Spinner for the mode and a SeekBar for the zoom, and later calls return that
 * same view. Both controls write straight into the document's ReaderSettings, reached through a
 * weak reference, whenever their value changes. getView, setFeatureState and getBarState use the
 * view built there, so initView has to run first.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.ReaderSettings;
import com.ralvavan.framework.utils.view.AQViewUtils;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.framework.utils.widgets.sliding.SlidingView;

import java.lang.ref.WeakReference;

public class SettingsBar extends Glasspane.GlasspaneBar {

    /**
     * Labels shown by the spinner, matched to modeValues by index, so both arrays need the same
     * length and order.
     */
    @StringRes
    public static final int[] modeLabels = new int[]{
            R.string.afdpreader_glasspane_settings_mode_fit,
            R.string.afdpreader_glasspane_settings_mode_fit_spread,
            R.string.afdpreader_glasspane_settings_mode_fill};

    /**
     * Page display values stored in ReaderSettings; a spinner position is an index into this
     * array.
     */
    @StringRes
    public static final Constants.PageDisplay[] modeValues = new Constants.PageDisplay[]{
            Constants.PageDisplay.PageDisplayDefault,
            Constants.PageDisplay.PageDisplayFit,
            Constants.PageDisplay.PageDisplayFill};

    /**
     * A weak reference does not keep the settings object reachable on its own; every listener
     * below dereferences it through get().
     */
    WeakReference<ReaderSettings> _settings;
    SlidingView _view;
    SeekBar _maxZoom;
    Spinner _pageMode;

    public SettingsBar(@NonNull Glasspane glasspane) {
        super(glasspane, 101, 0);
    }

    @Override
    @NonNull
    public View initView(@NonNull Context context, @Nullable String issueId, @NonNull AVEDocument document,
                         @NonNull ReaderView readerView) {

        // Built only on the first call; later calls ignore their arguments and return the cached
        // view, including the settings reference taken from the first document.
        if (_view == null) {

            // 8 dp in pixels, computed once and used as padding for the labels and spinner rows.
            final int dp8px = Pixels.convertDipsToPixels(8);

            _settings = new WeakReference<>(document.getReaderSettings());

            // Anonymous subclasses with instance initializer blocks configure each widget where it
            // is created; getContext inside each block is that widget's own context.
            _view = new SlidingView(context) {

                {
                    // set layout params and default properties
                    setLayoutParams(new GlasspaneLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, GlasspaneLayout.LayoutParams.Position.CONTENT));
                    setSlidingSide(Gravity.RIGHT);
                    // The panel never gets narrower than the glasspane's minimum sliding panel
                    // size.
                    setContentViewMinimumWidth(getGlasspane().getMinSlidingPanelSize());

                    // add content
                    setContentView(new TableLayout(getContext()) {

                        {
                            setGravity(Gravity.CENTER_VERTICAL);

                            AQViewUtils.setBackgroundDrawable(this, getGlasspane().getContentPanelBackground());

                            // page mode row
                            addView(new TableRow(getContext()) {

                                {
                                    addView(new TextView(getContext()) {

                                        {
                                            // Weight 0 keeps the label at its natural width, while
                                            // the control in the same row takes weight 1.
                                            setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0));
                                            setText(getContext().getString(R.string.afdpreader_glasspane_settings_mode) + ":");
                                            setPadding(dp8px, dp8px, dp8px, dp8px);
                                            setGravity(Gravity.CENTER);
                                            setTextColor(getGlasspane().getContentVibrantColor());
                                        }
                                    });

                                    addView(_pageMode = new Spinner(getContext()) {

                                        {
                                            setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1));

                                            setAdapter(new BaseAdapter() {

                                                @Override
                                                public int getCount() {
                                                    return modeValues.length;
                                                }

                                                @Override
                                                public Object getItem(int index) {
                                                    return modeValues[index];
                                                }

                                                @Override
                                                public long getItemId(int index) {
                                                    return index;
                                                }

                                                @Override
                                                public View getView(int index, View convertView, ViewGroup parent) {

                                                    // convertView is reused when given; a new padded,
                                                    // tinted TextView is created only when it is null,
                                                    // and in both cases the label comes from modeLabels
                                                    // at the same index.
                                                    TextView tv = (TextView) convertView;

                                                    if (convertView == null) {

                                                        tv = new TextView(getContext()) {

                                                            {
                                                                setPadding(dp8px, dp8px, dp8px, dp8px);
                                                                setTextColor(getGlasspane().getContentVibrantColor());
                                                            }
                                                        };
                                                    }

                                                    tv.setText(modeLabels[index]);

                                                    return tv;
                                                }
                                            });

                                            // Enum values are compared by identity to find the
                                            // stored mode; for example, a stored PageDisplayFill
                                            // selects position 2.
                                            boolean found = false;

                                            for (int i = 0; i < getAdapter().getCount(); i++) {
                                                if (getAdapter().getItem(i) == _settings.get().getPageDisplay()) {
                                                    setSelection(i);
                                                    found = true;
                                                    break;
                                                }
                                            }

                                            // When the stored mode is absent from modeValues,
                                            // position 0 is shown and written back so the settings
                                            // match what the spinner displays.
                                            if (!found) {
                                                setSelection(0);
                                                _settings.get().setPageDisplay(modeValues[0]);
                                            }

                                            // Attached after the initial selection is chosen; each
                                            // later choice writes modeValues[position] into the
                                            // settings.
                                            setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                                                @Override
                                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                                    _settings.get().setPageDisplay(modeValues[position]);
                                                }

                                                @Override
                                                public void onNothingSelected(AdapterView<?> parent) {
                                                }
                                            });
                                        }
                                    });
                                }
                            });

                            addView(new TableRow(getContext()) {

                                {
                                    addView(new TextView(getContext()) {

                                        {
                                            setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0));
                                            setText(getContext().getString(R.string.afdpreader_glasspane_settings_zoom) + ":");
                                            setPadding(dp8px, dp8px, dp8px, dp8px);
                                            setGravity(Gravity.CENTER_VERTICAL);
                                            setTextColor(getGlasspane().getContentVibrantColor());
                                        }
                                    });

                                    addView(_maxZoom = new SeekBar(getContext()) {

                                        {
                                            setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1));
                                            // Progress is the zoom factor times 100, so the 0–800
                                            // range covers factors 0 to 8.0; a stored 2.5 starts
                                            // the bar at 250, and anything finer than 0.01 is
                                            // dropped by the int cast.
                                            setMax(800);
                                            setProgress((int) (_settings.get().getZoomMax() * 100));

                                            setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                                                @Override
                                                public void onStopTrackingTouch(SeekBar seekBar) {
                                                }

                                                @Override
                                                public void onStartTrackingTouch(SeekBar seekBar) {
                                                }

                                                @Override
                                                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                                    // Inverse of the initial mapping: progress 150
                                                    // stores a zoom maximum of 1.5. The listener is
                                                    // attached after setProgress, so the initial value
                                                    // is not written back, but every later change is,
                                                    // including each step of a drag.
                                                    _settings.get().setZoomMax(progress / 100f);
                                                }
                                            });

                                            // The progress drawable is wrapped so DrawableCompat
                                            // can tint it with the glasspane accent colour.
                                            Drawable progress = DrawableCompat.wrap(getProgressDrawable());
                                            DrawableCompat.setTint(progress, getGlasspane().getContentAccentColor());
                                            setProgressDrawable(progress);

                                            // SeekBar.getThumb exists only from API 16, so on
                                            // older versions the thumb keeps its default colour.
                                            if (Build.VERSION.SDK_INT > 15) {

                                                Drawable thumb = DrawableCompat.wrap(getThumb());
                                                DrawableCompat.setTint(thumb, getGlasspane().getContentAccentColor());
                                                setThumb(thumb);
                                            }
                                        }
                                    });
                                }
                            });
                        }
                    });
                }
            };
        }

        return _view;
    }

    @Override
    @NonNull
    public View getView() {
        return _view;
    }

    @Override
    public void setFeatureState(boolean visible, boolean withAnimation, Object data) {
        super.setFeatureState(visible, withAnimation, data);
        // The base class records the feature state first; the sliding view then opens or closes to
        // match.
        _view.setState(visible, withAnimation);
    }

    @Override
    public boolean getBarState() {
        // isShown is true only while the panel and all of its ancestors are visible and attached
        // to a window.
        return _view.isShown();
    }
}
