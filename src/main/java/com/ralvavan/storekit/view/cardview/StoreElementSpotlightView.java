/*
 * Shows one large "hero" issue card for a store element. The constructor stores the card, shows
 * the no-content container if the card is already flagged as empty, and asks the issue manager for
 * data. A CATEGORY card requests that category's issues and shows the first one, an ISSUE card
 * requests its single issue by reference, and any other type makes no request. The callbacks
 * record on the card whether content exists, fill the view and switch between the detail and
 * no-content containers. Button layout animations are switched off while content updates and
 * switched back on in the next onLayout through a shared flag.
 */
package com.ralvavan.storekit.view.cardview;

import android.animation.LayoutTransition;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskwidgets.manager.issue.interfaces.IssueManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.issue.listener.IssueManagerRequestListener;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.controller.interfaces.parallax.StoreKitItemParallaxed;
import com.ralvavan.storekit.entity.StoreElementCard;
import com.ralvavan.storekit.entity.enums.StoreElementType;
import com.ralvavan.storekit.listener.StoreKitItemRecycled;
import com.ralvavan.storekit.view.R;
import com.ralvavan.storekit.view.detailview.issue.StoreKitHighlightIssueView;

import java.util.List;
import java.util.Map;

/**
 * Custom storeElement to display a big "hero" issue
 */
public class StoreElementSpotlightView extends StoreKitHighlightIssueView implements IssueManagerRequestListener,
        StoreKitItemParallaxed, StoreKitItemRecycled {

    /**
     * Card this view renders; its no-content flag is rewritten by every request callback and
     * decides which container is visible.
     */
    private StoreElementCard _storeElement;

    private View _noContentContainer;
    private ViewGroup _issueDetailContainer;
    private Button _moreInformationControl;
    protected TextView _issueSummaryText;
    private ViewGroup _issueButtons;
    private IssueManagerInterface _issueController;

    /**
     * Set when new issue content is applied and cleared by the next onLayout, which then
     * reinstalls the buttons' LayoutTransition.
     */
    private boolean _flagSetLayoutAnims = false;

    public StoreElementSpotlightView(Context context, StoreElementCard storeElement) {
        super(context);
        this._storeElement = storeElement;
        // Relies on _issueController and the container views already being assigned by
        // initializeController and initializeAndBuildUI before this point.
        updateContent();
    }

    private void updateContent(){
        // A card already marked empty shows the placeholder at once; the request below still runs
        // and its callback can switch back to the detail container.
        if(_storeElement.isNoContentAvailable()){
            setNoContentView(true);
        }
        requestIssue();
    }

    @Override
    protected void initializeController() {
        super.initializeController();
        _issueController = StoreKitApplication.getInstance().getKioskKitManagerFactory().getIssueManager();
    }

    @Override
    protected void initializeAndBuildUI() {
        super.initializeAndBuildUI();

        // The default display's metrics give the full screen width used below for the no-content
        // container.
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        _noContentContainer = findViewById(R.id.no_content_container);

        _issueDetailContainer = (ViewGroup) findViewById(R.id.issue_detail_container);
        _moreInformationControl = (Button) findViewById(R.id.more_information_control);
        _issueSummaryText = (TextView) findViewById(R.id.issue_summary_text);

        _issueButtons = (ViewGroup) findViewById(R.id.issue_all_button_groups);

        _issueNameText.setSingleLine(false);
        _issueNameText.setMaxLines(3);
        _issueNameText.setGravity(Gravity.RIGHT);

        // Screens narrower than 720dp on their smallest side get the shorter "more information"
        // text and a left-aligned title; wider screens keep the right alignment set above.
        if(getContext().getResources().getConfiguration().smallestScreenWidthDp < 720){
            _moreInformationControl.setText(getResources().getString(R.string.issue_detail_more_informations_text_cut));
            _issueNameText.setGravity(Gravity.LEFT);
        }

        // The placeholder spans the whole display width in pixels, and its height comes from a
        // dimension resource.
        ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(metrics.widthPixels, getResources().getDimensionPixelSize(R.dimen.storekit_detailview_no_content_available));
        _noContentContainer.setLayoutParams(params);

        int appLightColor = getResources().getColor(R.color.app_solid_text_light_color);
        // SRC_ATOP tints the button's background drawable with the app's light text color while
        // keeping its shape.
        _moreInformationControl.getBackground().setColorFilter(appLightColor, PorterDuff.Mode.SRC_ATOP);
        _moreInformationControl.setVisibility(View.VISIBLE);
        _moreInformationControl.setOnClickListener(clickForMoreInformation());
    }

    private void requestIssue(){
        // Each branch gets its reply through a different callback: the category request through
        // onRequestIssueKiosksForCategoryGot, the issue request through onRequestIssueKioskGot.
        if(StoreElementType.CATEGORY.equals(_storeElement.getType())){
            _issueController.retrieveIssuesForCategoryId(_storeElement.getReference(), 1, this);
        }
        else if (StoreElementType.ISSUE.equals(_storeElement.getType())){
            _issueController.retrieveIssueById(_storeElement.getReference(), this, false, true, true);
        }
    }

    private View.OnClickListener clickForMoreInformation(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks do nothing until the base view holds an issue.
                if (_issueKiosk != null) {
                    Intent detailIntent = StoreKitApplication.getInstance().getIntentFactory().getDetailActivityIntent(getContext());
                    detailIntent.putExtra("EXTRA_ITEM_ID", _issueKiosk.getId());
                    // The detail activity gets the issue id and the Issue class so it knows what
                    // kind of item to open.
                    detailIntent.putExtra("EXTRA_ITEM_CLASS", Issue.class);

                    getContext().startActivity(detailIntent);
                    ((AppCompatActivity) getContext()).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            }
        };
    }

    /**
     * This method updates the current issue view content with the given one.
     *
     * @param issueKiosk {@link IssueKiosk} instance uses to update the view.
     */
    private void updateIssueContentView(final IssueKiosk issueKiosk) {
        _storeElement.setNoContentAvailable(false);
        // we set the LayoutTransition on null because, when the content is updating, we want to not change the Layout smoothly.
        _issueButtons.setLayoutTransition(null);
        // Lets onLayout restore the button animation only once the updated content has been laid
        // out.
        _flagSetLayoutAnims = true;

        updateView(issueKiosk);

        // Called last, so the label shown comes from the store element card.
        setLabelValue();
    }

    /**
     * Updates the content container according to the given boolean value.
     *
     * @param isNoContent If true, it means there is NO content to be displayed as expected so the "noContentContainer" will be displayed and
     *                    the "issueDetailContainer" hidden. If false, the "noContentContainer" will be hidden and "issueDetailContainer" displayed.
     */
    private void setNoContentView(boolean isNoContent) {
        if (isNoContent) {
            _issueDetailContainer.setVisibility(View.GONE);
            _noContentContainer.setVisibility(View.VISIBLE);
        } else {
            _noContentContainer.setVisibility(View.GONE);
            _issueDetailContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Once the updated content has been laid out, the button layout animations are enabled again.
        if(_flagSetLayoutAnims){
            // The flag is cleared before the transition is installed, so only the first layout
            // after an update creates a new LayoutTransition.
            _flagSetLayoutAnims = false;
            _issueButtons.setLayoutTransition(new LayoutTransition());
        }
    }

    @Override
    protected void setLabelValue() {
        // TextUtils.isEmpty treats null and "" alike, so a card without a label hides the label
        // view.
        if (!TextUtils.isEmpty(_storeElement.getLabel())) {
            _issueLabelText.setVisibility(View.VISIBLE);
            _issueLabelText.setText(_storeElement.getLabel());
        }
        else {
            _issueLabelText.setVisibility(View.GONE);
        }
    }


    @Override
    public void parallaxStoreElementInRecyclerView(View parentView, int recyclerViewHeight, int dx, int dy) {

    }

    @Override
    public void storeElementRecycled() {

    }

    @Override
    public void onRequestIssueKioskGot(@Nullable IssueKiosk issueKiosk, @Nullable Map<String, Object> requestInfo, @Nullable ConnectionError error) {
        // Only the null check matters; the error argument is never read, so a failed request and
        // an absent issue both end in the no-content state.
        if(issueKiosk == null){
            _storeElement.setNoContentAvailable(true);
        }
        else{
            _storeElement.setNoContentAvailable(false);
            updateIssueContentView(issueKiosk);
        }
        // The card's flag, set just above, picks the container.
        setNoContentView(_storeElement.isNoContentAvailable());
    }

    @Override
    public void onRequestIssueKiosksForCategoryGot(@NonNull String idCategory, @NonNull List<IssueKiosk> listIssueKiosk, @Nullable Map<String, Object> requestInfo, @Nullable ConnectionError error) {
        // An empty list gives the no-content state; with, say, three issues only index 0 is shown.
        if(listIssueKiosk == null || listIssueKiosk.size() == 0){
            _storeElement.setNoContentAvailable( true );
        }
        else{
            _storeElement.setNoContentAvailable( false );
            updateIssueContentView(listIssueKiosk.get(0));
        }
        setNoContentView(_storeElement.isNoContentAvailable());
    }

    @Override
    public void onRequestIssueKiosksGot(@NonNull List<IssueKiosk> listIssueKiosk, @Nullable Map<String, Object> requestInfo, @Nullable ConnectionError error) {
        //Not used here
    }

    @Override
    public void onRequestIssueKiosksForTitleGot(@NonNull String idTitle, @NonNull List<IssueKiosk> listIssueKiosk, @Nullable Map<String, Object> requestInfo, @Nullable ConnectionError error) {
        //Not used here
    }

    @Override
    public void onRequestSourceForIssueGot(@NonNull String idIssue, @NonNull Source source, @Nullable Map<String, Object> requestInfo, @Nullable ConnectionError error) {
        //Not used here
    }
}
