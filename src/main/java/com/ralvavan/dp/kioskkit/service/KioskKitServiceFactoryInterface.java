/*
 * Declares the accessors through which callers obtain the category, issue, title and featured item
 * services, so callers depend on these interfaces rather than on the concrete service classes.
 */
package com.ralvavan.dp.kioskkit.service;

import com.ralvavan.dp.kioskkit.service.category.interfaces.CategoryServiceInterface;
import com.ralvavan.dp.kioskkit.service.featureditem.interfaces.FeaturedItemServiceInterface;
import com.ralvavan.dp.kioskkit.service.issue.interfaces.IssueServiceInterface;
import com.ralvavan.dp.kioskkit.service.title.interfaces.TitleServiceInterface;

public interface KioskKitServiceFactoryInterface {
    CategoryServiceInterface getCategoryService();
    IssueServiceInterface getIssueService();
    TitleServiceInterface getTitleService();
    FeaturedItemServiceInterface getFeaturedItemService();
}
