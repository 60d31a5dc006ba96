/*
 * Provides the glasspane's full-text search bar. initView builds, once, a SearchBarImpl over the
 * document's index together with its SearchView, then calls bind. bind attaches the result list
 * and starts KioskSearchIntentService. Each search gets an increasing number and runs on a single
 * background thread; its results are posted back to the main thread and applied only if no newer
 * search has started since. Progress reports from the service re-run the last query, so pages
 * indexed later appear in the list. Choosing a result moves the reader to that page and closes the
 * bar. cleanUp releases the impl, which closes the index on the worker thread.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.search.SearchResult;
import com.ralvavan.dp.reader.engine.search.ZaveIndex;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.services.search.KioskSearchIntentService;
import com.ralvavan.framework.utils.view.Pixels;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Glasspane bar searching the text of the issue. Opening it asks the indexing service to index
 * the issue (progress shown in the search view); a search runs on the issue index off the main
 * thread and lists one row per page; a row goes to its page. A search is run again while the
 * indexation goes on, so pages indexed later join the list; no page found shows the empty text.
 */
public class SearchBar extends Glasspane.GlasspaneBar {

    /**
     * Code that Glasspane.getBar and toggleFeature use to find this bar; it must differ from the
     * other bars' codes.
     */
    public static final int FEATURE_CODE = 5;

    private SearchView _searchView;
    private SearchBarImpl _impl;

    public interface SearchBarImplementation {
        void setSearchView(SearchView searchView);

        void search(String text);

        void processSearch(SearchResult result);
    }

    /**
     * Runs the searches of a search view on the index of a document.
     */
    public abstract static class SearchBarImpl implements SearchBarImplementation {

        protected final Context _context;
        protected final AVEDocument _doc;
        protected SearchView _searchView;
        protected final ZaveIndex _zaveIndex;
        /**
         * A single worker runs searches one at a time in submission order, and the index close
         * queued by release runs after them.
         */
        private final ExecutorService _executor = Executors.newSingleThreadExecutor();
        /**
         * Result updates and service callbacks go through this handler, so _results, _query and
         * _searchNumber are changed only on the main thread.
         */
        private final Handler _mainHandler = new Handler(Looper.getMainLooper());
        private final List<SearchResult> _results = new ArrayList<>();
        private final ResultsAdapter _adapter = new ResultsAdapter();
        /**
         * Last trimmed query, re-run whenever the service reports indexing progress.
         */
        private String _query = "";
        /**
         * Raised by each search call; showResults keeps only the answer whose number still matches
         * it.
         */
        private int _searchNumber;
        private boolean _released;

        public SearchBarImpl(Context context, AVEDocument doc) {
            _context = context;
            _doc = doc;
            // The index is opened here and stays open until release closes it.
            _zaveIndex = new ZaveIndex(context, doc);
            _zaveIndex.open();
        }

        public abstract void onGoToSearchResult(SearchResult result);

        @Override
        public void setSearchView(SearchView searchView) {
            _searchView = searchView;
        }

        /**
         * Binds the list of the view (after the view is built) and asks for the indexation.
         */
        void bind() {
            // Needs _searchView already set through setSearchView; SearchBar.initView calls bind
            // only after the SearchView has been created with this impl.
            _searchView._listView.setAdapter(_adapter);
            Intent intent = new Intent(_context, KioskSearchIntentService.class);
            intent.putExtra(KioskSearchIntentService.REQUEST_IN, KioskSearchIntentService.CENTRALIZED_INDEX);
            intent.putExtra(KioskSearchIntentService.DOC_PATH, _doc.getDocumentPath());
            // Because the receiver uses the main handler, onReceiveResult runs on the UI thread,
            // where it can safely touch the view and re-run the query.
            intent.putExtra(KioskSearchIntentService.REQUEST_RESULT_RECEIVER, new ResultReceiver(_mainHandler) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    _searchView.alertIndexationInProgress(resultCode, resultData);
                    if (resultCode == KioskSearchIntentService.END_INDEXATION
                            || resultCode == KioskSearchIntentService.INDEXATION_IN_PROGRESS) {
                        // An empty query is not re-run, so indexing progress alone leaves an empty
                        // list as it is.
                        if (!_query.isEmpty()) {
                            search(_query);
                        }
                    }
                }
            });
            _context.startService(intent);
        }

        @Override
        public void search(final String text) {
            if (_released) {
                return;
            }
            // Null becomes empty and spaces are trimmed, so "  cat " searches "cat" and "   "
            // clears the list.
            final String query = text == null ? "" : text.trim();
            final int number = ++_searchNumber;
            _query = query;
            // An empty query clears the list straight away without the worker, and passes searched
            // as false so the empty-result text stays hidden.
            if (query.isEmpty()) {
                showResults(number, new ArrayList<SearchResult>(), false);
                return;
            }
            _executor.execute(new Runnable() {
                @Override
                public void run() {
                    // Runs on the worker thread; a null answer from the index is treated as no
                    // results.
                    List<SearchResult> found = _zaveIndex.search(query, new ArrayList<SearchResult>());
                    showResults(number, found != null ? found : new ArrayList<SearchResult>(), true);
                }
            });
        }

        /**
         * May be called from either thread; the list and the view are changed only inside the
         * posted runnable, on the main thread.
         */
        private void showResults(final int number, final List<SearchResult> found, final boolean searched) {
            _mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // An answer to an older query is dropped.
                    if (number != _searchNumber) {
                        return;
                    }
                    _results.clear();
                    _results.addAll(found);
                    _adapter.notifyDataSetChanged();
                    View empty = _searchView._rootLayout.findViewById(R.id.search_empty_text);
                    // The empty text shows only after a real search that found nothing, never for
                    // a cleared query.
                    empty.setVisibility(searched && found.isEmpty() ? View.VISIBLE : View.GONE);
                }
            });
        }

        @Override
        public void processSearch(SearchResult result) {
            onGoToSearchResult(result);
        }

        /**
         * After this, search returns at once; shutdown still lets already queued searches and the
         * close task finish.
         */
        void release() {
            _released = true;
            // The index is closed on the executor, after any search still running.
            _executor.execute(new Runnable() {
                @Override
                public void run() {
                    _zaveIndex.close();
                }
            });
            _executor.shutdown();
        }

        /**
         * Reads _results, which changes only on the main thread, where the list also calls the
         * adapter.
         */
        private class ResultsAdapter extends BaseAdapter {

            @Override
            public int getCount() {
                return _results.size();
            }

            @Override
            public SearchResult getItem(int position) {
                return _results.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row already has its two text views, one for the page label and one
                // for the snippet, so only their text is updated.
                LinearLayout row = (LinearLayout) convertView;
                if (row == null) {
                    row = new LinearLayout(_context);
                    row.setOrientation(LinearLayout.VERTICAL);
                    int pad = Pixels.convertDipsToPixels(8);
                    row.setPadding(pad, pad, pad, pad);
                    row.addView(new TextView(_context));
                    row.addView(new TextView(_context));
                }
                SearchResult result = getItem(position);
                ((TextView) row.getChildAt(0)).setText(_context.getString(R.string.afdpreader_search_page, result.getPageName()));
                ((TextView) row.getChildAt(1)).setText(result.getSnippet());
                return row;
            }
        }
    }

    public SearchBar(@NonNull Glasspane glasspane) {
        // Group 0: opening this bar closes the other open bars in group 0.
        super(glasspane, FEATURE_CODE, 0);
    }

    @NonNull
    @Override
    public View initView(@NonNull Context context, @Nullable String issueId, @NonNull AVEDocument document, @NonNull final ReaderView readerView) {
        // Build the impl and view only on the first call; later calls return the same view, so
        // bind and the service request happen once.
        if (_searchView == null) {
            _impl = new SearchBarImpl(context, document) {
                @Override
                public void onGoToSearchResult(SearchResult result) {
                    // Moves the reader to the result's page, then closes this bar with animation.
                    readerView.goToLocation(result.getLocation(), true);
                    setFeatureState(false, true, null);
                }
            };
            _searchView = new SearchView(context, _impl);
            _searchView.setLayoutParams(new GlasspaneLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, GlasspaneLayout.LayoutParams.Position.CONTENT));
            // Takes background, colours and minimum width from the glasspane so the panel matches
            // the other bars.
            _searchView.getContentView().setBackground(getGlasspane().getContentPanelBackground());
            _searchView.setColors(getGlasspane().getContentVibrantColor(), getGlasspane().getContentAccentColor());
            _searchView.setContentViewMinimumWidth(getGlasspane().getMinSlidingPanelSize());
            // Bound last, after the view exists, because bind sets the view's list adapter and its
            // callbacks update the view.
            _impl.bind();
        }
        return _searchView;
    }

    @NonNull
    @Override
    public View getView() {
        return _searchView;
    }

    @Override
    public void onFadeOut(boolean animated) {
        if (_searchView != null) {
            // Fading out the glasspane closes the search panel.
            _searchView.setState(false);
        }
    }

    @Override
    public void setFeatureState(boolean show, boolean animated, Object data) {
        // The base method closes the other open bars of the group first, when show is true.
        super.setFeatureState(show, animated, data);
        // Needs initView to have run, since _searchView is created there; getBarState has the same
        // precondition.
        _searchView.setState(show, animated);
    }

    @Override
    public boolean getBarState() {
        return _searchView.isOpened();
    }

    @Override
    public void cleanUp() {
        if (_impl != null) {
            // _impl is null if initView never ran, so there is nothing to release.
            _impl.release();
        }
    }
}
