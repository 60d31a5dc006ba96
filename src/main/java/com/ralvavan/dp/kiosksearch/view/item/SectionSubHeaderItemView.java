/*
 * Sub-header row showing a title name next to its number of issues, taken from a name-and-count
 * pair bound in updateView. The constructors inflate the layout and bind both text views before
 * any data arrives.
 */
package com.ralvavan.dp.kiosksearch.view.item;

import android.content.Context;
import android.support.v4.util.Pair;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.ralvavan.dp.kiosksearch.R;
import com.ralvavan.storekit.view.generic.StoreKitGenericItemView;

public class SectionSubHeaderItemView extends StoreKitGenericItemView<Pair<String, Integer>> {

    private TextView _titleName;
    private TextView _issuesNumber;


    public SectionSubHeaderItemView(Context context) {
        super(context);
        buildUI();
    }

    public SectionSubHeaderItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        buildUI();
    }

    public SectionSubHeaderItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buildUI();
    }

    private void buildUI() {

        LayoutInflater inflater =
                (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.section_sub_header_item_view, this, true);

        _titleName = (TextView) findViewById(R.id.issues_title);
        _issuesNumber = (TextView) findViewById(R.id.issues_number);
    }

    @Override
    public void updateView(Pair<String, Integer> item) {
        _data = item;

        String titleName = _data.first;
        // Unboxing requires a non-null count; the number is shown as a plain decimal, so 12
        // becomes "12".
        int issuesNumber = _data.second;
        _titleName.setText(titleName);

        _issuesNumber.setText(Integer.toString(issuesNumber));
    }
}
