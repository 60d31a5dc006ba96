/*
 * Shows a section header with a result count and a sentence naming the section type, with the type
 * word colored and bold. updateView takes a pair of count and section type ("Categories", "Titles"
 * or "Issues"), sets the container margin for that type and shows or hides the count. It then
 * builds the sentence through updateResultsSentence and putTitleTypeInBold. The default container
 * layout params captured in buildUI let a reused view return to its original layout.
 */
package com.ralvavan.dp.kiosksearch.view.item;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.util.Pair;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvavan.dp.kiosksearch.R;
import com.ralvavan.framework.utils.graphics.AQColorUtils;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.storekit.view.generic.StoreKitGenericItemView;

public class SectionHeaderItemView extends StoreKitGenericItemView<Pair<Integer, String>> {


    private TextView _resultsNumber;
    private TextView _resultsSentence;
    private RelativeLayout _headerContainer;
    /**
     * The layout params the inflated container started with, kept so they can be restored for
     * types other than categories and titles.
     */
    private ViewGroup.LayoutParams _defaultHeaderParams;

    public SectionHeaderItemView(Context context) {
        super(context);
        buildUI();
    }

    public SectionHeaderItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        buildUI();
    }

    public SectionHeaderItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buildUI();
    }

    @Override
    public void updateView(Pair<Integer, String> item) {
        _data = item;
        // Unboxing the count and calling equals on the type both require non-null pair values.
        int numberOfResults = _data.first;
        String sectionType = _data.second;

        // Categories and titles get a 20 dp bottom margin. Every other type gets the saved default
        // params back, which removes that margin when a view is reused.
        if (sectionType.equals("Categories") || sectionType.equals("Titles")) {
            final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.bottomMargin = Pixels.convertDipsToPixels(20);
            _headerContainer.setLayoutParams(params);
        } else {
            _headerContainer.setLayoutParams(_defaultHeaderParams);
        }

        // A count of zero hides the number, but the sentence is still built and reports that
        // nothing was found. A negative count still shows the number, although the sentence treats
        // it like zero.
        if (numberOfResults == 0) {
            _resultsNumber.setVisibility(GONE);
            updateResultsSentence(sectionType, numberOfResults);
        } else {

            _resultsNumber.setText(String.valueOf(_data.first));
            _resultsNumber.setVisibility(VISIBLE);
            updateResultsSentence(sectionType, numberOfResults);
        }
    }

    private void buildUI() {

        LayoutInflater inflater =
                (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.section_header_item_view, this, true);

        _headerContainer = (RelativeLayout) findViewById(R.id.header_container);
        _defaultHeaderParams = _headerContainer.getLayoutParams();
        _resultsNumber = (TextView) findViewById(R.id.results_number);
        _resultsSentence = (TextView) findViewById(R.id.results_sentence);
    }

    private void updateResultsSentence(String type, int numberOfResults) {
        Resources resources = getContext().getResources();
        // This text is kept when the type matches none of the three known values.
        String sentence = "Header section error";

        if (type.equals("Categories")) {
            if (numberOfResults <= 0) {
                sentence = resources.getString(R.string.no_category_found);
            } else if (numberOfResults == 1) {
                // Only the category sentences start with a space.
                sentence = " " + resources.getString(R.string.result_in_category);
            } else {
                sentence = " " + resources.getString(R.string.results_in_category);
            }
        } else if (type.equals("Titles")) {
            if (numberOfResults <= 0) {
                sentence = resources.getString(R.string.no_title_found);
            } else if (numberOfResults == 1) {
                sentence = resources.getString(R.string.result_in_title);
            } else {
                sentence = resources.getString(R.string.results_in_title);
            }
        } else if (type.equals("Issues")) {
            if (numberOfResults <= 0) {
                sentence = resources.getString(R.string.no_issue_found);
            } else if (numberOfResults == 1) {
                sentence = resources.getString(R.string.result_in_issue);
            } else {
                sentence = resources.getString(R.string.results_in_issue);
            }
        }

        putTitleTypeInBold(type, sentence);
    }

    private void putTitleTypeInBold(String type, String headerTitle) {

        final int primaryDarkColor = getResources().getColor(R.color.app_solid_primary_dark_color);
        final String hexColor = String.format("#%06X", AQColorUtils.RGB_MASK & primaryDarkColor);

        // This is a case-sensitive literal replacement of every occurrence of the type. If the
        // localized sentence does not contain the exact type word, such as "Categories", nothing
        // is highlighted.
        String newTitle = headerTitle.replace(type, "<font color='" + hexColor + "'><b>" + type + "</b></font>");

        // &nbsp; keeps a non-breaking space between the count and the sentence.
        _resultsSentence.setText(Html.fromHtml("&nbsp;" + newTitle), TextView.BufferType.SPANNABLE);
    }
}
