/*
 * Shows one library title as a card with a picture and a name, and opens the title's issues screen
 * when it is tapped. The picture orientation, set from a styled attribute or through
 * setPictureOrientation, decides which layout is inflated; buildUI then finds the widgets and
 * sizes the picture. updateView stores the title and applies its name and header colours, but the
 * picture is only requested in onAttachedToWindow, where a parent width can feed getPictureDimens.
 * Header colours come from nested title metadata and fall back to app resources.
 */
package com.ralvavan.afdptemplatenextgen.library.view.title;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvavan.afdptemplatemodule.utils.KioskParams;
import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.afdptemplatenextgen.activities.NextGenIssuesLibraryActivity;
import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.utils.CoverManager;
import com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.CacheSimpleDraweeView;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.util.StoreKitViewUtil;
import com.ralvavan.storekit.view.generic.StoreKitGenericItemView;
import com.facebook.drawee.drawable.ScaleTypeDrawable;
import com.facebook.drawee.drawable.ScalingUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Class LibraryTitleItemView
 */
public class LibraryTitleItemView extends StoreKitGenericItemView<Title> implements View.OnClickListener {

    /**
     * Orientation codes stored in _pictureOrientation; only PICTURE_LEFT picks the left layout, so
     * PICTURE_RIGHT and PICTURE_FULL both inflate the right-hand one.
     */
    public static final int PICTURE_LEFT = 0;
    public static final int PICTURE_RIGHT = 1;
    public static final int PICTURE_FULL = 2;

    /**
     * Margin in dips, converted to pixels and passed with PICTURE_PERCENT_WIDTH to
     * StoreKitViewUtil.getPercentScreen for the fallback picture width.
     */
    private static final int HORIZONTAL_MARGIN = 50;
    private static final int PICTURE_PERCENT_WIDTH = 65;

    /**
     * Keys into the title metadata: metadata[physicalData][header] is a map whose textColor and
     * backgroundColor entries are colour strings read by setHeaderColors.
     */
    public static final String PHYSICAL_DATA_KEY = "physicalData";
    public static final String HEADER_KEY = "header";
    public static final String BACKGROUND_COLOR_KEY = "backgroundColor";
    public static final String TEXT_COLOR_KEY = "textColor";

    /**
     * Intent extra keys under which onClick passes the title id and name to
     * NextGenIssuesLibraryActivity.
     */
    public static final String CURRENT_TITLE_ID = "currentTitleId";
    public static final String CURRENT_TITLE_NAME = "currentTitleName";

    // Widgets for the view
    private TextView _titleLabel;
    private CacheSimpleDraweeView _picture;
    private CardView _container;

    protected RelativeLayout _labelContainer;

    /**
     * One of the PICTURE_* codes; inflateLayout reads it, so it must be set before buildUI runs.
     */
    private int _pictureOrientation;

    public LibraryTitleItemView(Context context) {
        super(context);
    }

    public LibraryTitleItemView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public LibraryTitleItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // getInt(0, 0) reads the first attribute of the LibraryTitleItem styleable, so a missing
        // value gives 0, which is PICTURE_LEFT.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.LibraryTitleItem, 0, 0);
        try {
            int orientation = typedArray.getInt(0, 0);
            setPictureOrientation(orientation);
        } catch (Exception e) {
            setPictureOrientation(PICTURE_FULL);
        } finally {
            typedArray.recycle();
        }
    }

    @Override
    public void updateView(Title item) {
        // The picture is not reloaded here; loadPicture runs only on attach and reads the _data
        // stored at this point.
        _data = item;
        // Set the view
        setLabel();
        setHeaderColors();
    }

    /**
     * Set the picture orientation over the label
     *
     * @param pictureOrientation
     */
    public void setPictureOrientation(int pictureOrientation) {
        _pictureOrientation = pictureOrientation;

        // Every call re-runs buildUI, which inflates the chosen layout into this view and finds
        // the widgets again.
        buildUI();
    }

    protected void inflateLayout() {
        if (_pictureOrientation == PICTURE_LEFT) {
            // attachToRoot is true, so the inflated children join this view directly and the
            // findViewById calls in buildUI can reach them.
            LayoutInflater.from(getContext()).inflate(R.layout.library_title_item_left_view, this, true);
        } else {
            LayoutInflater.from(getContext()).inflate(R.layout.library_title_item_right_view, this, true);
        }

    }

    protected void buildUI() {

        // Inflate the layout previously set
        inflateLayout();

        // The whole item is the click target; onClick ignores clicks while no title is bound.
        setOnClickListener(this);

        // Find the widgets
        _titleLabel = (TextView) findViewById(R.id.title_label);
        _picture = (CacheSimpleDraweeView) findViewById(R.id.picture);
        // Until a URL is set, the picture shows the application's banner placeholder scaled to fit
        // inside the view.
        _picture.getHierarchy().setPlaceholderImage(
                new ScaleTypeDrawable(StoreKitApplication.getInstance().getBannerPlaceHolderView()
                        , ScalingUtils.ScaleType.FIT_CENTER));
        _labelContainer = (RelativeLayout) findViewById(R.id.label_container);
        _container = (CardView) findViewById(R.id.container);

        // Set the layout parameters for the picture
        setPictureLayoutParams();
    }

    private void setHeaderColors() {
        // Defaults used when the metadata has no header colours; from API 23 the theme-aware
        // getColor overload replaces the values read just above.
        int textColor = getResources().getColor(R.color.app_solid_primary_text_color);
        int backgroundColor = getResources().getColor(R.color.white);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            textColor = getResources().getColor(R.color.app_solid_primary_text_color, getContext().getTheme());
            backgroundColor = getResources().getColor(R.color.white, getContext().getTheme());
        }
        Map<String, Object> metadata = _data.getMetaDatas();

        // Walks metadata, then physicalData, then header, casting each level to a map; each colour
        // is applied only if its own key is present.
        if (metadata != null && !metadata.isEmpty() && metadata.containsKey(LibraryTitleItemView.PHYSICAL_DATA_KEY)) {
            Map<String, Object> physicalData = (Map<String, Object>) metadata.get(LibraryTitleItemView.PHYSICAL_DATA_KEY);
            if (physicalData.containsKey(LibraryTitleItemView.HEADER_KEY)) {
                Map<String, Object> header = (Map<String, Object>) physicalData.get(LibraryTitleItemView.HEADER_KEY);

                if (header.containsKey(LibraryTitleItemView.TEXT_COLOR_KEY)) {
                    // Color.parseColor accepts strings such as #RRGGBB or #AARRGGBB, so "#FF0000"
                    // gives opaque red, and it throws IllegalArgumentException on an unrecognised
                    // string.
                    textColor = Color.parseColor((String) header.get(LibraryTitleItemView.TEXT_COLOR_KEY));
                }

                if (header.containsKey(LibraryTitleItemView.BACKGROUND_COLOR_KEY)) {
                    backgroundColor = Color.parseColor((String) header.get(LibraryTitleItemView.BACKGROUND_COLOR_KEY));
                }
            }
        }
        _titleLabel.setTextColor(textColor);
        _container.setCardBackgroundColor(backgroundColor);
    }

    /**
     * Set the layout parameters for the picture based on the product Dimensions
     */
    private void setPictureLayoutParams() {
        Point size = getPictureDimens();

        // Set the picture width to liquid screen size
        ViewGroup.LayoutParams params = _picture.getLayoutParams();
        // On tablets the picture fills the item height and takes the computed width, and
        // setMinimumWidth keeps it from shrinking below that; on phones it spans the full width
        // with a height taken from getPercentScreen and converted by Pixels.
        if (KioskParams.isTablet(getContext())) {
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            params.width = size.x;
            _picture.setMinimumWidth(size.x);
        } else {
            params.height = Pixels.convertDipsToPixels(StoreKitViewUtil.getPercentScreen(getContext(), 10, 65, 0));
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        _picture.setLayoutParams(params);

    }

    private void loadPicture() {

        String cacheURL;
        List<String> ids = new ArrayList<>();

        Point size = getPictureDimens();

        //Check if there is a dedicated title picture (Header or banner TitlePicture)
        if (!_data.getHeaderImages().isEmpty()) {
            ids.addAll(_data.getHeaderImages());
            cacheURL = CoverManager.getInstance(getContext()).getHeaderTitleURL(size, ids.get(0),
                    ConnectionHelper.KyashuOperation.FILL);
        } else {
            ids.add(_data.getId());
            cacheURL = CoverManager.getInstance(getContext()).getImageURLForTitle(size, ids,
                    ConnectionHelper.KyashuOperation.FILL);
        }

        // An empty URL leaves the placeholder in place.
        if (!TextUtils.isEmpty(cacheURL)) {
            _picture.setImageURI(Uri.parse(cacheURL));
        }
    }

    /**
     * @return The size of the picture
     */
    private Point getPictureDimens() {
        // Percentage of the parent width given to the picture: 65 on tablets, 100 on phones.
        int margin = KioskParams.isTablet(getContext()) ? 65 : 100;

        // Determine the Product width
        int pictureWidth = StoreKitViewUtil
                .getPercentScreen(getContext(), 10, PICTURE_PERCENT_WIDTH, Pixels.convertDipsToPixels(HORIZONTAL_MARGIN));
        if (getParent() != null) {
            // Integer division runs before the multiplication, so a 1080-pixel parent on a tablet
            // gives 1080 / 100 = 10, times 65 = 650 pixels; a parent not yet laid out has width 0
            // and gives 0.
            pictureWidth = ((View) getParent()).getWidth() / 100 * margin;
        }

        // Fixed picture height
        int pictureHeight = Pixels.convertDipsToPixels(200);

        // The height is a fixed 200 dips in pixels; setPictureLayoutParams uses only the width,
        // while loadPicture passes both values to CoverManager.
        return new Point(pictureWidth, pictureHeight);
    }

    private void setLabel() {
        String titleLabel = _data.getName();

        // An empty or null name leaves the label's current text as it is.
        if (!TextUtils.isEmpty(titleLabel)) {
            _titleLabel.setText(titleLabel);
        }
    }

    @Override
    public void onClick(View v) {
        // Does nothing until updateView has bound a title.
        if (_data != null) {
            Intent intent = new Intent(getContext(), NextGenIssuesLibraryActivity.class);

            intent.putExtra(CURRENT_TITLE_ID, _data.getId());
            intent.putExtra(CURRENT_TITLE_NAME, _data.getName());

            getContext().startActivity(intent);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The picture is requested here rather than in updateView, so that getPictureDimens can
        // use the parent's width.
        loadPicture();
    }
}
