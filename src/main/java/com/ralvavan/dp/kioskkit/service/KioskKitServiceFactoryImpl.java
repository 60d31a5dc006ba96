/*
 * Lazily builds and keeps one instance of each of the four kioskkit services, all created with the
 * context given at construction. Each getter creates its service on the first call and returns
 * that same instance afterwards. Callers therefore share one set of service state, such as caches
 * and pending listener lists.
 */
package com.ralvavan.dp.kioskkit.service;

import android.content.Context;

import com.ralvavan.dp.kioskkit.service.category.CategoryServiceImpl;
import com.ralvavan.dp.kioskkit.service.category.interfaces.CategoryServiceInterface;
import com.ralvavan.dp.kioskkit.service.featureditem.FeaturedItemServiceImpl;
import com.ralvavan.dp.kioskkit.service.featureditem.interfaces.FeaturedItemServiceInterface;
import com.ralvavan.dp.kioskkit.service.issue.IssueServiceImpl;
import com.ralvavan.dp.kioskkit.service.issue.interfaces.IssueServiceInterface;
import com.ralvavan.dp.kioskkit.service.title.TitleServiceImpl;
import com.ralvavan.dp.kioskkit.service.title.interfaces.TitleServiceInterface;

public class KioskKitServiceFactoryImpl implements KioskKitServiceFactoryInterface {
    /**
     * Passed unchanged to every service constructor and held for the factory's lifetime.
     */
    private Context _context;
    private CategoryServiceInterface _categoryService;
    private IssueServiceInterface _issueService;
    private TitleServiceInterface _titleService;
    private FeaturedItemServiceInterface _featuredItemService;

    /**
     * No service is created here, so building the factory does no work until a getter is called.
     */
    public KioskKitServiceFactoryImpl(Context context) {
        _context = context;
    }

    @Override
    public CategoryServiceInterface getCategoryService() {
        // Only the first call constructs the service, so a category service's state persists
        // across all callers of this factory.
        if (_categoryService == null) {
            _categoryService = new CategoryServiceImpl(_context);
        }

        return _categoryService;
    }

    @Override
    public IssueServiceInterface getIssueService() {
        // Reusing the instance keeps the issue service's state shared between callers.
        if (_issueService == null) {
            _issueService = new IssueServiceImpl(_context);
        }
        return _issueService;
    }

    @Override
    public TitleServiceInterface getTitleService() {
        // Same create-once rule as the other getters.
        if (_titleService == null) {
            _titleService = new TitleServiceImpl(_context);
        }
        return _titleService;
    }

    @Override
    public FeaturedItemServiceInterface getFeaturedItemService() {
        // A single featured item service means its per-task listener lists and running flags merge
        // identical calls from different callers.
        if (_featuredItemService == null) {
            _featuredItemService = new FeaturedItemServiceImpl(_context);
        }
        return _featuredItemService;
    }
}
