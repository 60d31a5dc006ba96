/*
 * Renders one issue as a clickable grid cell: a cover image plus a title line and a subtitle line
 * whose content is chosen by integer resources. initTextViewProperties maps those resources to
 * DescriptionType values stored in _titleType and _subscriptionType, and it sets each line's
 * visibility and the title's line count. updateView later reads the same two fields to fill the
 * text, so initTextViewProperties must have run first. updateImage loads the cover for the pixel
 * size it is given, and onClick opens the issue's detail either as a fragment inside a detail
 * activity or as a new detail activity.
 */
package com.ralvavan.storekit.view.cellview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.SourceKiosk;
import com.ralvavan.dp.kioskwidgets.model.utils.CoverURL;
import com.ralvavan.dp.kioskwidgets.model.utils.IssueKioskUtils;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.activity.detailview.BaseStoreKitDetailActivity;
import com.ralvavan.storekit.controller.StoreKitSharedPreferences;
import com.ralvavan.storekit.data.cellviewDTO.IssueCellViewDTO;
import com.ralvavan.storekit.view.R;
import com.facebook.drawee.drawable.ScaleTypeDrawable;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;

public class IssueCellView<V extends IssueCellViewDTO> extends BaseCellView<V> implements View.OnClickListener
{

    /**
     * Kinds of text a cell line can show, each tied to an integer id so it can be picked from an
     * integer resource; none (-1) leaves the line empty and hidden.
     */
    public static enum DescriptionType {

        none(-1),
        name(0),
        subtitle(1),
        date(2),
        price(3),
        state(4);

        int id;

        /**
         * Linear search over the values; for example id 3 returns price, while an id outside
         * -1..4, such as 7, throws IllegalArgumentException instead of returning null.
         */
        public static DescriptionType fromId(int id) {
            for (DescriptionType f : values()) {
                if (f.id == id) {
                    return f;
                }
            }
            throw new IllegalArgumentException();
        }

        DescriptionType(int id) {
            this.id = id;
        }

        /**
         * Builds the line text from the issue: name and price come straight from it, subtitle from
         * its metadata map under "subtitle", date through the shared BaseCellView date format, and
         * state from the best content source.
         */
        public String getDescriptionText(Context context, Issue issue) {

            String resultString;

            switch (this) {

                case none:
                    resultString = "";
                    break;
                case name:
                    resultString = issue.getName();
                    break;
                case subtitle:
                    // The cast assumes the metadata entry, if present, is a String.
                    resultString = (String) issue.getMetaDatas().get("subtitle");
                    break;
                case date:
                    resultString = BaseCellView.getDateFormat(context).format(issue.getPublicationDate());
                    break;
                case price:
                    resultString = issue.getPrice();
                    break;
                case state:
                    // Wraps the issue so IssueKioskUtils can pick the best CONTENT source; with no
                    // such source the state text is empty.
                    IssueKiosk issueKiosk = new IssueKiosk(issue);
                    SourceKiosk sourceKioskContent = IssueKioskUtils.getBestSource(context, issueKiosk, SourceInfo.SourceType.CONTENT);
                    if (sourceKioskContent != null) {
                        resultString = IssueKioskUtils.getIssueState(context, issue, sourceKioskContent);
                    }
                    else {
                        resultString = "";
                    }
                    break;
                default:
                    resultString = "";
            }

            return resultString;
        }

    }

    /**
     * Content of the title line, set in initTextViewProperties and read by updateView.
     */
    protected IssueCellView.DescriptionType _titleType;
    /**
     * Content of the subtitle line, set in initTextViewProperties alongside _titleType.
     */
    protected IssueCellView.DescriptionType _subscriptionType;

    public IssueCellView(Context context) {
        super(context);
    }

    public IssueCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IssueCellView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public IssueCellView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void buildUI() {
        super.buildUI();

        // The whole cell is the click target, routed to onClick.
        setOnClickListener(this);

        // replace the placeholder image with the item placeholder
        ((GenericDraweeHierarchy) _coverAsyncImageView.getHierarchy()).setPlaceholderImage(new ScaleTypeDrawable(StoreKitApplication.getInstance().getItemPlaceHolderView(), ScalingUtils.ScaleType.FIT_CENTER));
    }

    @Override
    protected void inflateLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.cell_view_issue_layout, this, true);
    }

    @Override
    public void updateView(V data) {
        super.updateView(data);

        // When both lines would show the name, only the title is filled; initTextViewProperties
        // has already hidden the subtitle and given the title two lines.
        boolean titleAndSubTitleIsName = false;
        if (_titleType == DescriptionType.name && _titleType == _subscriptionType) {
            titleAndSubTitleIsName = true;
        }

        //set texts
        if(_titleType != DescriptionType.none){
            // _dto is the issue DTO stored by super.updateView, so the text reflects the data just
            // passed in.
            _titleTextView.setText(_titleType.getDescriptionText(getContext(), _dto.getIssueKiosk()));
        }

        if (_subscriptionType != DescriptionType.none && !titleAndSubTitleIsName) {
            _subtitleTextView.setText(_subscriptionType.getDescriptionText(getContext(), _dto.getIssueKiosk()));
        }
    }

    @Override
    protected void updateImage(final int width, final int height) {
        // checkImageDimension gates the request, so no cover is fetched for sizes it rejects.
        if (checkImageDimension(width, height)) {
            Point imageSize = new Point(width, height);

            // Asks for a cover matching the exact width and height, then hands the view both the
            // cached and the requested URL.
            CoverURL url = IssueKioskUtils.getCoverURLFromBestSource(getContext(), _dto.getIssueKiosk(), imageSize);
            _coverAsyncImageView.setImageUrl(url.getCachedURL(), url.getRequestedURL());
        }
    }

    @Override
    protected void initTextViewProperties() {
        //set alignments
        setTextViewAlignment(_titleTextView, StoreKitSharedPreferences.getIntPref(getContext(), "AFKKIssueCellViewTitleAlignement", 1));
        // Alignment comes from preferences, with 1 passed as the value to use when the key is
        // unset.
        setTextViewAlignment(_subtitleTextView, StoreKitSharedPreferences.getIntPref(getContext(), "AFKKIssueCellViewSubtitleAlignement", 1));

        //set display Type
        int typeResourceID = getResources().getInteger(R.integer.afsmt_issue_cellview_title_type);
        // The resource value picks the title content; for example a resource value of 2 makes the
        // title show the publication date.
        DescriptionType type = DescriptionType.fromId(typeResourceID);
        if (type == null) {
            type = DescriptionType.name;
        }
        this._titleType = type;

        // The subtitle type is read the same way from its own resource.
        typeResourceID = getResources().getInteger(R.integer.afsmt_issue_cellview_subtitle_type);
        type = DescriptionType.fromId(typeResourceID);
        if (type == null) {
            type = DescriptionType.date;
        }
        this._subscriptionType = type;


        // Same test as in updateView; both must agree so that a hidden subtitle is never filled.
        boolean titleAndSubTitleIsName = false;
        if (_titleType == DescriptionType.name && _titleType == _subscriptionType) {
            titleAndSubTitleIsName = true;
        }

        setTextViewHidden(_titleTextView,_titleType == DescriptionType.none);
        // The subtitle is hidden both for none and when it would repeat the name already shown in
        // the title.
        setTextViewHidden(_subtitleTextView,_subscriptionType == DescriptionType.none || titleAndSubTitleIsName);

        // A repeated name gets two title lines instead of a second line of text; otherwise the
        // title is kept to one line.
        if (titleAndSubTitleIsName) {
            _titleTextView.setSingleLine(false);
            _titleTextView.setLines(2);
        }else {
            _titleTextView.setSingleLine(true);
        }
    }

    @Override
    public void onClick(View v) {
        // No data is bound yet, so there is no id to open.
        if (_dto == null) {
            return;
        }

        // Inside a detail activity the detail replaces the current content as a fragment; anywhere
        // else a new detail activity is started.
        if (getContext() instanceof BaseStoreKitDetailActivity) {
            Fragment fragment = StoreKitApplication.getInstance().getFragmentFactory().createDetailIssueFragment(_dto.getId());
            // The factory may give no fragment for this id; the click then does nothing.
            if (fragment == null){
                return;
            }

            // leave the activity as the only palette listener
            if (getContext() instanceof BaseStoreKitDetailActivity) {
                BaseStoreKitDetailActivity activity = (BaseStoreKitDetailActivity)getContext();
                activity.getStoreKitPalette().removeAllPaletteListeners();
                activity.getStoreKitPalette().addPaletteListener(activity);
            }

            // The fragment's item id argument becomes its transaction tag.
            String fragmentId = fragment.getArguments().getString("ARG_FRAGMENT_ITEM_ID");
            FragmentTransaction ft = ((AppCompatActivity) getContext()).getSupportFragmentManager().beginTransaction();
            // Pushed with no name, so Back undoes the replace and shows the previous content.
            ft.addToBackStack(null);
            ft.replace(R.id.storekit_activity_content_view, fragment, fragmentId).commit();

        }else {
            // The detail activity learns what to show from the item id and the Issue class in the
            // extras.
            Intent detailIntent = StoreKitApplication.getInstance().getIntentFactory().getDetailActivityIntent(getContext());
            detailIntent.putExtra("EXTRA_ITEM_ID", _dto.getId());
            detailIntent.putExtra("EXTRA_ITEM_CLASS", Issue.class);

            getContext().startActivity(detailIntent);
            ((AppCompatActivity)getContext()).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }
}
