/*
 * Shows a category's detail as a list whose rows come from a StoreKitGenericAdapter over the
 * inherited _dataset. The constructors only pass through to StoreKitCategoryDetailView; the one
 * change is buildAdapter, which picks a cell view per row type and uses this package's
 * NextGenHighlightCategoryDetailView for the highlight banner.
 */
package com.ralvavan.afdptemplatenextgen.detail.category;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.ralvavan.storekit.adapter.StoreKitGenericAdapter;
import com.ralvavan.storekit.data.StoreKitItem;
import com.ralvavan.storekit.view.cellview.CategoryCellView;
import com.ralvavan.storekit.view.cellview.IssueCellView;
import com.ralvavan.storekit.view.cellview.TitleCellView;
import com.ralvavan.storekit.view.detailview.StoreKitCategoryDetailView;
import com.ralvavan.storekit.view.detailview.category.DetailCategoryListView;
import com.ralvavan.storekit.view.generic.BaseListNoContentItemView;

public class NextGenCategoryDetailView extends StoreKitCategoryDetailView {

    public NextGenCategoryDetailView(Context context) {
        super(context);
    }

    public NextGenCategoryDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NextGenCategoryDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NextGenCategoryDetailView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    /**
     * Overrides the base adapter builder; the factory is asked for a holder per view type, and
     * each holder wraps a newly made cell view created with this view's context.
     */
    @Override
    protected StoreKitGenericAdapter buildAdapter() {

        return new StoreKitGenericAdapter(_dataset, new StoreKitGenericAdapter.GenericAdapterFactory() {

            @Override
            public StoreKitGenericAdapter.GenericViewHolder onCreateGenericViewHolder(ViewGroup viewGroup, int viewType) {

                // Remains null, and is returned as null, for any view type the switch does not
                // match.
                StoreKitGenericAdapter.GenericViewHolder vh = null;

                // View types: 0 banner, 3 list, 4 no content, 50 title, 51 category, 52 issue
                switch (viewType) {
                    // Highlight rows get the customized banner, which clears title and description
                    // and uses no overlay or blur.
                    case StoreKitItem.HIGHLIGHT_TYPE:
                        vh = new StoreKitGenericAdapter.GenericViewHolder(new NextGenHighlightCategoryDetailView(getContext()));
                        break;
                    case StoreKitItem.NO_CONTENT_TYPE:
                        vh = new StoreKitGenericAdapter.GenericViewHolder(new BaseListNoContentItemView (getContext()));
                        break;
                    case StoreKitItem.ITEM_LIST_TYPE:
                        vh = new StoreKitGenericAdapter.GenericViewHolder(new DetailCategoryListView(getContext()));
                        break;
                    // Title, category and issue rows use the StoreKit cell views as they are.
                    case StoreKitItem.ITEM_TITLE_TYPE:
                        vh = new StoreKitGenericAdapter.GenericViewHolder(new TitleCellView(getContext()));
                        break;
                    case StoreKitItem.ITEM_CATEGORY_TYPE:
                        vh = new StoreKitGenericAdapter.GenericViewHolder(new CategoryCellView(getContext()));
                        break;
                    case StoreKitItem.ITEM_ISSUE_TYPE:
                        vh = new StoreKitGenericAdapter.GenericViewHolder(new IssueCellView(getContext()));
                        break;
                }

                return vh;
            }
        });
    }
}
