/*
 * Builds the annotation panel as a vertical stack inside a sliding view and routes every user
 * action to the given AnnotationBar.AnnotationBarImpl. The stack holds a header row with the
 * filter field and the synchronise button, then the quick action check box, then the notes title
 * and list, then the bookmarks title and list. The panel does not fill the lists itself: something
 * else must set their adapters. Both lists share one click listener, which passes the chosen row's
 * annotation back to the impl. setColors can be called after construction to recolour the text to
 * match the glasspane theme.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.AnnotationItem;
import com.ralvavan.framework.utils.widgets.sliding.SlidingView;

/**
 * Panel of the annotation bar: a filter field, a synchronise button and the quick action switch,
 * then the list of annotations and notes and the list of bookmarks. Choosing a row goes to its
 * annotation.
 */
public class AnnotationView extends SlidingView {

    ListView _listView;
    ListView _bookmarksListView;
    private final EditText _filter;
    private final CheckBox _quickActions;
    private final Button _synchronize;
    private final TextView _notesTitle;
    private final TextView _bookmarksTitle;

    /**
     * The impl is captured by every listener below, so it must stay usable for as long as this
     * view can receive input.
     */
    public AnnotationView(Context context, final AnnotationBar.AnnotationBarImpl impl) {
        super(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);

        LinearLayout header = new LinearLayout(context);
        header.setOrientation(LinearLayout.HORIZONTAL);
        _filter = new EditText(context);
        _filter.setHint(R.string.afdpreader_annotations_filter);
        _filter.setSingleLine(true);
        _filter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke sends the whole current field text, not just the change, so the
                // impl always filters on the complete string; clearing the field sends an empty
                // string.
                impl.search(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Zero width with weight 1 lets the filter take all the width the synchronise button
        // leaves free.
        header.addView(_filter, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        _synchronize = new Button(context);
        _synchronize.setText(R.string.afdpreader_annotations_synchronize);
        _synchronize.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                impl.synchronize();
            }
        });
        header.addView(_synchronize);
        content.addView(header);

        _quickActions = new CheckBox(context);
        _quickActions.setText(R.string.afdpreader_annotations_quick_actions);
        // The initial state is applied before the listener is attached, so building the view does
        // not call displayQuickActionButtons back with the value it was just given.
        _quickActions.setChecked(impl.isQuickActionButtonsActivated());
        _quickActions.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                impl.displayQuickActionButtons(isChecked);
            }
        });
        content.addView(_quickActions);

        // One listener serves both lists and reads the row from whichever list was clicked; rows
        // that are not an AnnotationItem, such as any header rows an adapter adds, are ignored.
        AdapterView.OnItemClickListener process = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getAdapter().getItem(position);
                if (item instanceof AnnotationItem) {
                    impl.process(((AnnotationItem) item).getAnnotation());
                }
            }
        };
        _notesTitle = new TextView(context);
        _notesTitle.setText(R.string.afdpreader_annotations_notes);
        content.addView(_notesTitle);
        _listView = new ListView(context);
        _listView.setOnItemClickListener(process);
        // Both lists get zero height and weight 1, so they split the height left under the header
        // and titles equally.
        content.addView(_listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        _bookmarksTitle = new TextView(context);
        _bookmarksTitle.setText(R.string.afdpreader_annotations_bookmarks);
        content.addView(_bookmarksTitle);
        _bookmarksListView = new ListView(context);
        _bookmarksListView.setOnItemClickListener(process);
        content.addView(_bookmarksListView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        setContentView(content);
    }

    /**
     * Vibrant colour goes to typed and check box text, accent to the hint and the two section
     * titles.
     */
    public void setColors(int vibrantColor, int accentColor) {
        _filter.setTextColor(vibrantColor);
        _filter.setHintTextColor(accentColor);
        _quickActions.setTextColor(vibrantColor);
        _notesTitle.setTextColor(accentColor);
        _bookmarksTitle.setTextColor(accentColor);
    }
}
