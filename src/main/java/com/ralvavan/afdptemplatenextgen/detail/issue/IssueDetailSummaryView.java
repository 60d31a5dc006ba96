/*
 * Shows an issue's text summary, or a no-content placeholder when the text is null or empty.
 * buildUI inflates the layout and labels the placeholder once. updateView then picks one of the
 * two states for each new item.
 */
package com.ralvavan.afdptemplatenextgen.detail.issue;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.storekit.view.generic.BaseListNoContentItemView;
import com.ralvavan.storekit.view.generic.StoreKitGenericItemView;

public class IssueDetailSummaryView extends StoreKitGenericItemView<String> {

    protected TextView _issueSummaryText;
    protected BaseListNoContentItemView _noContentItemView;

    public IssueDetailSummaryView(Context context) {

        this(context, null);
    }

    public IssueDetailSummaryView(Context context, AttributeSet attrs) {

        this(context, attrs, -1);
    }

    public IssueDetailSummaryView(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);

        buildUI();
    }

    public IssueDetailSummaryView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {

        super(context, attrs, defStyleAttr, defStyleRes);

        buildUI();
    }

    @Override
    public void updateView(String item) {

        _data = item;

        if (TextUtils.isEmpty(item)) {
            // Only the placeholder's visibility changes here; the summary TextView keeps whatever
            // text it already had.
            _noContentItemView.setVisibility(VISIBLE);
        } else {
            _noContentItemView.setVisibility(GONE);

            // Newlines become <br /> because Html.fromHtml treats plain line breaks as whitespace,
            // so "Part 1\nPart 2" renders on two lines.
            String htmlDesc = _data.replace("\n", "<br />");

            _issueSummaryText.setText(Html.fromHtml(htmlDesc));
        }
    }

    private void buildUI() {

        LayoutInflater.from(getContext()).inflate(R.layout.issue_detail_summary_view, this, true);

        // The view wraps its content in both directions.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        this._issueSummaryText = (TextView) findViewById(R.id.issue_description);

        this._noContentItemView = (BaseListNoContentItemView) findViewById(R.id.no_content_view);
        this._noContentItemView.setNoContentText(getResources().getString(R.string.issue_detail_view_no_info_label));
        this._noContentItemView.setNoContentIcon(-1);
    }
}
