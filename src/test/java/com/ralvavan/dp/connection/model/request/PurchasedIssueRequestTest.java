/*
 * Fills a PurchasedIssueFilter and a PurchasedIssueOrder and checks the maps they convert to. Year
 * and month come out as four- and two-digit strings taken from a Date. Repeated title ids and
 * order fields appear once. Of two availability values, only COMINGSOON is kept. Objects with
 * nothing set convert to empty maps.
 */
package com.ralvavan.dp.connection.model.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;

/**
 * The purchased-issue filter and order turned into the parameter maps sent with a library query.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PurchasedIssueRequestTest {

    @Test
    public void filterAndOrderGiveTheirParameterMaps() {
        PurchasedIssueFilter filter = new PurchasedIssueFilter();
        filter.setName("Daily");
        Calendar march2016 = Calendar.getInstance();
        // Noon on the 15th keeps the date inside March under any time-zone offset, so the month is
        // read as 03.
        march2016.set(2016, Calendar.MARCH, 15, 12, 0);
        filter.setYear(march2016.getTime());
        // The filter receives the same Date twice. The map takes only the year from one and only
        // the month from the other.
        filter.setMonth(march2016.getTime());
        filter.addTitleId("t1");
        // Added twice, yet the map lists t1 once.
        filter.addTitleId("t1");
        filter.addAvailabilityFilterField(PurchasedIssueFilter.PurchasedFilterAvailabilityEnum.comingSoon);
        // A second availability value is added, but the map expects only COMINGSOON.
        filter.addAvailabilityFilterField(PurchasedIssueFilter.PurchasedFilterAvailabilityEnum.soldOut);
        filter.setIsExternalAcquisition(true);

        Map filterMap = filter.convertFilterObjectToMap();
        assertEquals("Daily", filterMap.get("name"));
        assertEquals("2016", filterMap.get("year"));
        assertEquals("03", filterMap.get("month"));
        assertEquals(Arrays.asList("t1"), filterMap.get("titleIds"));
        assertEquals("COMINGSOON", filterMap.get("availability"));
        assertEquals(true, filterMap.get("isExternalAcquisition"));

        PurchasedIssueOrder order = new PurchasedIssueOrder();
        order.addPurchasedOrderField(PurchasedIssueOrder.PurchasedFieldOrderEnum.publicationDate);
        order.addPurchasedOrderField(PurchasedIssueOrder.PurchasedFieldOrderEnum.name);
        // The repeated publicationDate is dropped and first-added order is kept, so the field list
        // is publication_date then name.
        order.addPurchasedOrderField(PurchasedIssueOrder.PurchasedFieldOrderEnum.publicationDate);
        order.setIsAscending(false);

        Map orderMap = order.convertPurchaseOrderObjectToMap();
        assertEquals(Arrays.asList("publication_date", "name"), orderMap.get("field"));
        assertEquals(false, orderMap.get("asc"));
    }

    @Test
    public void unsetCriteriaAreLeftOut() {
        // No key is written for any criterion left unset, the boolean flags included.
        assertTrue(new PurchasedIssueFilter().convertFilterObjectToMap().isEmpty());
        assertTrue(new PurchasedIssueOrder().convertPurchaseOrderObjectToMap().isEmpty());
    }
}
