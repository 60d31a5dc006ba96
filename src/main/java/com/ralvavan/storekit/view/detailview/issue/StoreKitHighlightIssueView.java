/*
 * Shows one issue from the kiosk as a highlighted card: its cover, a blurred copy of the cover
 * behind it, name, subtitle, title label, and the buttons that act on it (buy, read, download,
 * cancel, delete, preview and subscription). updateView binds an IssueKiosk, registers this view
 * as its observer, passes the issue to the issue-detail controller and to the subscription view
 * controller, then fills the texts and covers and works out which buttons show. Each later model
 * change runs only the button-state calculation again. A click disables every control before it
 * asks the controller to act, and the controls come back when the window becomes visible again.
 * Colours taken from the blurred background feed a shared palette that recolours the buttons, and
 * attaching or detaching the view adds or removes its registrations.
 */
package com.ralvavan.storekit.view.detailview.issue;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.Palette;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskDialogListener;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.SourceKiosk;
import com.ralvavan.dp.kioskwidgets.model.utils.CoverURL;
import com.ralvavan.dp.kioskwidgets.model.utils.IssueKioskUtils;
import com.ralvavan.dp.kioskwidgets.utils.CoverManager;
import com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.CacheSimpleDraweeView;
import com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.PostProcessorCacheDraweeView;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.controller.implement.StoreKitSubscriptionViewController;
import com.ralvavan.storekit.controller.implement.SubscriptionController;
import com.ralvavan.storekit.controller.interfaces.StoreKitIssueDetailControllerInterface;
import com.ralvavan.storekit.controller.listener.StoreKitIssueDetailControllerListener;
import com.ralvavan.storekit.controller.listener.SubscriptionViewListener;
import com.ralvavan.storekit.util.StoreKitViewUtil;
import com.ralvavan.storekit.util.palette.StoreKitPalette;
import com.ralvavan.storekit.view.R;
import com.ralvavan.storekit.view.detailview.subscription.StoreKitSubscriptionActivity;
import com.ralvavan.storekit.view.detailview.subscription.SubscriptionPopupView;
import com.ralvavan.storekit.view.generic.StoreKitGenericItemView;
import com.ralvavan.utils.BitmapUtils;
import com.ralvavan.utils.CollectionsUtils;
import com.ralvavan.utils.DialogUtils;
import com.ralvavan.utils.Internet;
import com.ralvavan.utils.observer.AFIObserver;
import com.facebook.common.references.CloseableReference;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScaleTypeDrawable;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * One object takes several roles: observer of the bound issue, click listener for every control,
 * listener of the issue-detail controller, subscription listener, and the listener that shows read
 * dialogs through showInfoDialog.
 */
public class StoreKitHighlightIssueView extends StoreKitGenericItemView<IssueKiosk> implements AFIObserver<IssueKiosk>, View.OnClickListener, StoreKitIssueDetailControllerListener, SubscriptionViewListener, KioskDialogListener {

    /**
     * Selector for getColor that picks the light text colour, or the palette's light colour when
     * the palette applies.
     */
    protected static final int LIGHT_COLOR = 0;

    /**
     * Selector for getColor; getColor treats any value other than LIGHT_COLOR as this dark control
     * colour.
     */
    protected static final int DARK_COLOR = 1;

    /**
     * The bound issue, null until updateView runs. onClick, setPriceText, onTitleGot and the state
     * methods read it directly, so they expect updateView to have been called first.
     */
    protected IssueKiosk _issueKiosk;

    // view components
    protected CacheSimpleDraweeView _issueCoverImage;

    /**
     * Background that shows a blurred copy of the cover. The postprocessor set in
     * initializePreviewBackground also extracts the palette from it.
     */
    protected PostProcessorCacheDraweeView _backgroundImage;

    protected TextView _issueNameText;

    protected TextView _issueDateText;

    // Label to print the title info if there are multi-title in the
    // application
    protected TextView _issueLabelText;

    protected Button _readControl;

    protected Button _downloadControl;

    protected Button _buyControl;

    protected Button _deleteControl;

    protected Button _cancelControl;

    /**
     * Holds the read-preview controls; it is shown instead of _getPreviewControl once the preview
     * source is readable.
     */
    protected LinearLayout _previewContainer;

    protected Button _getPreviewControl;

    protected Button _readPreviewControl;

    protected ImageButton _deletePreviewControl;

    protected Button _subscriptionControl;

    // Download related UI widgets
    protected ProgressBar _downloadIndicator;

    // Progress of the Issue download
    protected TextView _issueProgressText;

    /**
     * Shared controller from the application's factory. It receives the current issue in
     * updateView and reports back through the StoreKitIssueDetailControllerListener callbacks;
     * this view adds itself as a listener on creation and on attach, and removes itself on detach.
     */
    protected StoreKitIssueDetailControllerInterface _controller;

    /**
     * Default-locale date format. The text it produces in setUIValues is overwritten straight away
     * by the DescriptionType text.
     */
    protected static final DateFormat DATE_FORMAT_INSTANCE = DateFormat.getDateInstance();

    /**
     * Bundle key for the title id that displaySubscriptionView passes to
     * StoreKitSubscriptionActivity.
     */
    public static final String SUBSCRIPTION_TITLE_ID_KEY = "subscription.titleid.key";

    /**
     * Read from resources in initializeAndBuildUI before setButtonTextColor runs, so the first
     * colouring already respects it; it also gates palette extraction in postProcess.
     */
    protected boolean _isPaletteEnable = true;

    /**
     * Static cache filled lazily by getDateFormat and shared by every instance and by
     * DescriptionType.
     */
    protected static SimpleDateFormat sDateFormat = null;

    protected StoreKitSubscriptionViewController _subscriptionViewController;

    /**
     * Set to true when showSubscriptionButton hides a visible subscription button.
     */
    boolean _askForRemove = false;

    public StoreKitHighlightIssueView(Context context) {
        this(context, null);
    }

    public StoreKitHighlightIssueView(Context context, AttributeSet attrs) {
        // Passes -1 as the default style attribute to the three-argument constructor.
        this(context, attrs, -1);
    }

    public StoreKitHighlightIssueView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    /**
     * The order matters: the layout must be inflated before initializeAndBuildUI looks up child
     * views, or every findViewById in buildUI returns null.
     */
    protected void initialize() {
        initializeController();

        inflateCustomView();

        initializeAndBuildUI();
    }

    protected void initializeController() {
        // The controller comes from the application singleton's factory rather than being created
        // here.
        _controller = StoreKitApplication.getInstance().getStoreKitControllerFactory().getStoreKitIssueDetailController();
        _subscriptionViewController = new StoreKitSubscriptionViewController(getContext());
        _controller.addIssueDetailListener(this);
    }

    /**
     * buildUI must run first because every later step touches the looked-up views. The palette
     * flag is read before setButtonTextColor because getColor checks it.
     */
    protected void initializeAndBuildUI() {
        buildUI();
        setUIListeners();
        initializePreviewBackground();
        _isPaletteEnable = getResources().getBoolean(R.bool.app_is_palette_enable);
        setButtonTextColor();
    }

    protected void inflateCustomView() {
        // attachToRoot is true, so the layout's children are added directly under this view and
        // findViewById on this view finds them.
        LayoutInflater.from(getContext()).inflate(R.layout.issue_detail_highlight_view, this, true);
    }

    private void buildUI() {

        _backgroundImage = (PostProcessorCacheDraweeView) findViewById(R.id.background_image);

        _issueCoverImage = (CacheSimpleDraweeView) findViewById(R.id.issue_cover_image);
        // While Fresco loads the cover, the application's placeholder is shown, center-cropped.
        _issueCoverImage.getHierarchy().setPlaceholderImage(new ScaleTypeDrawable(StoreKitApplication.getInstance().getItemPlaceHolderView(), ScalingUtils.ScaleType.CENTER_CROP));

        _issueNameText = (TextView) findViewById(R.id.issue_title_text);
        _issueDateText = (TextView) findViewById(R.id.issue_date_text);
        _issueLabelText = (TextView) findViewById(R.id.issue_label_text);

        // The issue name is shown only when the app is configured for several titles.
        if (!getResources().getBoolean(R.bool.afsmt_multi_title)) {
            _issueNameText.setVisibility(View.GONE);
        }

        _readControl = (Button) findViewById(R.id.read_control);
        _downloadControl = (Button) findViewById(R.id.download_control);
        _buyControl = (Button) findViewById(R.id.buy_control);
        _deleteControl = (Button) findViewById(R.id.delete_control);
        _cancelControl = (Button) findViewById(R.id.cancel_control);
        _previewContainer = (LinearLayout) findViewById(R.id.preview_container);
        _downloadIndicator = (ProgressBar) findViewById(R.id.highlighted_issue_progress);
        _issueProgressText = (TextView) findViewById(R.id.highlighted_issue_progress_text);
        _getPreviewControl = (Button) findViewById(R.id.get_preview_control);
        _readPreviewControl = (Button) findViewById(R.id.read_preview_control);
        _deletePreviewControl = (ImageButton) findViewById(R.id.delete_preview_control);
        _subscriptionControl = (Button) findViewById(R.id.subscription_control);

        // Adds the underline flag while keeping the label's existing paint flags.
        _issueLabelText.setPaintFlags(_issueLabelText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    private void setUIListeners() {
        _readControl.setOnClickListener(this);
        _downloadControl.setOnClickListener(this);
        _buyControl.setOnClickListener(this);
        _deleteControl.setOnClickListener(this);
        _cancelControl.setOnClickListener(this);
        _getPreviewControl.setOnClickListener(this);
        _readPreviewControl.setOnClickListener(this);
        _deletePreviewControl.setOnClickListener(this);
        _subscriptionControl.setOnClickListener(this);
    }

    @Override
    public void updateView(IssueKiosk issueKiosk) {
        if (_issueKiosk != null) {
            _issueKiosk.removeObserver(this);
        }
        _issueKiosk = issueKiosk;
        _controller.setCurrentIssueKiosk(issueKiosk);
        // Subscription callbacks for the issue's title arrive on this view through
        // SubscriptionViewListener.
        _subscriptionViewController.listenToSubscriptions(_issueKiosk.getTitleBundleId(), this);
        _issueKiosk.addObserver(this);

        // Texts and covers are set once per bind. setUIState then works out button visibility, and
        // updateModel repeats only that part.
        setUIValues();
        setUIState();
    }

    @Override
    public void updateModel(IssueKiosk model) {
        if (model != null) {
            setUIState();
        }
    }

    @Override
    public void onTitleGot(Title title, @Nullable ConnectionError error) {
        if (title != null) {
            _issueKiosk.setTitle(title);
            _issueLabelText.setText(title.getName());
        }
    }

    @Override
    public void onIssueBoughtSucceed(@NonNull String productId) {
        final SourceKiosk sourceKiosk = IssueKioskUtils.getBestSource(getContext(), _issueKiosk, SourceInfo.SourceType.CONTENT);
        if (sourceKiosk != null) {
            disableControl();
            _controller.download(sourceKiosk.getId());
        }
    }

    private void setUIValues() {
        if (_issueKiosk != null) {
            // The subtitle type is chosen by an integer resource. fromId throws
            // IllegalArgumentException for an id that matches no constant; the date type is used
            // when the result is null.
            DescriptionType labelConfig = DescriptionType.fromId(getResources().getInteger(R.integer.afsmt_issue_cellview_subtitle_type));
            DescriptionType type = (labelConfig == null) ? DescriptionType.date : labelConfig;

            _issueNameText.setText(_issueKiosk.getName());
            _issueDateText.setText(DATE_FORMAT_INSTANCE.format(_issueKiosk.getPublicationDate()));

            // This replaces the plain date set just above with the configured description; for
            // example, type price shows the issue's price string.
            _issueDateText.setText(type.getDescriptionText(getContext(), _issueKiosk));

            setCovers();
            setLabelValue();
        }
    }

    /**
     * In multi-title mode the label shows the title name. When the title or its name is missing,
     * the controller is asked for it and onTitleGot fills the label later.
     */
    protected void setLabelValue() {
        if (getResources().getBoolean(R.bool.afsmt_multi_title)) {
            _issueLabelText.setVisibility(View.VISIBLE);
            Title title = _issueKiosk.getTitle();
            if (title == null) {
                _controller.getTitle();
            } else {
                if (title.getName() != null) {
                    _issueLabelText.setText(title.getName());
                } else {
                    _controller.getTitle();
                }
            }
        }
        else {
            _issueLabelText.setVisibility(View.GONE);
        }
    }

    private void setCovers() {
        int width;
        // Tablets and phones call getPercentScreen with the same arguments except the third, which
        // is 30 on tablets and 50 on phones. The height is always the banner-height dimension.
        if (getResources().getBoolean(R.bool.app_is_tablet)) {
            width = StoreKitViewUtil.getPercentScreen(getContext(), 10, 30, 0);
        }
        else {
            width = StoreKitViewUtil.getPercentScreen(getContext(), 10, 50, 0);
        }
        int height = getContext().getResources().getDimensionPixelSize(R.dimen.storekit_detailview_issue_banner_height);
        Point coverSize = new Point(width, height);

        String coverId = _issueKiosk.getCoverId();
        // The cover URL pair is chosen from the issue's best source for the target size. The
        // cached URL is loaded as the low-resolution image and is shown until the requested URL
        // finishes.
        CoverURL url = IssueKioskUtils.getCoverURLFromBestSource(getContext(), _issueKiosk, coverSize);
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setLowResImageRequest(ImageRequest.fromUri(url.getCachedURL()))
                .setImageRequest(ImageRequest.fromUri(url.getRequestedURL()))
                .setOldController(_issueCoverImage.getController())
                .setControllerListener(new BaseControllerListener<ImageInfo>()
                {
                    // Once the full image arrives, the cover view takes the image's own pixel
                    // width and height instead of the computed target size.
                    @Override
                    public void onFinalImageSet(
                            String id,
                            ImageInfo imageInfo,
                            Animatable anim) {
                        _issueCoverImage.getLayoutParams().height = imageInfo.getHeight();
                        _issueCoverImage.getLayoutParams().width = imageInfo.getWidth();
                        _issueCoverImage.requestLayout();
                    }
                })
                .build();

        _issueCoverImage.setController(controller);

        // The background is matched against a 40 by 40 cached version of the cover, found by cover
        // id. The requested URL is used for the comparison when no such cached version exists.
        Point backgroundSize = new Point(40, 40);
        String backgroundCacheVersion = CoverManager.getInstance(getContext()).getImageURLFromCache(backgroundSize, coverId, null);
        String backgroundUrl = backgroundCacheVersion != null ? backgroundCacheVersion : url.getRequestedURL();
        // The background is set again only when its URL differs, so rebinding the same issue does
        // not reload and reblur the background.
        if (_backgroundImage.getUrl() == null || !_backgroundImage.getUrl().equals(backgroundUrl)) {
            _backgroundImage.setImageUrl(url.getRequestedURL(), backgroundCacheVersion);
        }
    }

    /**
     * With an issue that is not acquired, the preview controls are set first and then the shared
     * buttons. The second, unconditional block decides the final call, with isPreviewDownloading
     * true only when a preview exists and is downloading. With an acquired issue, buy and preview
     * are hidden and the content source drives the rest. With no bound issue, the not-acquired
     * state is applied.
     */
    private void setUIState() {
        if (_issueKiosk != null) {
            SourceKiosk sourceKioskContent = IssueKioskUtils.getBestSource(getContext(), _issueKiosk, SourceInfo.SourceType.CONTENT);
            SourceKiosk sourceKioskPreview = IssueKioskUtils.getBestSource(getContext(), _issueKiosk, SourceInfo.SourceType.PREVIEW);

            if (_issueKiosk.isAcquired() == false) {

                if (sourceKioskPreview != null) {

                    displayPreviewControlState(sourceKioskPreview);

                    if (sourceKioskPreview.isDownloading()) {
                        setNotAcquiredState(true);
                    }
                    else {
                        setNotAcquiredState(false);
                    }
                }

                // Override previous value
                if (sourceKioskPreview != null && sourceKioskPreview.isDownloading()) {
                    setNotAcquiredState(true);
                }
                else {
                    setNotAcquiredState(false);
                }

            } else {
                setAcquiredState();

                // Content source may be unavailable
                if (sourceKioskContent != null) {
                    displayContentControlState(sourceKioskContent, sourceKioskPreview);
                } else {
                    // Without a content source, only cancel and the progress bar are hidden; the
                    // other buttons keep their earlier visibility.
                    _cancelControl.setVisibility(View.GONE);
                    _downloadIndicator.setVisibility(View.GONE);
                }
            }
        } else {
            setNotAcquiredState(false);
        }
    }

    /**
     * Traced example: not downloading, readable, progress 60 shows download (to resume) and hides
     * cancel, read and delete, unless a fully downloaded preview brings delete back. At progress
     * 100 and not cancelling, read and delete show and download hides. While the issue is
     * downloading, cancel shows, download hides, and read shows when the issue is already
     * readable.
     */
    private void displayContentControlState(SourceKiosk sourceKioskContent, SourceKiosk sourceKioskPreview) {
        final int downloadControlVisible = (((sourceKioskContent.isDownloading() || sourceKioskContent.isReadable()) == false) || (sourceKioskContent.isDownloading() == false && sourceKioskContent.isReadable() == true && sourceKioskContent
                .getGlobalDownloadProgress() < 100)) ? View.VISIBLE : View.GONE;
        _downloadControl.setVisibility(downloadControlVisible);
        _downloadControl.setEnabled(downloadControlVisible == View.VISIBLE);

        int cancelControlVisible = (sourceKioskContent.isDownloading()) ? View.VISIBLE : View.GONE;
        _cancelControl.setVisibility(cancelControlVisible);
        _cancelControl.setEnabled(cancelControlVisible == View.VISIBLE);

        int deleteControlVisible = (sourceKioskContent.isDownloading() == false && sourceKioskContent.isReadable() == true && sourceKioskContent.getGlobalDownloadProgress() == 100) ? View.VISIBLE : View.GONE;
        // A fully downloaded, idle preview also shows the delete button when the content itself
        // cannot be deleted yet.
        if (deleteControlVisible == View.GONE && sourceKioskPreview != null) {
            deleteControlVisible = (sourceKioskPreview.isDownloading() == false && sourceKioskPreview.isReadable() == true && sourceKioskPreview.getGlobalDownloadProgress() == 100) ? View.VISIBLE : View.GONE;
        }
        _deleteControl.setVisibility(deleteControlVisible);
        _deleteControl.setEnabled(deleteControlVisible == View.VISIBLE);

        final int readControlVisible = ((sourceKioskContent.isReadable() && sourceKioskContent.isDownloading()) || (sourceKioskContent.isDownloading() == false && sourceKioskContent.isReadable() == true && sourceKioskContent
                .getGlobalDownloadProgress() == 100 && sourceKioskContent.isDownloadCancelling() == false)) ? View.VISIBLE : View.GONE;
        _readControl.setVisibility(readControlVisible);
        _readControl.setEnabled(readControlVisible == View.VISIBLE);

        // The translucent black overlay marks a download in progress. The else-if clears it only
        // when no preview is downloading, so an overlay set for the preview stays.
        if (sourceKioskContent.isDownloading()) {
            _issueCoverImage.setColorFilter(getResources().getColor(R.color.black_translucent), PorterDuff.Mode.DST_ATOP);
            _downloadIndicator.setVisibility(View.VISIBLE);
            _downloadIndicator.setEnabled(true);
        } else if (sourceKioskPreview == null || sourceKioskPreview.isDownloading() == false) {
            _issueCoverImage.setColorFilter(null);

            _issueProgressText.setText("");
            _downloadIndicator.setVisibility(View.GONE);
        }

        // Acquired and already downloading
        if (sourceKioskContent.isDownloading() && (sourceKioskContent.getGlobalDownloadProgress() > 0 || sourceKioskContent.getFirstPartDownloadProgress() > 0)) {
            setDownloadIndicatorProgress(sourceKioskContent.getFirstPartDownloadProgress(), sourceKioskContent.getGlobalDownloadProgress());

            _issueProgressText.setText(getResources().getString(R.string.issue_detail_progress_text, sourceKioskContent.getGlobalDownloadProgress()) + " %");
        }
    }

    /**
     * A readable preview swaps the get-preview button for the preview container. Otherwise
     * get-preview shows, and while the preview downloads a progress of 0 shows only the wait text
     * without a bar.
     */
    private void displayPreviewControlState(SourceKiosk sourceKioskPreview) {
        if (sourceKioskPreview.isReadable()) {
            _getPreviewControl.setVisibility(View.GONE);
            _previewContainer.setVisibility(View.VISIBLE);
            _readPreviewControl.setEnabled(true);
            int color = getResources().getColor(R.color.app_solid_text_light_color);
            _readPreviewControl.setTextColor(color);
            _readPreviewControl.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        } else {
            _getPreviewControl.setEnabled(true);
            _getPreviewControl.setVisibility(View.VISIBLE);
            _previewContainer.setVisibility(View.GONE);

            if (sourceKioskPreview.isDownloading()) {
                if (sourceKioskPreview.getGlobalDownloadProgress() == 0) {
                    // The download has not begun yet so do not
                    // display the progress bar
                    _downloadIndicator.setVisibility(View.GONE);
                    _issueProgressText.setText(getResources().getString(R.string.issue_detail_progress_wait));
                } else {
                    _downloadIndicator.setEnabled(true);
                    _downloadIndicator.setVisibility(View.VISIBLE);
                    setDownloadIndicatorProgress(sourceKioskPreview.getFirstPartDownloadProgress(), sourceKioskPreview.getGlobalDownloadProgress());
                    _issueProgressText.setText(getResources().getString(R.string.issue_detail_progress_text, sourceKioskPreview.getGlobalDownloadProgress()) + " %");
                }
                _issueCoverImage.setColorFilter(getResources().getColor(R.color.black_translucent), PorterDuff.Mode.DST_ATOP);
            } else {
                _issueCoverImage.setColorFilter(null);
            }
        }
    }

    /**
     * Buy is visible in every case but ends up enabled only when a content source exists, so a
     * missing content source leaves it visible and greyed out. Read, delete, cancel and download
     * are always hidden here.
     */
    private void setNotAcquiredState(boolean isPreviewDownloading) {
        _buyControl.setEnabled(true);
        _buyControl.setVisibility(View.VISIBLE);
        SourceKiosk source = IssueKioskUtils.getBestSource(getContext(), _issueKiosk, SourceInfo.SourceType.PREVIEW);
        if (source != null) {
            if (source.isReadable() == false) {
                _getPreviewControl.setEnabled(true);
                _getPreviewControl.setVisibility(View.VISIBLE);
                _previewContainer.setVisibility(View.GONE);
            } else {
                _getPreviewControl.setVisibility(View.GONE);
                _previewContainer.setVisibility(View.VISIBLE);
            }
        } else {
            _getPreviewControl.setVisibility(View.GONE);
            _previewContainer.setVisibility(View.GONE);
        }

        final SourceKiosk sourceKioskContent = IssueKioskUtils.getBestSource(getContext(), _issueKiosk, SourceInfo.SourceType.CONTENT);
        _buyControl.setEnabled((sourceKioskContent != null));
        _readControl.setVisibility(View.GONE);
        _deleteControl.setVisibility(View.GONE);
        _cancelControl.setVisibility(View.GONE);
        _downloadControl.setVisibility(View.GONE);

        // When no preview is downloading, the overlay, progress text and bar are cleared, and
        // read-preview gets back the light colour it lost when the preview download started in
        // onClick.
        if (isPreviewDownloading == false) {
            _issueCoverImage.setColorFilter(null);

            _readPreviewControl.setEnabled(true);
            int color = getResources().getColor(R.color.app_solid_text_light_color);
            _readPreviewControl.setTextColor(color);
            _readPreviewControl.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

            _downloadIndicator.setVisibility(View.GONE);
            _issueProgressText.setText("");
        }

        // The buy text is set last so it matches the current metadata and price.
        setPriceText();
    }

    /**
     * Once acquired, no purchase or preview control is offered; the content controls are set by
     * displayContentControlState.
     */
    private void setAcquiredState() {
        _buyControl.setVisibility(View.GONE);
        _previewContainer.setVisibility(View.GONE);
        _getPreviewControl.setVisibility(View.GONE);
    }

    /**
     * Priority order: the requireAuthentication metadata flag (false when absent) shows the login
     * text, then a non-null price is formatted into the buy text, and otherwise the free text is
     * shown.
     */
    protected void setPriceText() {
        if (CollectionsUtils.optBooleanFromMap(_issueKiosk.getMetaDatas(), "requireAuthentication", false)) {
            _buyControl.setText(getResources().getString(R.string.login_popup_validate_text));
        } else if (_issueKiosk.getPrice() != null) {
            _buyControl.setText(String.format(getResources().getString(R.string.issue_detail_buy_text), _issueKiosk.getPrice()));
        } else {
            _buyControl.setText(getResources().getString(R.string.issue_detail_free_text));
        }
    }

    /**
     * @param secondaryProgress (-1 if unchanged)
     * @param primaryProgress
     */
    private void setDownloadIndicatorProgress(final int secondaryProgress, final int primaryProgress) {
        _downloadIndicator.setProgress(primaryProgress);
        if (secondaryProgress > -1) {
            _downloadIndicator.setSecondaryProgress(secondaryProgress);
        }
    }

    /**
     * Shows a long toast when there is no connection, so each caller only needs to check the
     * returned flag.
     */
    private boolean checkNetworkAvailability() {
        boolean isNetworkAvailable = Internet.checkInternetConnection(getContext());

        if (!isNetworkAvailable) {
            Toast.makeText(getContext(), R.string.issue_detail_no_internet_toast, Toast.LENGTH_LONG).show();
        }

        return isNetworkAvailable;
    }

    @Override
    public void onClick(View view) {
        int controlId = view.getId();
        SourceKiosk sourceKioskContent = IssueKioskUtils.getBestSource(getContext(), _issueKiosk, SourceInfo.SourceType.CONTENT);
        SourceKiosk sourceKioskPreview = IssueKioskUtils.getBestSource(getContext(), _issueKiosk, SourceInfo.SourceType.PREVIEW);
        if (controlId == R.id.read_control && sourceKioskContent != null) {
            // Registers this view with the issue manager, so dialogs raised while opening the
            // issue come back through showInfoDialog.
            StoreKitApplication.getInstance().getKioskKitManagerFactory().getIssueManager().setReadDialogListener(this);
            disableControl();
            _controller.read((AppCompatActivity) getContext(), sourceKioskContent.getId(), null, _issueKiosk.getId(), this);
        } else if (controlId == R.id.download_control && sourceKioskContent != null) {
            if (checkNetworkAvailability()) {
                disableControl();
                _controller.download(sourceKioskContent.getId());
            }
        } else if (controlId == R.id.buy_control && sourceKioskContent != null) {
            onBuyIssue(sourceKioskContent, sourceKioskPreview);
        } else if (controlId == R.id.cancel_control && sourceKioskContent != null) {
            disableControl();
            _controller.cancelDownload(sourceKioskContent.getId());

            // The progress text and both bars reset right away instead of waiting for the issue's
            // next update.
            _issueProgressText.setText("");
            _downloadIndicator.setProgress(0);
            _downloadIndicator.setSecondaryProgress(0);
        } else if (controlId == R.id.delete_control) {
            // Deleting content asks for confirmation first; deleting the preview further down does
            // not.
            displayConfirmationPopup();
        } else if (controlId == R.id.subscription_control) {
            if (checkNetworkAvailability()) {
                displaySubscriptionView();
            }
        } else if (controlId == R.id.get_preview_control) {
            if (checkNetworkAvailability() && sourceKioskPreview != null && sourceKioskPreview.isReadable() == false) {
                disableControl();
                _controller.download(sourceKioskPreview.getId());
                // While the preview downloads, read-preview is disabled and tinted with the light
                // colour. setNotAcquiredState restores it once no preview is downloading.
                _readPreviewControl.setEnabled(false);
                _readPreviewControl.setTextColor(getColor(LIGHT_COLOR));
                _readPreviewControl.getBackground().setColorFilter(getColor(LIGHT_COLOR), PorterDuff.Mode.SRC_ATOP);
            }
        } else if (controlId == R.id.read_preview_control) {
            disableControl();
            if (sourceKioskPreview != null) {
                // The preview is opened with the id of the preview source's own issue.
                _controller.read((AppCompatActivity) getContext(), sourceKioskPreview.getId(), null, sourceKioskPreview.getIssue().getId(), this);
            }
        } else if (controlId == R.id.delete_preview_control) {
            disableControl();
            _controller.delete();
        }
    }

    /**
     * Issues that need authentication go to showAccountPopup instead of a purchase. Otherwise,
     * with a connection, buying starts and a preview download that is still running is cancelled,
     * with its progress cleared.
     */
    protected void onBuyIssue(SourceKiosk sourceKioskContent, SourceKiosk sourceKioskPreview) {
        if (CollectionsUtils.optBooleanFromMap(_issueKiosk.getMetaDatas(), "requireAuthentication", false)) {
            showAccountPopup();
        } else if (checkNetworkAvailability()) {

            disableControl();

            _controller.buy((AppCompatActivity) getContext(), SourceInfo.SourceType.CONTENT, sourceKioskContent.getFormatType());

            // if the preview is still downloading, cancel it
            if (sourceKioskPreview != null && sourceKioskPreview.isDownloading()) {
                _controller.cancelDownload(sourceKioskPreview.getId());
                _downloadIndicator.setVisibility(View.GONE);
                _issueProgressText.setText("");
                _downloadIndicator.setProgress(0);
                _downloadIndicator.setSecondaryProgress(0);
            }
        }
    }

    /**
     * Does nothing here; it is the hook for issues whose metadata sets requireAuthentication, and
     * subclasses can override it.
     */
    protected void showAccountPopup() {
    }

    /**
     * Only a positive answer disables the controls and deletes; a negative answer or a cancelled
     * dialog leaves everything unchanged.
     */
    private void displayConfirmationPopup() {
        DialogUtils.showSimpleQuestionDial(getContext(), R.style.ThemeLightAlertDialog, 0,
                getResources().getString(R.string.issue_detail_confirm_delete_title),
                getResources().getString(R.string.issue_detail_confirm_delete_label),
                getResources().getString(R.string.yes),
                getResources().getString(R.string.no),
                new DialogUtils.SimpleQuestionListener() {

                    @Override
                    public void dialogResponse(boolean response, Object callerTag) {
                        if (response) {
                            disableControl();
                            _controller.delete();
                        }

                    }

                    @Override
                    public void dialogCancelled(Object callerTag) {

                    }
                }, null);
    }

    /**
     * Starts from the resource colour for the selector. When the palette is enabled and the host
     * context implements the palette interface, the palette's colour is used, with the same
     * resource colour passed as its fallback argument.
     */
    private int getColor(final int COLOR_TYPE) {
        int color;

        if (COLOR_TYPE == LIGHT_COLOR) {
            color = getResources().getColor(R.color.app_solid_text_light_color);
        } else {
            color = getResources().getColor(R.color.app_solid_control_background_color);
        }

        if (_isPaletteEnable && getContext() instanceof StoreKitPalette.StoreKitPaletteInterface) {
            StoreKitPalette.StoreKitPaletteInterface paletteManagerInterface = ((StoreKitPalette.StoreKitPaletteInterface) getContext());

            if (COLOR_TYPE == LIGHT_COLOR) {
                color = paletteManagerInterface.getStoreKitPalette().getLightColor(getResources().getColor(R.color.app_solid_text_light_color));
            } else {
                color = paletteManagerInterface.getStoreKitPalette().getDarkColor(getResources().getColor(R.color.app_solid_control_background_color));
            }
        }
        return color;
    }

    /**
     * Disabled buttons get light grey text, and every other state gets the dark colour. The empty
     * state set matches everything, so it must stay last in the list, or the disabled entry would
     * never be reached.
     */
    private void setButtonTextColor() {
        int colorOn = getColor(DARK_COLOR);
        int colorOff = getColor(LIGHT_COLOR);
        int colorLigth = getResources().getColor(R.color.app_solid_text_light_color);

        // set color for texts
        int states[][] = {{-android.R.attr.state_enabled}, {}};
        int colors[] = {Color.LTGRAY, colorOn};
        ColorStateList colorList = new ColorStateList(states, colors);
        _buyControl.setTextColor(colorList);
        _readControl.setTextColor(colorList);
        _downloadControl.setTextColor(colorList);

        // set color for filter
        _deleteControl.getBackground().setColorFilter(colorLigth, PorterDuff.Mode.SRC_ATOP);
        _cancelControl.getBackground().setColorFilter(colorLigth, PorterDuff.Mode.SRC_ATOP);
        _readPreviewControl.getBackground().setColorFilter(colorLigth, PorterDuff.Mode.SRC_ATOP);
        _getPreviewControl.getBackground().setColorFilter(colorLigth, PorterDuff.Mode.SRC_ATOP);
        _subscriptionControl.getBackground().setColorFilter(colorLigth, PorterDuff.Mode.SRC_ATOP);

        // Download indicator background
        LayerDrawable progressLayerDrawable = (LayerDrawable) _downloadIndicator.getProgressDrawable();
        Drawable backgroundDrawable = progressLayerDrawable.getDrawable(0);
        Drawable secondaryDrawable = progressLayerDrawable.getDrawable(1);
        Drawable primaryDrawable = progressLayerDrawable.getDrawable(2);

        // The track is tinted near-white, the secondary bar gets the dark colour and the primary
        // bar gets the light colour.
        backgroundDrawable.setColorFilter(Color.rgb(250, 250, 250), PorterDuff.Mode.SRC_ATOP);
        secondaryDrawable.setColorFilter(colorOn, PorterDuff.Mode.SRC_ATOP);
        primaryDrawable.setColorFilter(colorOff, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * The blur postprocessor is registered under a fixed name, and center-crop makes the blurred
     * image fill the background.
     */
    protected void initializePreviewBackground() {

        _backgroundImage.init("_issueDetailViewBlurPostprocessor", new PostProcessorCacheDraweeView.PostProcessorAction() {

            @Override
            public Bitmap postProcessBeforeDisplay(Bitmap bitmap) {
                return null;
            }

            // Allocates a bitmap the size of the source, blurs into it, and returns a clone of the
            // reference. The finally block closes the original reference, so the caller owns only
            // the clone. Any exception is logged and the method returns null.
            @Override
            public CloseableReference<Bitmap> process(Bitmap src, PlatformBitmapFactory bitmapFactory) {
                CloseableReference<Bitmap> bitmapRef = null;
                try {
                    bitmapRef = bitmapFactory.createBitmap(src.getWidth(), src.getHeight());
                    BitmapUtils.fastblur(getContext(), src, bitmapRef.get(), 12);
                    return CloseableReference.cloneOrNull(bitmapRef);
                } catch (Exception e) {
                    Log.d("HightlightIssue", "Exception while blurring bitmap");
                    e.printStackTrace();
                } finally {
                    CloseableReference.closeSafely(bitmapRef);
                }
                return null;
            }

            @Override
            public void postProcess(Bitmap sourceBitmap, Bitmap processedBitmap) {
                if (sourceBitmap != null && _isPaletteEnable) {
                    try {
                        Palette.from(sourceBitmap).generate(new Palette.PaletteAsyncListener() {
                            @Override
                            public void onGenerated(Palette palette) {
                                if (getContext() instanceof StoreKitPalette.StoreKitPaletteInterface) {
                                    StoreKitPalette.StoreKitPaletteInterface paletteManagerInterface = ((StoreKitPalette.StoreKitPaletteInterface) getContext());

                                    int darkColor = palette.getDarkMutedColor(palette.getDarkVibrantColor(getResources().getColor(R.color.app_solid_primary_dark_color)));
                                    paletteManagerInterface.getStoreKitPalette().setDarkColor(darkColor);

                                    int lightColor = palette.getLightMutedColor(palette.getLightVibrantColor(getResources().getColor(R.color.app_solid_primary_color)));
                                    paletteManagerInterface.getStoreKitPalette().setLightColor(lightColor);

                                    paletteManagerInterface.getStoreKitPalette().notifyPaletteListener(palette);


                                    setButtonTextColor();
                                }
                            }
                        });
                    }
                    catch (Exception e) {
                    }
                }
            }

        });

        _backgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    @Override
    public void onIssueBoughtFailed(@Nullable ConnectionError error) {}

    @Override
    public void removeAllViews() {
        if (_issueKiosk != null) {
            _issueKiosk.removeObserver(this);
        }
        super.removeAllViews();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (_issueKiosk != null) {
            _issueKiosk.removeObserver(this);
        }

        if (_controller != null) {
            _controller.removeIssueDetailListener(this);
        }

        if (_subscriptionViewController != null) {
            _subscriptionViewController.finish();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (_issueKiosk != null) {
            _issueKiosk.addObserver(this);
            if (_subscriptionViewController != null) {
                // finish() on detach unregistered it; listenToSubscriptions would not register it
                // again for the same title.
                SubscriptionController.getInstance(getContext()).addViewListener(_subscriptionViewController);
            }
        }

        if (_controller != null) {
            _controller.addIssueDetailListener(this);
        }
    }

    @Override
    public void titleSubscriptionsOnGot(String titleId, Title title, List<Product> subscriptions, ConnectionError error) {
    }

    @Override
    public void isAlreadySubscribedToTitle(String titleId, Product subscriptionAssociated, boolean alreadySubscribed) {
        _subscriptionControl.setVisibility(View.GONE);
    }

    @Override
    public void displaySubscriptionView(boolean display, String productId) {
        showSubscriptionButton(display);
    }

    @Override
    public void onPurchaseFailed(String requestId, String messageType, ConnectionError error) {

    }

    @Override
    public void onPurchaseCompleted(String requestId, String productId, List<String> issuesFiltered) {
        _subscriptionControl.setVisibility(View.GONE);
        _controller.acquiredFromSubscription(_issueKiosk);
    }

    /**
     * Hiding acts only when the button is not already gone. Repeated false notifications therefore
     * do not ask isAlreadySubscribedToTitle again.
     */
    private void showSubscriptionButton(boolean display) {
        if (display) {
            _subscriptionControl.setEnabled(true);
            _subscriptionControl.setVisibility(View.VISIBLE);
        } else if (_subscriptionControl.getVisibility() != View.GONE) {
            _askForRemove = true;
            _subscriptionControl.setVisibility(View.GONE);
            _subscriptionViewController.isAlreadySubscribedToTitle();
        }
    }

    /**
     * Tablets show an in-place popup, and phones open the subscription activity with the title id
     * stored under SUBSCRIPTION_TITLE_ID_KEY.
     */
    public void displaySubscriptionView() {
        if (getResources().getBoolean(R.bool.app_is_tablet) == true) {
            SubscriptionPopupView popupView = new SubscriptionPopupView(getContext());
            popupView.setTitleId(_issueKiosk.getTitleBundleId());
            popupView.showPopup();
        } else {
            Intent intent = new Intent(getContext(), StoreKitSubscriptionActivity.class);
            Bundle subscriptionBundle = new Bundle();
            subscriptionBundle.putString(SUBSCRIPTION_TITLE_ID_KEY, _issueKiosk.getTitleBundleId());
            intent.putExtras(subscriptionBundle);
            getContext().startActivity(intent);
        }
    }

    @Override
    public void showInfoDialog(int resourceIconID, String title, String content, DialogUtils.SimpleQuestionListener dialogListener) {
        DialogUtils.showSimpleQuestionDial(getContext(), R.style.ThemeLightAlertDialog, 0, title, content, getContext().getString(R.string.afdpkw_dialog_yes), getContext().getString(R.string.afdpkw_dialog_no), dialogListener, null);
    }

    /**
     * Built once and then shared. An empty format string gives SimpleDateFormat's default pattern,
     * and a pattern that fails to parse falls back to the same default. The resources of the first
     * context passed decide the format for every later call.
     */
    public static SimpleDateFormat getDateFormat(Context context) {
        if (sDateFormat == null) {
            String defaultFormat = context.getResources().getString(R.string.cell_date_format);
            try {
                sDateFormat = (TextUtils.isEmpty(defaultFormat) ? new SimpleDateFormat() : new SimpleDateFormat(defaultFormat));
            } catch (Exception e) {
                e.printStackTrace();
                sDateFormat = new SimpleDateFormat();
            }
        }
        return sDateFormat;
    }

    /**
     * Disables all nine controls, whatever their current visibility.
     */
    public void disableControl() {
        _readControl.setEnabled(false);
        _downloadControl.setEnabled(false);
        _buyControl.setEnabled(false);
        _deleteControl.setEnabled(false);
        _cancelControl.setEnabled(false);
        _getPreviewControl.setEnabled(false);
        _readPreviewControl.setEnabled(false);
        _deletePreviewControl.setEnabled(false);
        _subscriptionControl.setEnabled(false);
    }

    /**
     * Enables all nine controls without checking state, including ones that are hidden or that
     * setNotAcquiredState left disabled, such as buy without a content source; the next setUIState
     * run corrects them.
     */
    public void enableControl() {
        _readControl.setEnabled(true);
        _downloadControl.setEnabled(true);
        _buyControl.setEnabled(true);
        _deleteControl.setEnabled(true);
        _cancelControl.setEnabled(true);
        _getPreviewControl.setEnabled(true);
        _readPreviewControl.setEnabled(true);
        _deletePreviewControl.setEnabled(true);
        _subscriptionControl.setEnabled(true);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        if (visibility == VISIBLE) {
            enableControl();
        }
    }


    /**
     * Enum to know which subtitle type to display.
     */
    public enum DescriptionType {
        /**
         * The ids are the values read from the subtitle-type integer resource, and
         * getDescriptionText switches on them.
         */
        none(-1), name(0), subtitle(1), date(2), price(3), state(4);

        int id;

        DescriptionType(int id) {
            this.id = id;
        }

        /**
         * Linear search over the constants. An id with no match, such as 5, throws
         * IllegalArgumentException instead of returning null.
         */
        public static DescriptionType fromId(int id) {
            for (DescriptionType type : DescriptionType.values()) {
                if (type.id == id) {
                    return type;
                }
            }
            throw new IllegalArgumentException();
        }

        /**
         * Works from the numeric id: none gives an empty string, subtitle casts the "subtitle"
         * metadata entry to String, date formats the publication date with the shared
         * getDateFormat, and state wraps the issue in a new IssueKiosk to find its best content
         * source before asking for its state text.
         */
        public String getDescriptionText(Context context, Issue issueKiosk) {

            String label = "";
            switch (id) {
                case -1:
                    break;
                case 0:
                    label = issueKiosk.getName();
                    break;
                case 1:
                    label = (String) issueKiosk.getMetaDatas().get("subtitle");
                    break;
                case 2:
                    label = getDateFormat(context).format(issueKiosk.getPublicationDate());
                    break;
                case 3:
                    label = issueKiosk.getPrice();
                    break;
                case 4:
                    final SourceKiosk sourceKioskContent = IssueKioskUtils.getBestSource(context, new IssueKiosk(issueKiosk), SourceInfo.SourceType.CONTENT);
                    label = IssueKioskUtils.getIssueState(context, issueKiosk, sourceKioskContent);
                    break;
            }

            return label;
        }

    }


}
