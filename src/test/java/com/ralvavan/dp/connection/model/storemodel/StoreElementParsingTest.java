/*
 * Builds a StoreModelInfo and a StoreElementBannerInfo from maps parsed by JSONUtils and checks
 * each getter. The banner constructor also takes a Context. The height is read per device class
 * and converted to pixels. The background colour is dropped when hasBackgroundColor is false, and
 * a missing target reads as _self. An unknown element type makes the constructor throw.
 */
package com.ralvavan.dp.connection.model.storemodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.Resources;

import com.ralvavan.utils.JSONUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/**
 * Store model and store element descriptions parsed from the data maps of the server's JSON.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StoreElementParsingTest {

    @Test
    public void bannerElementAndStoreModelAreParsedFromTheirDataMaps() {
        // metadata holds a JSON string inside the JSON, so it is escaped twice; the switch flag is
        // read from inside it.
        StoreModelInfo model = new StoreModelInfo(JSONUtils.dictionaryWithJSONString(
                "{\"key\":\"home\",\"locale\":\"fr\",\"displayName\":\"Accueil\",\"isDefault\":true,"
                        + "\"metadata\":\"{\\\"hasLocalizationsSwitch\\\":true}\"}"));
        assertEquals("home fr", model.getId());
        assertEquals("Accueil", model.getDisplayName());
        assertTrue(model.getDefault());
        assertTrue(model.hasLocalisationsSwitch());

        StoreElementBannerInfo banner = new StoreElementBannerInfo(RuntimeEnvironment.getApplication(), JSONUtils.dictionaryWithJSONString(
                "{\"id\":\"b1\",\"type\":\"TITLE\",\"render\":\"Banner\",\"reference\":\"title-1\","
                        + "\"height\":{\"phone\":180,\"tablet\":260},\"images\":[\"i1\",\"i2\"],"
                        + "\"hasBackgroundColor\":false,\"backgroundColor\":\"#FF0000\",\"extraFields\":{\"badge\":\"new\"},"
                        + "\"parallaxedElement\":{\"type\":\"text/html\",\"value\":\"<b>Hi</b>\"}}"));

        assertEquals("b1", banner.getId());
        assertEquals(StoreElementInfo.StoreElementType.TITLE, banner.getType());
        assertEquals(StoreElementInfo.StoreElementRender.Banner, banner.getRender());
        assertEquals("title-1", banner.getReference());
        // The default test screen is a phone; the height is converted from dip to pixels.
        assertEquals(Math.round(180 * Resources.getSystem().getDisplayMetrics().density), banner.getHeight());
        assertEquals(Arrays.asList("i1", "i2"), banner.getImages());
        // A colour is given, but hasBackgroundColor is false, and the getter answers null.
        assertNull(banner.getBackgroundColor());
        assertEquals("new", banner.getExtraFields().get("badge"));
        assertTrue(banner.hasParallax());
        assertEquals("<b>Hi</b>", banner.getParallaxedElementHtml());
        // The JSON has no target key, yet _self comes back.
        assertEquals(StoreElementInfo.StoreElementTarget._self, banner.getTarget());
    }

    @Test(expected = IllegalArgumentException.class)
    public void unknownElementTypeIsRejected() {
        // PODCAST is not a StoreElementType value. The test expects IllegalArgumentException
        // rather than an element with no type.
        new StoreElementBannerInfo(RuntimeEnvironment.getApplication(), JSONUtils.dictionaryWithJSONString("{\"id\":\"x\",\"type\":\"PODCAST\"}"));
    }
}
