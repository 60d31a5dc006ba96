/*
 * Base for the rows of the subscription popup. Every constructor ends in the subclass's buildUI,
 * and listenToViewHeight lets a row tell the popup its measured height.
 */
package com.ralvavan.storekit.view.detailview.subscription.itemview;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;

import com.ralvavan.storekit.view.generic.StoreKitGenericItemView;

public abstract class SubscriptionListItemView<T> extends StoreKitGenericItemView<T> {

    protected PopupListener _popupListener;

    public SubscriptionListItemView(Context context, PopupListener popupListener) {
        super(context);
        // Set before buildUI so subclasses can use the listener while building; the AttributeSet
        // constructors leave it null.
        _popupListener = popupListener;
        buildUI();
    }

    public SubscriptionListItemView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public SubscriptionListItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        buildUI();
    }

    public SubscriptionListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buildUI();
    }

    protected abstract void buildUI();

    protected void listenToViewHeight() {

        if (_popupListener != null) {

            // One-shot: the first global layout reports getHeight() to the popup, then the
            // listener removes itself, so later layouts send nothing.
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override public void onGlobalLayout() {

                    _popupListener.setNewHeight(getHeight());

                    // removeOnGlobalLayoutListener exists only from API 16 (JELLY_BEAN); older
                    // releases need the former method name.
                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN)
                        getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    else getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
    }
}
