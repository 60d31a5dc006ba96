/*
 * Text field for the search panel that sends every text change and every editor action as a query
 * to the owning SearchView's _impl. Edits shorter than the view's automatic-search length send an
 * empty query, while an editor action sends the full text whatever its length.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.widget.TextView;

import com.ralvavan.dp.reader.R;
import com.ralvavan.utils.widgets.ClearableEditText;

class SearchClearableEditText extends ClearableEditText {

    /**
     * Owner whose threshold and _impl are read again on every edit; it is set once in the
     * constructor.
     */
    final SearchView searchView;

    SearchClearableEditText(SearchView searchView, Context context) {
        super(context);
        this.searchView = searchView;

        setHint(getContext().getString(R.string.abc_searchview_description_search));
        setHintTextColor(Color.LTGRAY);
        setTextColor(Color.WHITE);
        setInputType(InputType.TYPE_CLASS_TEXT);

        addTextChangedListener(new TextWatcher() {

            // Compares the current text length with the threshold.
            // searchView._impl must be non-null by the first edit.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // just send automatic requests after N letters
                if (s.length() >= searchView.getTextLengthForAutomaticSearch()) {
                    searchView._impl.search(s.toString());
                }
                else {
                    // With a threshold of 3, typing "ab" sends "" and typing "abc" sends "abc", so
                    // deleting below the threshold still issues a request.
                    searchView._impl.search("");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // nothing to do
            }

            @Override
            public void afterTextChanged(Editable s) {
                // nothing to do
            }
        });

        setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs after the query is sent.
                searchView._impl.search(v.getText().toString());
                return false;
            }
        });

    }
}
