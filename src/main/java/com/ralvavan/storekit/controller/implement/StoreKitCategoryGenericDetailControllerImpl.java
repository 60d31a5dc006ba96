/*
 * Loads one category and then the items it holds (issues, titles or subcategories, chosen by the
 * category's type of items), and reports each result to a single listener. Each load runs in two
 * stages: a get call on the service answers first through this object's callbacks. If the service
 * says the same key has not been requested yet, the callback issues the matching request call,
 * whose answer comes back through the same callback. A flag per result records whether the
 * listener was already told, so a later failure is reported only if nothing was delivered before.
 * Item loading starts from the category callback once the category is known, or at once through
 * loadItems.
 */
package com.ralvavan.storekit.controller.implement;

import android.content.Context;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskkit.model.enums.CategoryTypeOfItems;
import com.ralvavan.dp.kioskkit.service.category.interfaces.CategoryServiceInterface;
import com.ralvavan.dp.kioskkit.service.issue.interfaces.IssueServiceInterface;
import com.ralvavan.dp.kioskkit.service.title.interfaces.TitleServiceInterface;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.controller.interfaces.StoreKitCategoryGenericDetailControllerInterface;
import com.ralvavan.storekit.listener.StoreKitCategoryGenericDetailControllerListener;

import java.util.List;
import java.util.Map;

public class StoreKitCategoryGenericDetailControllerImpl implements StoreKitCategoryGenericDetailControllerInterface {

    private CategoryServiceInterface _categoryService;
    private IssueServiceInterface _issueService;
    private TitleServiceInterface _titleService;
    /**
     * Only the first listener passed to any load method is kept; later listeners are ignored while
     * this one is set, and nothing here ever clears it.
     */
    private StoreKitCategoryGenericDetailControllerListener _storeKitCategoryControllerListener;
    /**
     * Whether the category callback goes on to load items; each startLoadingCategoryWithID call
     * sets it.
     */
    private boolean _isLoadItems = true;

    protected Context _context;

    protected Category _category;
    protected String _categoryId;
    protected List<Issue> _issueList;
    protected List<Title> _titleList;
    protected List<Category> _subcategoriesList;
    /**
     * Page size passed to every item and subcategory call, and part of the key for the
     * already-requested checks and the stop calls; the overloads without a limit pass 0.
     */
    protected int _limit;

    /**
     * Each of these flags is cleared when its load starts and set once a successful result has
     * been sent, so an error that arrives afterwards does not replace data already delivered.
     */
    private boolean _categoryAlreadyNotified;
    private boolean _issuesForCategoryAlreadyNotified;
    private boolean _titlesForCategoryAlreadyNotified;
    private boolean _subcategoriesForCategoryAlreadyNotified;


    public StoreKitCategoryGenericDetailControllerImpl(Context context) {
        _context = context;
        _categoryService = StoreKitApplication.getInstance().getKioskKitServiceFactory().getCategoryService();
        _issueService = StoreKitApplication.getInstance().getKioskKitServiceFactory().getIssueService();
        _titleService = StoreKitApplication.getInstance().getKioskKitServiceFactory().getTitleService();
    }

    @Override
    public void loadCategory(String categoryId, StoreKitCategoryGenericDetailControllerListener storeKitCategoryControllerListener) {

        // Loads the category only: items are not loaded, and _limit keeps whatever value the
        // previous load left.
        startLoadingCategoryWithID(categoryId, false, storeKitCategoryControllerListener);

    }

    @Override
    public void loadItems(Category category, StoreKitCategoryGenericDetailControllerListener storeKitCategoryControllerListener) {
        loadItems(category, 0, storeKitCategoryControllerListener);
    }

    @Override
    public void loadItems(Category category, int limit, StoreKitCategoryGenericDetailControllerListener storeKitCategoryControllerListener) {
        // Skips the category fetch and loads items for the given category at once; category must
        // not be null because its id is read.
        _category = category;
        _categoryId = category.getId();
        _limit = limit;
        if (_storeKitCategoryControllerListener == null) {
            _storeKitCategoryControllerListener = storeKitCategoryControllerListener;
        }
        getItemsForCategory();
    }

    @Override
    public void loadCategoryAndItems(String categoryId, StoreKitCategoryGenericDetailControllerListener storeKitCategoryControllerListener) {
        loadCategoryAndItems(categoryId, 0, storeKitCategoryControllerListener);
    }

    @Override
    public void loadCategoryAndItems(String categoryId, int limit, StoreKitCategoryGenericDetailControllerListener storeKitCategoryControllerListener) {
        _limit = limit;

        // _limit is set before starting because the item calls triggered later from the category
        // callback read it.
        startLoadingCategoryWithID(categoryId, true, storeKitCategoryControllerListener);
    }

    protected void startLoadingCategoryWithID(String categoryId, Boolean loadItems, StoreKitCategoryGenericDetailControllerListener storeKitCategoryControllerListener){
        _categoryAlreadyNotified = false;
        // Dropping a category that has another id keeps the error path from reporting it for the
        // new id; a null categoryId throws here.
        if (!categoryId.equals(_categoryId)) {
            _category = null;
        }
        _categoryId = categoryId;
        _isLoadItems = loadItems;
        if (_storeKitCategoryControllerListener == null) {
            _storeKitCategoryControllerListener = storeKitCategoryControllerListener;
        }

        // Load the category
        _categoryService.getCategoryWithId(_categoryId, this);
    }

    /**
     * Handles both stages of the category load. Example: the first answer brings a category for an
     * id not yet requested, so the listener gets it with a null error, requestCategoryWithId is
     * issued and items wait; the second answer finds the id requested, notifies again and, with
     * _isLoadItems set, starts the item load.
     */
    @Override
    public void onRequestCategoryByIdGot(Category category, ConnectionError connectionError) {

        if (_storeKitCategoryControllerListener != null) {

            boolean isCategoryAlreadyRequested = _categoryService.hasCategoryAlreadyBeenRequested(_categoryId);

            // A real failure reports the category held so far (possibly null), and only if no
            // success has been delivered since the load started.
            if (connectionError != null && connectionError.getType() != ConnectionError.ConnectionErrorType.NoError) {

                if (!_categoryAlreadyNotified) {
                    _storeKitCategoryControllerListener.categoryLoaded(_category, connectionError);
                }
            } else {

                _category = category;

                // A null category is held back until the request stage has run, so an empty first
                // answer is not shown before the follow-up request has answered.
                if (_category != null || isCategoryAlreadyRequested) {

                    _categoryAlreadyNotified = true;

                    // Once the request stage has run, a null error is replaced by a NoError error
                    // with an empty message; the first stage still passes null.
                    if (connectionError == null && isCategoryAlreadyRequested) {
                        _storeKitCategoryControllerListener.categoryLoaded(_category, new ConnectionError(ConnectionError.ConnectionErrorType.NoError, ""));
                    } else {
                        _storeKitCategoryControllerListener.categoryLoaded(_category, connectionError);
                    }
                }

                if (!isCategoryAlreadyRequested) {
                    _categoryService.requestCategoryWithId(_categoryId, this);
                }
            }

            // Items load only when the category is known and either the request stage is done or
            // an error object came with the answer, so a first-stage answer with a null error
            // never triggers them; a failure while a category is held does trigger them.
            if (_isLoadItems && _category != null && (connectionError != null || isCategoryAlreadyRequested)) {

                getItemsForCategory();
            }
        }
    }

    /**
     * Chooses the item service from the category's type of items, always from offset 0 with
     * _limit; a null category or any other type does nothing, so no item callback follows.
     */
    protected void getItemsForCategory() {
        if (_category != null) {
            if (CategoryTypeOfItems.ISSUE.equals(_category.getTypeOfItems())) {

                _issuesForCategoryAlreadyNotified = false;
                _issueService.getIssuesForCategory(_categoryId, null, 0, _limit, false, this);

            } else if (CategoryTypeOfItems.TITLE.equals(_category.getTypeOfItems())) {

                _titlesForCategoryAlreadyNotified = false;
                _titleService.getTitlesForCategory(_categoryId, null, 0, _limit, false, this);

            } else if (CategoryTypeOfItems.CATEGORY.equals(_category.getTypeOfItems())) {

                _subcategoriesForCategoryAlreadyNotified = false;
                _categoryService.getSubcategoriesForCategory(_categoryId, 0, _limit, this);
            }
        }
    }

    /**
     * Follows the same two-stage rule as the category. Example: the first answer is an empty list
     * for a (_categoryId, _limit) pair not yet requested, so nothing is reported and
     * requestIssuesForCategory is issued; the second answer is reported even if empty, because the
     * pair now counts as requested.
     */
    @Override
    public void onRequestIssuesGot(List<Issue> issues, @Nullable Map<String, Object> requestInfo, ConnectionError error) {
        if (_storeKitCategoryControllerListener != null) {
            if (error != null && error.getType() != ConnectionError.ConnectionErrorType.NoError) {
                if (!_issuesForCategoryAlreadyNotified) {
                    _storeKitCategoryControllerListener.categoryIssuesLoaded(_issueList, _category, error);
                }
            } else {
                _issueList = issues;

                // The check is keyed by both id and limit, so the same category loaded with
                // another limit starts a fresh request.
                boolean isIssuesForCategoryAlreadyRequested = _issueService.hasIssuesForCategoryAlreadyBeenRequested(_categoryId, _limit);

                if ((_issueList != null && !_issueList.isEmpty())
                        || isIssuesForCategoryAlreadyRequested) {

                    _issuesForCategoryAlreadyNotified = true;
                    // The callback's own error object is passed on, and it may be null or of type
                    // NoError.
                    _storeKitCategoryControllerListener.categoryIssuesLoaded(issues, _category, error);
                }

                if (!isIssuesForCategoryAlreadyRequested) {
                    _issueService.requestIssuesForCategory(_categoryId, null, 0, _limit, false, this);
                }
            }
        }
    }
    /**
     * Titles go through the same steps as issues, using the title service and _titleList.
     */
    @Override
    public void onRequestTitlesGot(List<Title> titles, ConnectionError error) {
        if (_storeKitCategoryControllerListener != null) {
            if (error != null && error.getType() != ConnectionError.ConnectionErrorType.NoError) {
                if (!_titlesForCategoryAlreadyNotified) {
                    _storeKitCategoryControllerListener.categoryTitlesLoaded(_titleList, _category, error);
                }
            } else {

                _titleList = titles;
                boolean isTitlesForCategoryAlreadyRequested = _titleService.hasTitlesForCategoryAlreadyBeenRequested(_categoryId, _limit);

                if ((_titleList != null && !_titleList.isEmpty())
                        || isTitlesForCategoryAlreadyRequested) {

                    _titlesForCategoryAlreadyNotified = true;
                    _storeKitCategoryControllerListener.categoryTitlesLoaded(titles, _category, error);
                }

                if (!isTitlesForCategoryAlreadyRequested) {
                    _titleService.requestTitlesForCategory(_categoryId, null, 0, _limit, false, this);
                }
            }
        }
    }

    @Override
    public void onRequestCategoriesGot(List<Category> categories, ConnectionError error) {
        // No use here
    }

    /**
     * Subcategories go through the same steps; the follow-up request reads _category.getId(), so
     * _category must still be non-null when this answer arrives.
     */
    @Override
    public void onRequestSubcategoriesGot(List<Category> categories, ConnectionError error) {
        if (_storeKitCategoryControllerListener != null) {
            if (error != null && error.getType() != ConnectionError.ConnectionErrorType.NoError) {
                if (!_subcategoriesForCategoryAlreadyNotified) {
                    _storeKitCategoryControllerListener.categorySubCategoriesLoaded(_subcategoriesList, _category, error);
                }
            } else {

                _subcategoriesList = categories;

                boolean isSubcategoriesForCategoryAlreadyRequested = _categoryService.hasSubcategoriesForCategoryAlreadyBeenRequested(_categoryId, _limit);

                if ((_subcategoriesList != null && !_subcategoriesList.isEmpty())
                        || isSubcategoriesForCategoryAlreadyRequested) {
                    _subcategoriesForCategoryAlreadyNotified = true;
                    _storeKitCategoryControllerListener.categorySubCategoriesLoaded(categories, _category, error);
                }

                if (!isSubcategoriesForCategoryAlreadyRequested) {
                    _categoryService.requestSubcategoriesForCategory(_category.getId(), 0, _limit, this);
                }
            }
        }
    }

    @Override
    public void onRequestIssueGot(@Nullable Issue issue, @Nullable Map<String, Object> requestInfo, @Nullable ConnectionError connectionError) {
        // No use here
    }

    @Override
    public void onRequestTitleGot(@Nullable Title title, @Nullable ConnectionError error) {
        // No use here
    }

    /**
     * Cancels both the get and request stages of the category, subcategory, issue and title loads
     * for the given id, with the current _limit as part of the key; a null id does nothing, and
     * the listener and stored results are kept.
     */
    @Override
    public void stopLoading(String categoryIdToStop) {
        if (categoryIdToStop != null) {
            _categoryService.stopGetCategoryWithId(categoryIdToStop, this);
            _categoryService.stopGetSubcategoriesForCategory(categoryIdToStop, _limit, this);

            _categoryService.stopRequestCategoryWithId(categoryIdToStop, this);
            _categoryService.stopRequestSubcategoriesForCategory(categoryIdToStop, _limit, this);

            _issueService.stopGetIssuesForCategory(categoryIdToStop, _limit,this);
            _issueService.stopRequestIssuesForCategory(categoryIdToStop, _limit,this);

            _titleService.stopGetTitlesForCategory(categoryIdToStop, _limit, this);
            _titleService.stopRequestTitlesForCategory(categoryIdToStop, _limit, this);
        }
    }
}
