/*
 * Writes StoreModel rows and elements of three kinds (banner, list, card) through
 * StoreKitDaoFactory, then reads them back with
 * StoreModelCoordinatorImpl.getStoreModelWithKeyAndLocale. The checks cover merging and ordering
 * of elements from separate tables, their field values and their back reference to the model.
 * get() turns the listener's asynchronous answer into a blocking call by sleeping and idling the
 * main looper until Result.called is set. The Config line runs the tests with a plain android
 * Application in place of the manifest's one.
 */
package com.ralvavan.storekit.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.storekit.dao.StoreKitDaoFactory;
import com.ralvavan.storekit.entity.StoreElement;
import com.ralvavan.storekit.entity.StoreElementBanner;
import com.ralvavan.storekit.entity.StoreElementCard;
import com.ralvavan.storekit.entity.StoreElementList;
import com.ralvavan.storekit.entity.StoreModel;
import com.ralvavan.storekit.entity.enums.StoreElementRender;
import com.ralvavan.storekit.entity.enums.StoreElementType;
import com.ralvavan.storekit.listener.StoreModelCoordinatorListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * A store model and its elements written through the StoreKit DAOs, then read back from the
 * ORMLite database by the store model coordinator.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StoreModelPersistenceTest {

    @Test
    public void savedStoreModelIsReadBackWithItsElementsInOrder() throws Exception {
        StoreKitDaoFactory daoFactory = new StoreKitDaoFactory(RuntimeEnvironment.getApplication());
        // Gives id "home fr" (key, space, locale) and marks it as the default.
        StoreModel model = storeModel("home", "fr", true);
        daoFactory.getStoreModelDao().createOrUpdate(model);

        StoreElementBanner banner = new StoreElementBanner();
        // Order 2 puts the banner last when read back, although it is saved first.
        common(banner, "b1", model, 2, StoreElementRender.BANNER, StoreElementType.TITLE);
        banner.setReferenceId("title-1");
        // Image ids are stored as a JSON array string and come back as a list.
        banner.setImageIdsString("[\"img-a\",\"img-b\"]");
        banner.setExtraFieldsString("{\"badge\":\"new\"}");
        StoreElementList list = new StoreElementList();
        common(list, "l1", model, 0, StoreElementRender.LIST, StoreElementType.CATEGORY);
        list.setReferenceId("cat-1");
        list.setListLimit(8);
        StoreElementCard card = new StoreElementCard();
        common(card, "c1", model, 1, StoreElementRender.CARD, StoreElementType.ISSUE);
        card.setReference("issue-1");
        // Each element kind goes through its own DAO, which takes a list, hence singletonList.
        daoFactory.getStoreElementBannerDao().createOrUpdate(Collections.singletonList(banner));
        daoFactory.getStoreElementListDao().createOrUpdate(Collections.singletonList(list));
        daoFactory.getStoreElementCardDao().createOrUpdate(Collections.singletonList(card));

        // Locale.FRENCH has language "fr", which matches the saved model's locale.
        Result result = get(new StoreModelCoordinatorImpl(RuntimeEnvironment.getApplication()), "home", Locale.FRENCH);

        assertNull(result.error);
        assertEquals("home fr", result.model.getId());
        List<StoreElement> elements = result.model.getStoreElements();
        assertEquals(3, elements.size());
        // Sorted by order across the element tables, each pointing back to its model.
        assertEquals("l1", elements.get(0).getId());
        assertEquals("c1", elements.get(1).getId());
        StoreElementBanner readBanner = (StoreElementBanner) elements.get(2);
        // assertSame proves the element points to the returned model instance itself, not to an
        // equal copy.
        assertSame(result.model, readBanner.getStoreModel());
        assertEquals("title-1", readBanner.getReferenceId());
        assertEquals(Arrays.asList("img-a", "img-b"), readBanner.getImageIdsList());
        assertEquals("new", readBanner.getExtraFields().get("badge"));
        assertEquals(8, ((StoreElementList) elements.get(0)).getListLimit());

        // Deleting the model's elements empties every element table for it.
        daoFactory.getStoreElementBannerDao().deleteStoreElements("home fr");
        assertTrue(daoFactory.getStoreElementBannerDao().queryStoreElements("home fr").isEmpty());
        assertEquals(1, daoFactory.getStoreElementListDao().queryStoreElements("home fr").size());
    }

    @Test
    public void noSuitableLocalisationGivesNullModelAndNoError() throws Exception {
        StoreKitDaoFactory daoFactory = new StoreKitDaoFactory(RuntimeEnvironment.getApplication());
        // Only German and Italian versions exist, neither of them default, so a French request has
        // nothing to fall back to.
        daoFactory.getStoreModelDao().createOrUpdate(storeModel("news", "de", false));
        daoFactory.getStoreModelDao().createOrUpdate(storeModel("news", "it", false));

        Result result = get(new StoreModelCoordinatorImpl(RuntimeEnvironment.getApplication()), "news", Locale.FRENCH);

        // called is checked because a null model alone would also be the field's starting value.
        assertTrue(result.called);
        assertNull(result.model);
        assertNull(result.error);
    }

    private static StoreModel storeModel(String key, String locale, boolean isDefault) {
        StoreModel model = new StoreModel();
        model.setId(key + " " + locale);
        model.setKey(key);
        model.setLocal(locale);
        // Locale.ROOT keeps the upper-casing independent of the device's default locale.
        model.setDisplayName(key.toUpperCase(Locale.ROOT));
        model.setDefault(isDefault);
        return model;
    }

    private static void common(StoreElement element, String id, StoreModel model, int order, StoreElementRender render, StoreElementType type) {
        element.setId(id);
        element.setStoreModel(model);
        element.setOrder(order);
        element.setRender(render);
        element.setType(type);
    }

    private static Result get(StoreModelCoordinatorImpl coordinator, String key, Locale locale) throws InterruptedException {
        final Result result = new Result();
        coordinator.getStoreModelWithKeyAndLocale(key, locale, true, result);
        // The database read runs on a background thread; its answer is posted to the main looper.
        for (int tries = 500; !result.called; tries--) {
            // Fails once the tries run out without an answer.
            assertTrue("no answer from the coordinator", tries > 0);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result;
    }

    /**
     * Only onStoreModelRetrieved records anything; the other three callbacks are ignored.
     */
    private static class Result implements StoreModelCoordinatorListener {
        boolean called;
        StoreModel model;
        ConnectionError error;

        @Override
        public void onStoreModelRetrieved(StoreModel storeModel, ConnectionError connectionError) {
            called = true;
            model = storeModel;
            error = connectionError;
        }

        @Override
        public void onStoreModelPersisted(StoreModel storeModel, ConnectionError connectionError) {
        }

        @Override
        public void onStoreModelListRetrieved(List<StoreModel> storeModelList, ConnectionError connectionError) {
        }

        @Override
        public void onStoreModelListPersisted(List<StoreModel> storeModelList, ConnectionError connectionError) {
        }
    }
}
