/*
 * Sliding search panel that inflates a layout with a clearable text field, an indexation progress
 * area and a result list, and routes user input to the implementation held in _impl. Text edits
 * and editor actions become queries through _impl.search, and tapping a result hides the keyboard
 * and hands the SearchResult to _impl.processSearch. Indexation status arrives through
 * alertIndexationInProgress, which posts every view update to the main looper, so it can be called
 * off the UI thread. The constructor without an implementation leaves _impl null, so setSearchImpl
 * must run before the first edit or tap.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.ColorInt;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.engine.search.SearchResult;
import com.ralvavan.framework.utils.graphics.AQColorUtils;
import com.ralvavan.framework.utils.widgets.sliding.SlidingView;
import com.ralvavan.utils.widgets.ClearableEditText;

public class SearchView extends SlidingView {

    protected ListView _listView;
    protected LinearLayout _rootLayout;
    private EditText _searchEditText;
    private LinearLayout _progressBarLayout;
    private TextView _indexationInfo;
    private ProgressBar _progressBar;

    /**
     * Set when a progress state (2, 3 or 4) first arrives and cleared by state 1; it keeps the
     * fade-in from being posted more than once per indexation run.
     */
    private boolean _indexationInProgress = false;

    //Minimal changed text length that triggers an automatic search
    private int _textLengthForAutomaticSearch;

    /**
     * Turned on when state 1 ends a running indexation; nothing in this class turns it off again,
     * and callers read it through getStopSearchTimer.
     */
    private boolean _stopSearchTimer = false;

    protected SearchBar.SearchBarImplementation _impl;

    public SearchView(Context context) {
        super(context);
        buildUI();
    }

    /**
     * The view registers itself with the implementation before its UI is built, so the
     * implementation holds the reference from the start.
     */
    public SearchView(Context context, SearchBar.SearchBarImplementation impl) {
        super(context);
        _impl = impl;
        _impl.setSearchView(this);
        buildUI();
    }

    int getTextLengthForAutomaticSearch() {
        return _textLengthForAutomaticSearch;
    }

    protected void buildUI() {

        // The threshold comes from an integer resource and is read before the listeners that
        // compare against it are attached.
        _textLengthForAutomaticSearch = getContext().getResources().getInteger(R.integer.min_text_length_auto_search);

        _rootLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.afdpreader_search_view, null);
        _searchEditText = (ClearableEditText) _rootLayout.findViewById(R.id.search_clearable_edittext);
        _progressBarLayout = (LinearLayout) _rootLayout.findViewById(R.id.search_progress_layout);
        _indexationInfo = (TextView) _rootLayout.findViewById(R.id.search_indexation_text);
        _progressBar = (ProgressBar) _rootLayout.findViewById(R.id.search_progress_bar);
        _listView = (ListView) _rootLayout.findViewById(R.id.search_listview);

        // Example with a threshold of 3: typing "ab" sends an empty query and typing "abc" sends
        // "abc", so deleting back below the threshold also issues a request.
        _searchEditText.addTextChangedListener(new TextWatcher() {
            // The field's total length is compared with the threshold. A text shorter than the
            // threshold sends an empty query instead.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // just send automatic requests after N letters
                if (s.length() >= _textLengthForAutomaticSearch) {
                    _impl.search(s.toString());
                }
                else {
                    _impl.search("");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The editor action sends the whole text even below the threshold; returning false lets
        // the default editor action handling continue.
        _searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                _impl.search(v.getText().toString());
                return false;
            }
        });

        _listView.setOnItemClickListener(new SearchView.OnItemClickListenerImplementation(_searchEditText));

        //request focus on editText
        _searchEditText.requestFocus();

        setContentView(_rootLayout);
    }

    public void setSearchImpl(SearchBar.SearchBarImpl ksearchimpl) {
        _impl = ksearchimpl;
    }

    @Override
    public void setState(boolean visible, boolean withAnimation, boolean force) {

        super.setState(visible, withAnimation, force);

        // Hiding the panel always hides the soft keyboard; showing it opens the keyboard only when
        // the field is empty, so a panel reopened with text keeps the keyboard closed.
        if (!visible) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(_searchEditText.getApplicationWindowToken(), 0);
        }
        else {
            if (TextUtils.isEmpty(_searchEditText.getText())) {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(_searchEditText, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    /**
     * Dispatches on state: 1 ends a run flagged as in progress, 2 and 3 reveal an indeterminate
     * bar, 4 reveals the bar if needed and sets a percentage, and any other value is ignored.
     * Example: 2, then 4 with 40 in the bundle, shows the bar once and sets it to 40; a later 1
     * fades it out.
     */
    public void alertIndexationInProgress(int state, Bundle resultData) {
        if (state == 1 && _indexationInProgress) {
            _indexationInProgress = false;
            // Set only when a flagged run ends; a state 1 with no run in progress leaves both
            // flags alone.
            _stopSearchTimer = true;

            new Handler(getContext().getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // progress was on going, so we can fade out progress bar
                    if (_progressBarLayout.getVisibility() == View.VISIBLE) {
                        _indexationInfo.setText(getResources().getString(R.string.afdpreader_search_view_indexation_complete));

                        Animation fadeOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.af_fade_out);
                        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // GONE removes the area from layout once the fade ends, and
                                // requestLayout has the panel re-measured without it.
                                _progressBarLayout.setVisibility(View.GONE);
                                _progressBarLayout.requestLayout();
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        _progressBarLayout.startAnimation(fadeOutAnimation);
                    }
                }
            });

            // if progress was not on going, then it will not be displayed
        }
        else if (state == 2 || state == 3) {
            // Guarded by the flag so repeated 2 or 3 notifications don't restart the fade-in.
            if (!_indexationInProgress) {
                _indexationInProgress = true;
                new Handler(getContext().getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // indexation is in progress and we don't have a latest information
                        _progressBarLayout.setVisibility(View.VISIBLE);
                        _progressBar.setIndeterminate(true);

                        Animation fadeInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.af_fade_in);
                        _progressBarLayout.startAnimation(fadeInAnimation);
                    }
                });
            }
        }
        else if (state == 4) {
            // Same one-time reveal as states 2 and 3, after which the bar is switched to
            // determinate progress below.
            if (!_indexationInProgress) {
                _indexationInProgress = true;
                new Handler(getContext().getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // indexation is in progress and we don't have a latest information
                        _progressBarLayout.setVisibility(View.VISIBLE);
                        _progressBar.setIndeterminate(true);
                        _progressBarLayout.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.af_fade_in));

                    }
                });
            }

            // -1 marks a missing bundle; a bundle without the key yields 0 from getInt.
            int percentage = -1;
            if (resultData != null) {
                percentage = resultData.getInt("AndroidRalvavan.IndexationInProgress");
            }

            // update progression
            final int progress = percentage;
            // Posted after the reveal runnable on the same main looper, so the bar becomes
            // determinate only after it was made indeterminate.
            new Handler(getContext().getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (_progressBar != null) {
                        _progressBar.setIndeterminate(false);
                        _progressBar.setProgress(progress);
                    }
                }
            });

        }
    }

    public boolean getStopSearchTimer() {
        return _stopSearchTimer;
    }

    public void setColors(@ColorInt int contentVibrantColor, @ColorInt int contentAccentColor) {

        //Set Hint Alpha
        int hintColor = contentVibrantColor;
        // Only a fully opaque vibrant colour gets a reduced alpha for the hint; an already
        // translucent colour is used unchanged, so hint and text then share one colour.
        if (Color.alpha(contentVibrantColor) == 255) {
            hintColor = AQColorUtils.setColorAlpha(contentVibrantColor, (byte) 0x90);
        }

        //Text, HintText, Highlight
        _searchEditText.setTextColor(contentVibrantColor);
        _searchEditText.setHintTextColor(hintColor);
        _searchEditText.setHighlightColor(contentAccentColor);
    }

    /**
     * Non-static inner class, so it reaches the view's context and _impl; the edit text is passed
     * in only for its window token.
     */
    private final class OnItemClickListenerImplementation implements AdapterView.OnItemClickListener {

        private final EditText _text;

        private OnItemClickListenerImplementation(EditText text) {
            _text = text;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Items are cast to SearchResult, so the list adapter must hold SearchResult items; a
            // null item is ignored.
            SearchResult result = (SearchResult) parent.getAdapter().getItem(position);
            if (result != null) {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(_text.getApplicationWindowToken(), 0);
                // Process the result
                _impl.processSearch(result);
            }
        }
    }
}
