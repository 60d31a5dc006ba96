/*
 * Header row of the subscription popup that shows the title's name in italics and reports its
 * height to the popup after the first layout.
 */
package com.ralvavan.storekit.view.detailview.subscription.itemview;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.ralvavan.storekit.view.R;

public class SubscriptionTitleItemView extends SubscriptionListItemView<String> {

    private TextView _titleName;

    public SubscriptionTitleItemView(Context context, PopupListener popupListener) {
        super(context, popupListener);
    }

    public SubscriptionTitleItemView(Context context, AttributeSet attrs) {
        // Chains with defStyleAttr -1; no PopupListener is set, so no height is reported.
        this(context, attrs, -1);
    }

    public SubscriptionTitleItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public SubscriptionTitleItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void buildUI() {
        LayoutInflater.from(getContext()).inflate(R.layout.subscription_header_item_view, this, true);
        _titleName = (TextView) findViewById(R.id.subscription_title);

        listenToViewHeight();
    }

    @Override
    public void updateView(String model) {

        // The name is wrapped in <i> tags, placed into the popup_subscription_title format string
        // and parsed as HTML, so for "Daily" the result is that text with "Daily" in italics.
        _titleName.setText(Html.fromHtml(
                String.format(getResources().getString(R.string.popup_subscription_title), "<i>" + model + "</i>")));

    }

}
