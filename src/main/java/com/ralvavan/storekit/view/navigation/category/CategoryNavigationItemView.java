package com.ralvavan.storekit.view.navigation.category;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.storekit.view.R;

/**
 * One row of the category navigation list: the category name over a separator line.
 */
public class CategoryNavigationItemView extends RelativeLayout {

    protected Category _currentCategory;
    protected TextView _nameView;

    public CategoryNavigationItemView(Context context) {
        super(context);
        init();
    }

    public CategoryNavigationItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CategoryNavigationItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CategoryNavigationItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    protected void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.category_navigation_item_view, this, true);
        _nameView = (TextView) findViewById(R.id.category_navigation_name);
    }

    public void updateModel(Category category) {
        _currentCategory = category;
        _nameView.setText(category != null ? category.getName() : null);
    }

    public Category getCategory() {
        return _currentCategory;
    }
}
