/*
 * Shows annotation rows filtered by text. The Filter only trims the query and stores it; the rows
 * are then worked out again from the adapter's item list on every getCount and getItem call.
 * Because of this, changes to that list show up after the next notifyDataSetChanged, without
 * building the filter again.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.annotation;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Filter;
import android.widget.Filterable;

import com.ralvavan.utils.adapter.AFGenAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of annotation rows over a live list, filtered by a text (see
 * {@link AnnotationItem#matches(String)}); an empty filter shows every row.
 */
public class AnnotationItemAdapter extends AFGenAdapter<AnnotationItem> implements Filterable {

    /**
     * Empty means no filtering; each new query replaces it when it is published.
     */
    private String _filterText = "";

    private final Filter _filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // A null constraint becomes "", and spaces are trimmed, so "  note " filters by
            // "note".
            results.values = constraint == null ? "" : constraint.toString().trim();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Android runs publishResults on the UI thread, so the query changes there and the
            // list view is told to read the rows again.
            _filterText = (String) results.values;
            notifyDataSetChanged();
        }
    };

    public AnnotationItemAdapter(Context context, List<AnnotationItem> items, Class<? extends View> viewClass) {
        super(context, items, viewClass);
    }

    private List<AnnotationItem> shown() {
        // An empty filter returns the item list itself. Otherwise a new list of matches is built,
        // so each call scans every item.
        if (TextUtils.isEmpty(_filterText)) {
            return _items;
        }
        List<AnnotationItem> shown = new ArrayList<>();
        for (AnnotationItem item : _items) {
            if (item.matches(_filterText)) {
                shown.add(item);
            }
        }
        return shown;
    }

    @Override
    public int getCount() {
        return shown().size();
    }

    @Override
    public AnnotationItem getItem(int position) {
        return shown().get(position);
    }

    @Override
    public Filter getFilter() {
        return _filter;
    }
}
