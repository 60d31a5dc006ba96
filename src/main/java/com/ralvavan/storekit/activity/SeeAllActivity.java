/*
 * Shows a grid of issues for a category or a title. onCreate reads the id, class and sort order
 * from the intent, builds the RecyclerView, then starts a load through the controller matching the
 * class. The controller answers through the listener methods below, which set the screen title and
 * pass issues or an error to showIssues. showIssues sorts the issues and wraps each in a grid
 * item, or builds one no-content item, then replaces the whole dataset.
 */
package com.ralvavan.storekit.activity;

import android.os.Bundle;
import android.support.v4.util.Pair;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.adapter.StoreKitGenericAdapter;
import com.ralvavan.storekit.data.StoreKitItem;
import com.ralvavan.storekit.data.cellviewDTO.IssueCellViewDTO;
import com.ralvavan.storekit.listener.StoreKitCategoryGenericDetailControllerListener;
import com.ralvavan.storekit.listener.StoreKitTitleGenericDetailControllerListener;
import com.ralvavan.storekit.view.R;
import com.ralvavan.storekit.view.cellview.IssueCellView;
import com.ralvavan.storekit.view.generic.BaseListNoContentItemView;
import com.ralvavan.storekit.view.recyclerview.RecyclerViewAdapterUtils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * All the issues of a category or a title (extras EXTRA_ITEM_ID and EXTRA_ITEM_CLASS, Category or
 * Title class) in a grid, in the order of a {@link SorterType} (extra "extraSorter", alphabetical
 * when absent).
 */
public class SeeAllActivity extends StoreKitGenericActivity implements StoreKitCategoryGenericDetailControllerListener, StoreKitTitleGenericDetailControllerListener {

    /**
     * The class extra must hold Category.class or Title.class for a load to start; otherwise the
     * no-content row is shown at once.
     */
    public static final String EXTRA_ITEM_ID = "EXTRA_ITEM_ID";
    public static final String EXTRA_ITEM_CLASS = "EXTRA_ITEM_CLASS";
    public static final String EXTRA_SORTER = "extraSorter";

    /**
     * Orders of the issues.
     */
    public enum SorterType {
        /**
         * By name, ignoring case and accents.
         */
        ALPHABETICALLY;

        /**
         * A new Collator for the default locale is built on each call. PRIMARY strength makes
         * "Été" and "ete" compare equal. Null names are compared as the empty string, so unnamed
         * issues sort before named ones.
         */
        public Comparator<Issue> getComparator() {
            final Collator collator = Collator.getInstance();
            collator.setStrength(Collator.PRIMARY);
            return new Comparator<Issue>() {
                @Override
                public int compare(Issue lhs, Issue rhs) {
                    String l = lhs.getName() != null ? lhs.getName() : "";
                    String r = rhs.getName() != null ? rhs.getName() : "";
                    return collator.compare(l, r);
                }
            };
        }
    }

    /**
     * View types carried by each StoreKitItem; the span lookup gives VIEW_TYPE_ISSUE one column
     * and any other type the full row.
     */
    private static final int VIEW_TYPE_ISSUE = 52;
    private static final int VIEW_TYPE_NO_CONTENT = 4;

    private String _itemId;
    private Class _itemClass;
    private SorterType _sorterType = SorterType.ALPHABETICALLY;
    private RecyclerView _recyclerView;
    private StoreKitGenericAdapter _adapter;
    /**
     * _dataset is the list the adapter reads, changed only through updateItems in showIssues.
     * _issues holds the sorted issues from the last call.
     */
    private final List<StoreKitItem> _dataset = new ArrayList<>();
    private final List<IssueKiosk> _issues = new ArrayList<>();

    /**
     * Forwards the range notifications from RecyclerViewAdapterUtils.updateItems to _adapter.
     * _adapter is assigned in buildList, which runs before any path that reaches showIssues.
     */
    private final RecyclerView.AdapterDataObserver _updateObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            _adapter.notifyItemRangeChanged(positionStart, itemCount);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            _adapter.notifyItemRangeInserted(positionStart, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            _adapter.notifyItemRangeRemoved(positionStart, itemCount);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_storekit_base);

        Toolbar toolbar = (Toolbar) findViewById(R.id.storekit_detail_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        _itemId = getIntent().getStringExtra(EXTRA_ITEM_ID);
        _itemClass = (Class) getIntent().getSerializableExtra(EXTRA_ITEM_CLASS);
        SorterType sorterType = (SorterType) getIntent().getSerializableExtra(EXTRA_SORTER);
        if (sorterType != null) {
            _sorterType = sorterType;
        }

        // buildList must run first, because load can call showIssues synchronously, and showIssues
        // notifies the adapter.
        buildList();
        load();
    }

    private void buildList() {
        final int span = getResources().getInteger(R.integer.storekit_detailview_category_grid_span);
        final GridLayoutManager layoutManager = new GridLayoutManager(this, span);
        // The factory picks the cell from the view type: the no-content type gets
        // BaseListNoContentItemView, and any other type gets an IssueCellView.
        _adapter = new StoreKitGenericAdapter(_dataset, new StoreKitGenericAdapter.GenericAdapterFactory() {
            @Override
            public StoreKitGenericAdapter.GenericViewHolder onCreateGenericViewHolder(ViewGroup parent, int viewType) {
                if (viewType == VIEW_TYPE_NO_CONTENT) {
                    return new StoreKitGenericAdapter.GenericViewHolder<>(new BaseListNoContentItemView(SeeAllActivity.this));
                }
                return new StoreKitGenericAdapter.GenericViewHolder<>(new IssueCellView<IssueCellViewDTO>(SeeAllActivity.this));
            }
        });
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // With a span of 3, issue cells take one column each so three fit in a row, while
                // the no-content row spans all 3.
                return _adapter.getItemViewType(position) == VIEW_TYPE_ISSUE ? 1 : span;
            }
        });
        _recyclerView = new RecyclerView(this);
        _recyclerView.setLayoutManager(layoutManager);
        _recyclerView.setAdapter(_adapter);
        ViewGroup container = (ViewGroup) findViewById(R.id.storekit_activity_content_view);
        container.addView(_recyclerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void load() {
        // For a category, loadCategoryAndItems is the only call made here. For a title, loadTitle
        // is followed by loadIssuesForTitle, called from titleLoaded once the title is known.
        if (Category.class.equals(_itemClass)) {
            StoreKitApplication.getInstance().getStoreKitControllerFactory().getStoreKitCategoryGenericDetailController()
                    .loadCategoryAndItems(_itemId, this);
        } else if (Title.class.equals(_itemClass)) {
            StoreKitApplication.getInstance().getStoreKitControllerFactory().getStoreKitTitleGenericDetailController()
                    .loadTitle(_itemId, this);
        } else {
            showIssues(null, null);
        }
    }

    /**
     * Shows the issues in the current order, or a no-content row for none.
     */
    protected void showIssues(List<IssueKiosk> issues, ConnectionError error) {
        List<StoreKitItem> items = new ArrayList<>();
        _issues.clear();
        if (issues != null && !issues.isEmpty()) {
            _issues.addAll(issues);
            // Sorting works on the _issues copy, so the caller's list keeps its order.
            Collections.sort(_issues, _sorterType.getComparator());
            for (IssueKiosk issue : _issues) {
                IssueCellViewDTO dto = new IssueCellViewDTO(issue);
                items.add(new StoreKitItem(dto.getId(), dto, VIEW_TYPE_ISSUE));
            }
        } else {
            // A missing error or one of type NoError gives a (null, null) pair, so an empty result
            // carries no error type; a real error passes its type and message.
            Pair<ConnectionError.ConnectionErrorType, String> noContent = (error != null && error.getType() != ConnectionError.ConnectionErrorType.NoError)
                    ? new Pair<>(error.getType(), error.getMessage())
                    : new Pair<ConnectionError.ConnectionErrorType, String>(null, null);
            items.add(new StoreKitItem(null, noContent, VIEW_TYPE_NO_CONTENT));
        }
        // Replaces the whole current range, from 0 to _dataset.size(), with the new items; for
        // example, 12 issue items replace a single no-content row.
        RecyclerViewAdapterUtils.updateItems(_updateObserver, _dataset, items, 0, _dataset.size());
    }

    // Category

    @Override
    public void categoryLoaded(Category category, ConnectionError error) {
        // A loaded category only sets the screen title; its issues arrive through
        // categoryIssuesLoaded. A null category with NoError changes nothing.
        if (category != null) {
            setTitle(category.getName());
        } else if (error != null && error.getType() != ConnectionError.ConnectionErrorType.NoError) {
            showIssues(null, error);
        }
    }

    @Override
    public void categoryIssuesLoaded(List<Issue> issues, Category category, ConnectionError error) {
        List<IssueKiosk> issueKiosks = null;
        if (issues != null) {
            issueKiosks = new ArrayList<>();
            for (Issue issue : issues) {
                // Issues that are not already IssueKiosk are wrapped so showIssues gets a single
                // type. A null list stays null and leads to the no-content row.
                issueKiosks.add(issue instanceof IssueKiosk ? (IssueKiosk) issue : new IssueKiosk(issue));
            }
        }
        showIssues(issueKiosks, error);
    }

    /**
     * Titles and subcategories are not shown on this screen.
     */
    @Override
    public void categoryTitlesLoaded(List<Title> titles, Category category, ConnectionError error) {
    }

    @Override
    public void categorySubCategoriesLoaded(List<Category> categories, Category category, ConnectionError error) {
    }

    // Title

    @Override
    public void titleLoaded(Title title, ConnectionError error) {
        // Issues are requested only after the title arrives, using the loaded title's id.
        if (title != null) {
            setTitle(title.getName());
            StoreKitApplication.getInstance().getStoreKitControllerFactory().getStoreKitTitleGenericDetailController()
                    .loadIssuesForTitle(title.getId(), this);
        } else if (error != null && error.getType() != ConnectionError.ConnectionErrorType.NoError) {
            showIssues(null, error);
        }
    }

    @Override
    public void issuesTitleLoaded(List<IssueKiosk> issues, Title title, ConnectionError error) {
        showIssues(issues, error);
    }
}
