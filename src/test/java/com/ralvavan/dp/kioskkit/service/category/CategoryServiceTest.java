/*
 * Requests the subcategories of "news" from the test server through one CategoryServiceImpl. It
 * then reads them through a second, new instance with getSubcategoriesForCategory, so the first
 * request must have stored them where any instance can find them. Answer records only the
 * subcategory callback; the other two are left empty.
 */
package com.ralvavan.dp.kioskkit.service.category;

import com.ralvavan.KioskTestProgram;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.enums.CategoryTypeOfItems;
import com.ralvavan.dp.kioskkit.service.category.listener.CategoryServiceListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CategoryServiceTest {

    /**
     * The error is stored before the AtomicReference. Once await returns the list, the error is
     * already readable.
     */
    private static class Answer implements CategoryServiceListener {
        final AtomicReference<List<Category>> subcategories = new AtomicReference<>();
        ConnectionError error;

        @Override
        public void onRequestCategoriesGot(List<Category> categories, ConnectionError error) {
        }

        @Override
        public void onRequestCategoryByIdGot(Category category, ConnectionError error) {
        }

        @Override
        public void onRequestSubcategoriesGot(List<Category> categories, ConnectionError error) {
            this.error = error;
            this.subcategories.set(categories);
        }
    }

    @Test
    public void subcategoriesOfACategoryAreRequestedThenReadFromTheDatabase() {
        KioskTestProgram.connect();
        CategoryServiceImpl service = new CategoryServiceImpl(RuntimeEnvironment.getApplication());

        Answer remote = new Answer();
        // The arguments 0 and -1 are repeated in the stored read below, and -1 also appears in the
        // already-requested check.
        service.requestSubcategoriesForCategory("news", 0, -1, remote);
        List<Category> subcategories = KioskTestProgram.await(remote.subcategories);
        assertEquals(ConnectionError.ConnectionErrorType.NoError, remote.error.getType());
        assertEquals(2, subcategories.size());
        assertEquals("Daily", subcategories.get(0).getName());
        assertEquals(CategoryTypeOfItems.TITLE, subcategories.get(0).getTypeOfItems());
        // Each subcategory links back to the category it was requested for.
        assertEquals("news", subcategories.get(0).getCategoryParent().getId());
        // The service remembers the request, which is keyed by category id and the same -1.
        assertTrue(service.hasSubcategoriesForCategoryAlreadyBeenRequested("news", -1));

        // A fresh instance shares no fields with the first, so its answer can only come from
        // stored data.
        CategoryServiceImpl other = new CategoryServiceImpl(RuntimeEnvironment.getApplication());
        Answer local = new Answer();
        other.getSubcategoriesForCategory("news", 0, -1, local);
        List<Category> stored = KioskTestProgram.await(local.subcategories);
        assertEquals(2, stored.size());
        assertEquals("Weekly", stored.get(1).getName());
    }
}
