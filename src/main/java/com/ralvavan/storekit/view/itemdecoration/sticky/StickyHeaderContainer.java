package com.ralvavan.storekit.view.itemdecoration.sticky;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.ralvavan.afdptemplatemodule.component.stickyrecyclerview.RecyclerViewHeaderContainer;

/**
 * The container laid over the store list in which StickyHeaderDecoration shows the sticky headers.
 * It is the template module's RecyclerViewHeaderContainer, also answering the storekit decoration,
 * which can remove a single header.
 */
public class StickyHeaderContainer extends RecyclerViewHeaderContainer implements StickyHeaderDecoration.OnHeaderViewDisplayer {

    public StickyHeaderContainer(Context context) {
        super(context);
    }

    public StickyHeaderContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyHeaderContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public StickyHeaderContainer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onRemoveHeaderView(View currentHeaderView) {
        if (currentHeaderView != null && containsView(currentHeaderView)) {
            removeViewInLayout(currentHeaderView);
        }
    }
}
