/*
 * Shows search results as a grid of stacked sections, each made of a header row, its result rows
 * and a footer row, all kept in the flat _dataset inherited from StoreKitGenericListView.
 * createEmptyCategory must run once per section, in display order, before setDataset or
 * resetDataset, because it creates the section list and the per-section row-count map and appends
 * the header and footer. setDataset finds a section's rows by summing the counts of the sections
 * before it, refreshes the header with the result count, and replaces the section's rows with
 * items built by transformToStoreKitItems, or with a no-content placeholder when there are no
 * results. Each change to _dataset is followed by a matching adapter notification, and the span
 * lookup lets only issue, title and category cells share a grid row.
 */
package com.ralvavan.dp.kiosksearch.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kiosksearch.R;
import com.ralvavan.dp.kiosksearch.view.item.CategoryItemView;
import com.ralvavan.dp.kiosksearch.view.item.GlobalSearchItem;
import com.ralvavan.dp.kiosksearch.view.item.IssueItemView;
import com.ralvavan.dp.kiosksearch.view.item.SectionFooterItemView;
import com.ralvavan.dp.kiosksearch.view.item.SectionHeaderItemView;
import com.ralvavan.dp.kiosksearch.view.item.SectionSubHeaderItemView;
import com.ralvavan.dp.kiosksearch.view.item.TitleItemView;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.storekit.adapter.StoreKitGenericAdapter;
import com.ralvavan.storekit.data.StoreKitItem;
import com.ralvavan.storekit.util.StoreKitViewUtil;
import com.ralvavan.storekit.view.generic.BaseListNoContentItemView;
import com.ralvavan.storekit.view.generic.StoreKitGenericListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Multi section view
 */
public class MultiSectionView extends StoreKitGenericListView<Object> {

    /**
     * Search category header
     */
    public static final int SEARCH_CATEGORY_HEADER = 10;

    /**
     * search category footer
     */
    public static final int SEARCH_CATEGORY_FOOTER = 11;

    /**
     * search sub category header
     */
    public static final int SEARCH_SUB_HEADER = 12;

    /**
     * Cover height of the global cover item
     */
    public static int COVER_HEIGHT;

    /**
     * List of section archictecture
     */
    private List<String> _sectionsToDisplay;

    /**
     * String of the latest query
     */
    private String _query;

    /**
     * Hashmap of categories that we are working with (ie:Title, categories, issues)
     */
    private HashMap<String, Integer> _categoriesAndItems;

    /**
     * MultiSectionView constructor
     *
     * @param context
     */
    public MultiSectionView(Context context) {
        super(context);
    }

    /**
     * MultiSectionView constructor
     *
     * @param context
     */
    public MultiSectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * MultiSectionView constructor
     *
     * @param context
     */
    public MultiSectionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * MultiSectionView constructor
     *
     * @param context
     */
    public MultiSectionView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Create an empty Category
     *
     * @param wantedSection
     */
    public void createEmptyCategory(String wantedSection) {

        // The list and map are created lazily on the first section, so resetDataset, setDataset
        // and getNumberOfSection need at least one earlier call here.
        if (_categoriesAndItems == null) {
            _categoriesAndItems = new HashMap<String, Integer>();
            _sectionsToDisplay = new ArrayList<String>();

            // The ratio of two integer resources is how many title cells share one row of the grid
            // built in buildLayoutManager; integer division drops any remainder.
            int nbSpan = getResources().getInteger(R.integer.search_grid_span) / getResources().getInteger(R.integer.title_grid_span);
            // 100 / nbSpan is integer division before the 0.4 factor: a ratio of 4 gives 25 * 0.4
            // = 10.0, and a ratio of 3 gives 33 * 0.4 = 13.2, cast to 13 below.
            double percent = 100 / nbSpan * 0.4;
            // COVER_HEIGHT is static, so all instances share it, and the last instance to build
            // its first section sets the value.
            COVER_HEIGHT = StoreKitViewUtil.getPercentScreen(getContext(), 10, (int) percent, 0);
        }
        // Names are appended, so sections appear in the order of these calls; a repeated name is
        // appended again but shares its single map entry.
        _sectionsToDisplay.add(wantedSection);

        // A new section is a header and a footer added at the end of the dataset; the header data
        // stays (-1, "") until updateHeader replaces it. No adapter notification is sent here.
        _dataset.add(new StoreKitItem(null, new Pair(-1, ""), SEARCH_CATEGORY_HEADER));
        _dataset.add(new StoreKitItem(null, null, SEARCH_CATEGORY_FOOTER));
        // Each map value counts the section's rows including header and footer, so 2 means no
        // items yet; setDataset and resetDataset derive every position from these counts.
        _categoriesAndItems.put(wantedSection, 2);
    }

    /**
     * Clean the dataset
     */
    public void resetDataset() {
        // minRange walks to the first item row of each section: after section i-1 is emptied only
        // its footer and the next header lie between, hence +2, while the first section's items
        // start after its header at 1.
        int minRange = 0;
        for (int i = 0; i < _sectionsToDisplay.size(); i++) {
            if (i == 0) {
                minRange += 1;
            } else {
                minRange += 2;
            }
            // Example: counts of 5 and 4 give item rows 1..3 for the first section; once those are
            // removed, the second section's 2 items sit at 3..4.
            int lastNbOfItems = _categoriesAndItems.get(_sectionsToDisplay.get(i)) - 2;
            // The copy is independent of _dataset, so it stays fixed while removeAll shrinks the
            // list; removeAll matches rows by the items' equals.
            List<StoreKitItem> sectionItems = new ArrayList<>(_dataset.subList(minRange, minRange + lastNbOfItems));
            _dataset.removeAll(sectionItems);
            _genericAdapter.notifyItemRangeRemoved(minRange, lastNbOfItems);
            // A placeholder row included in the old count is removed too, so every section ends as
            // header plus footer only.
            _categoriesAndItems.put(_sectionsToDisplay.get(i), 2);
        }
    }

    /**
     * Update the current dataset
     *
     * @param searchList
     * @param sectionType
     */
    public void setDataset(List<?> searchList, String sectionType, Map<String, String> titlesInfo, ConnectionError error) {
        // headerPosition adds up the full row counts of the sections listed before sectionType;
        // lastNbOfItems becomes the number of rows between that section's header and footer.
        int headerPosition = 0;
        int lastNbOfItems = 2;
        for (String section : _sectionsToDisplay) {
            // sectionType is compared by equals against the names given to createEmptyCategory.
            if (section.equals(sectionType)) {
                lastNbOfItems = _categoriesAndItems.get(section) - 2;
                break;
            } else {
                // Example: with Categories holding 5 rows and Titles 2, a call for Titles ends
                // with headerPosition 5 and lastNbOfItems 0.
                headerPosition += _categoriesAndItems.get(section);
            }
        }

        // A null or empty result list takes the else branch and leaves a no-content placeholder in
        // the section.
        if (searchList != null && searchList.size() > 0) {
            // The header count is the raw result size, so for Issues it leaves out the sub-header
            // rows that transformToStoreKitItems adds.
            updateHeader(headerPosition, searchList.size(), sectionType);

            List<StoreKitItem> storeKitItems = transformToStoreKitItems(sectionType, searchList, titlesInfo);
            // Item rows start at headerPosition + 1, right after this section's header, and the
            // old rows there are replaced.
            simpleUpdateItems(storeKitItems, headerPosition + 1, lastNbOfItems, sectionType, error);
        } else {
            updateHeader(headerPosition, 0, sectionType);
            // A null list makes simpleUpdateItems insert the placeholder carrying the error type.
            simpleUpdateItems(null, headerPosition + 1, lastNbOfItems, sectionType, error);
        }
    }

    /**
     * Transform the given list to a storeItem list depending of the type of the given list and the sectionType
     *
     * @param sectionType
     * @param searchList
     * @param titlesInfo
     * @return genericItems
     */
    private List<StoreKitItem> transformToStoreKitItems(String sectionType, List<?> searchList, Map<String, String> titlesInfo) {
        // Only the three literal section names below produce items; any other sectionType yields
        // an empty list.
        List<StoreKitItem> storeKitItems = new ArrayList<>();
        String categoryCard = "Categories";
        String titleCard = "Titles";
        String issueCard = "Issues";

        if (sectionType.equals(categoryCard)) {
            // At runtime the cast only checks that the list is an ArrayList; element types are
            // checked only when the loop reads each element, so each one must really be a
            // Category.
            List<Category> categoriesRetrieved = (ArrayList<Category>) searchList;
            for (Category categorie : categoriesRetrieved) {
                storeKitItems.add(new GlobalSearchItem(categorie.getId(), categorie, StoreKitItem.ITEM_CATEGORY_TYPE));
            }
        } else if (sectionType.equals(titleCard)) {
            List<Title> titlesRetrieved = (ArrayList<Title>) searchList;
            for (Title title : titlesRetrieved) {
                storeKitItems.add(new GlobalSearchItem(title.getId(), title, StoreKitItem.ITEM_TITLE_TYPE));
            }
        } else if (sectionType.equals(issueCard)) {
            // Issues are grouped into runs sharing a title bundle id, and each run is preceded by
            // a SEARCH_SUB_HEADER row holding the title name from titlesInfo and the run length.
            String titleName = "Undefined";
            String lastTitleBundleId = "";
            List<IssueKiosk> issuesRetrieved = (ArrayList<IssueKiosk>) searchList;
            List<StoreKitItem> issuesTmp = new ArrayList<>();
            for (IssueKiosk issue : issuesRetrieved) {
                String currentTitleBundleId = issue.getTitleBundleId();
                // An issue with an empty bundle id joins the current run without starting a new
                // one; until a non-empty id is seen the name stays Undefined.
                if (!TextUtils.isEmpty(currentTitleBundleId)) {
                    if (TextUtils.isEmpty(lastTitleBundleId)) {
                        titleName = titlesInfo.get(currentTitleBundleId);
                        lastTitleBundleId = currentTitleBundleId;
                    } else if (!lastTitleBundleId.equals(currentTitleBundleId)) {
                        // The finished run is flushed before the title switches. Example: issues
                        // a(T1), b(T1), c(T2) give [sub-header(name of T1, 2), a, b,
                        // sub-header(name of T2, 1), c].
                        storeKitItems.add(new StoreKitItem(null, new Pair(titleName, issuesTmp.size()), SEARCH_SUB_HEADER));
                        storeKitItems.addAll(issuesTmp);
                        // Map.get returns null for an id missing from titlesInfo, and the
                        // sub-header then holds a null name.
                        titleName = titlesInfo.get(currentTitleBundleId);
                        lastTitleBundleId = currentTitleBundleId;
                        // addAll copied the references, so clearing issuesTmp leaves the rows
                        // already added in place.
                        issuesTmp.clear();
                    }
                }
                // Type 2 is the issue view type that buildAdapter and the span lookup test for.
                issuesTmp.add(new GlobalSearchItem(issue.getId(), issue, 2));

            }
            //Last category add
            if (issuesTmp != null) {
                storeKitItems.add(new StoreKitItem(null, new Pair(titleName, issuesTmp.size()), SEARCH_SUB_HEADER));
                storeKitItems.addAll(issuesTmp);
                issuesTmp.clear();
            }
        }
        return storeKitItems;
    }

    /**
     * Update the header (data & position)
     *
     * @param headerPosition
     * @param numberOfResults
     * @param sectionType
     */
    private void updateHeader(int headerPosition, int numberOfResults, String sectionType) {
        // headerPosition must index an existing row; a row that is not a header keeps its data but
        // is still notified as changed.
        StoreKitItem header = _dataset.get(headerPosition);
        if (SEARCH_CATEGORY_HEADER == header.getType()) {
            // The header data becomes (result count, section name), replacing the initial (-1,
            // "").
            Pair<Integer, String> headerData = new Pair<>(numberOfResults, sectionType);
            header.setData(headerData);
        }

        _genericAdapter.notifyItemChanged(headerPosition);// update the header
    }

    /**
     * Update the items with the change
     *
     * @param newList
     * @param minRange
     * @param currentNumberOfItem
     * @param sectionType
     * @param error
     */
    private void simpleUpdateItems(@Nullable List<StoreKitItem> newList, int minRange, int currentNumberOfItem, @NonNull String sectionType, ConnectionError error) {

        // The sublist is a view of _dataset, so clearing it removes this section's items only.
        //remove the current category data
        _dataset.subList(minRange, minRange + currentNumberOfItem).clear();
        // The removal is notified before any insertion, so the adapter's positions stay in step
        // with _dataset.
        _genericAdapter.notifyItemRangeRemoved(minRange, currentNumberOfItem);

        if (newList != null) {
            if (newList.size() > 0) {
                //add the new data to the current category
                _dataset.addAll(minRange, newList);
                _genericAdapter.notifyItemRangeInserted(minRange, newList.size());

                // The stored count is the new items plus header and footer.
                _categoriesAndItems.put(sectionType, newList.size() + 2);
            }
        } else {
            // The placeholder carries the error type, or null when there is no error, and an empty
            // message; a NoError type is passed on as it is.
            ConnectionError.ConnectionErrorType errorType = error != null ? error.getType() : null;
            _dataset.add(minRange, new StoreKitItem(null, new Pair<>(errorType, ""), StoreKitItem.NO_CONTENT_TYPE));

            _genericAdapter.notifyItemInserted(minRange); // notify the change
            // 3 counts header, placeholder and footer, so resetDataset and the next setDataset
            // remove the placeholder as a single item row.
            _categoriesAndItems.put(sectionType, 3);
        }
    }

    /**
     * Update the items with the change
     *
     * @param newList
     * @param minRange
     * @param currentNumberOfItem
     * @param sectionType
     * @param error
     */
    private void updateItems(@Nullable List<StoreKitItem> newList, int minRange, int currentNumberOfItem, @NonNull String sectionType, ConnectionError error) {

        // When the section has no items, the row at minRange is its footer, so only an existing
        // placeholder sets noContentType.
        StoreKitItem testFirstItem = _dataset.get(minRange);
        boolean noContentType = false;
        if (testFirstItem.getType() == StoreKitItem.NO_CONTENT_TYPE) {
            noContentType = true;
        }

        // A null list means no results: real rows are removed one by one, while an existing
        // placeholder is kept instead of adding a second one.
        if (newList == null) {
            boolean lastSearchWasNull = false;
            if (currentNumberOfItem > 0) {
                 if (!noContentType) {
                    for (int i = 0; i < currentNumberOfItem; i++) {
                        _dataset.remove(minRange);
                        _genericAdapter.notifyItemRemoved(minRange);
                    }

                } else {
                    lastSearchWasNull = true;
                }

            }

			/*
			 * Add placeholder
			 */
            if (!lastSearchWasNull) {
                Pair<ConnectionError.ConnectionErrorType, String> noContentData;
                // Only a real error is carried; a null error or NoError gives a placeholder with
                // no type and an empty message.
                if (error != null && ConnectionError.ConnectionErrorType.NoError != error.getType()) {
                    noContentData = new Pair<>(error.getType(), error.getMessage());
                } else {
                    noContentData = new Pair(null, "");
                }

                _dataset.add(minRange, new StoreKitItem(null, noContentData, StoreKitItem.NO_CONTENT_TYPE));
                _categoriesAndItems.put(sectionType, 3);
            }
        } else if (currentNumberOfItem > 0 && (currentNumberOfItem > 0 && !noContentType)) {

            List<StoreKitItem> sectionItems = new ArrayList<>(_dataset.subList(minRange, minRange + currentNumberOfItem));

            List<StoreKitItem> itemsToRemove = new ArrayList<>(sectionItems);
            // Matching uses the items' equals, so which rows count as the same depends on how
            // StoreKitItem defines equality.
            itemsToRemove.removeAll(newList);
            // This changes the caller's list in place.
            newList.removeAll(sectionItems);

            for (StoreKitItem item : itemsToRemove) {
                // Each row is looked up again by indexOf because earlier removals shift the
                // indices.
                int indexToRemove = _dataset.indexOf(item);
                _dataset.remove(indexToRemove);
                _genericAdapter.notifyItemRemoved(indexToRemove);
            }

            // New items go to the top of the section, ahead of the kept ones.
            _dataset.addAll(minRange, newList);
            _genericAdapter.notifyItemRangeInserted(minRange, newList.size());

            // Example: shown [a, b, c] and new [b, c, d] remove a and insert d, storing 3 + 2 + 1
            // - 1 = 5.
            _categoriesAndItems.put(sectionType, currentNumberOfItem + 2 + newList.size() - itemsToRemove.size());
        } else {
            // Reached when no items are shown or only a placeholder is, which is dropped before
            // the whole list is inserted.
            if (noContentType) {
                _dataset.remove(minRange);
                _genericAdapter.notifyItemRemoved(minRange);
            }

            _dataset.addAll(minRange, newList);
            _genericAdapter.notifyItemRangeInserted(minRange, newList.size());

            if (noContentType) {
                // The placeholder is not an item, so the count is only the new items plus header
                // and footer.
                _categoriesAndItems.put(sectionType, newList.size() + 2);
            } else {
                _categoriesAndItems.put(sectionType, currentNumberOfItem + 2 + newList.size());
            }
        }
    }


    /**
     * Get the number of section
     *
     * @return size of the _categoriesAndItems
     */
    public int getNumberOfSection() {
        // Counts distinct section names, so a name added twice counts once.
        return _categoriesAndItems.size();
    }

    /**
     * Set the latest query
     *
     * @param query
     */
    public void setQuery(String query) {
        this._query = query;
    }

    /**
     * Get the latest query
     *
     * @return _query
     */
    public String getQuery() {
        return _query;
    }

    /**
     * Does nothing; content arrives through setDataset and resetDataset.
     */
    @Override
    public void updateView(Object data) {

    }

    @Override
    protected StoreKitGenericAdapter buildAdapter() {
        // View types are tested in order and the first match wins; the adapter reads _dataset
        // directly, so each change to it needs the notifications sent in the methods above.
        return new StoreKitGenericAdapter(_dataset, new StoreKitGenericAdapter.GenericAdapterFactory() {

            @Override
            public StoreKitGenericAdapter.GenericViewHolder onCreateGenericViewHolder(ViewGroup viewGroup, final int viewType) {
                StoreKitGenericAdapter.GenericViewHolder viewHolder = null;

                // Issue, title and category cells get a reference back to this view through
                // setMultiSectionView.
                if (viewType == 2) {
                    IssueItemView issueItem = new IssueItemView(getContext());
                    issueItem.setMultiSectionView(MultiSectionView.this);
                    viewHolder = new StoreKitGenericAdapter.GenericViewHolder<>(issueItem);
                } else if (viewType == StoreKitItem.ITEM_TITLE_TYPE) {
                    TitleItemView titleItem = new TitleItemView(getContext());
                    titleItem.setMultiSectionView(MultiSectionView.this);
                    viewHolder = new StoreKitGenericAdapter.GenericViewHolder<>(titleItem);
                } else if (viewType == StoreKitItem.ITEM_CATEGORY_TYPE) {
                    CategoryItemView categoryItem = new CategoryItemView(getContext());
                    categoryItem.setMultiSectionView(MultiSectionView.this);
                    viewHolder = new StoreKitGenericAdapter.GenericViewHolder<>(categoryItem);
                } else if (viewType == SEARCH_CATEGORY_HEADER) {
                    viewHolder = new StoreKitGenericAdapter.GenericViewHolder<>(new SectionHeaderItemView(getContext()));
                } else if (viewType == SEARCH_SUB_HEADER) {
                    viewHolder = new StoreKitGenericAdapter.GenericViewHolder<>(new SectionSubHeaderItemView(getContext()));
                } else if (viewType == SEARCH_CATEGORY_FOOTER) {
                    viewHolder = new StoreKitGenericAdapter.GenericViewHolder<>(new SectionFooterItemView(getContext()));
                } else {
                    // Every other type, including NO_CONTENT_TYPE placeholders, uses the
                    // no-content view.
                    viewHolder = new StoreKitGenericAdapter.GenericViewHolder<>(new BaseListNoContentItemView(getContext()));
                }

                return viewHolder;
            }
        });
    }

    @Override
    protected RecyclerView.LayoutManager buildLayoutManager() {
        _layoutManager = new GridLayoutManager(getContext(), getResources().getInteger(R.integer.search_grid_span));
        ((GridLayoutManager) _layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The value starts at the full span count, so any row not matched below
                // (placeholder, header, sub-header, footer) fills a whole row.
                int nbSpan = ((GridLayoutManager) _layoutManager).getSpanCount();
                if (_dataset.get(position).getType() == StoreKitItem.NO_CONTENT_TYPE) {
                } else if (_dataset.get(position).getType() == SEARCH_CATEGORY_HEADER || _dataset.get(position).getType() == SEARCH_SUB_HEADER) {
                } else if (_dataset.get(position).getType() == SEARCH_CATEGORY_FOOTER) {
                }

                boolean isIssue = _dataset.get(position).getType() == 2;
                boolean isTitle = _dataset.get(position).getType() == StoreKitItem.ITEM_TITLE_TYPE;
                boolean isCategory = _dataset.get(position).getType() == StoreKitItem.ITEM_CATEGORY_TYPE;

                // Cells take their own resource span; for example, if the grid has 12 columns and
                // a title takes 4, three titles share a row, the same ratio used for COVER_HEIGHT.
                if (isIssue) {
                    nbSpan = getResources().getInteger(R.integer.issue_grid_span);
                } else if (isTitle) {
                    nbSpan = getResources().getInteger(R.integer.title_grid_span);
                } else if (isCategory) {
                    nbSpan = getResources().getInteger(R.integer.category_grid_span);
                }

                return nbSpan;
            }
        });
        return _layoutManager;
    }
}
