/*
 * Popup row showing a plain text message; when built, it asks the popup for its maximum height
 * instead of reporting its own.
 */
package com.ralvavan.storekit.view.detailview.subscription.itemview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.ralvavan.storekit.view.R;

public class SubscriptionMessageView extends SubscriptionListItemView<String> {

    private TextView _message;

    public SubscriptionMessageView(Context context, PopupListener popupListener) {
        super(context, popupListener);
    }

    public SubscriptionMessageView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public SubscriptionMessageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // The base constructor has already called buildUI, which set _message, so this guard skips
        // a second inflation unless that lookup returned null.
        if (_message == null) buildUI();
    }

    public SubscriptionMessageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (_message == null) buildUI();
    }

    @Override
    protected void buildUI() {
        LayoutInflater.from(getContext()).inflate(R.layout.subscription_message_item_view, this, true);
        _message = (TextView) findViewById(R.id.subscription_message);

        // Only when built with a PopupListener; the AttributeSet constructors leave it null.
        if (_popupListener != null) _popupListener.applyMaxHeight();
    }

    @Override
    public void updateView(String model) {

        _message.setText(model);

    }

}
