/*
 * Requests the featured items for "home" with the device set to French, then reads them back
 * through a second FeaturedItemServiceImpl. The request passes no locale, yet the ids and web page
 * are the French ones, so the service takes its language from the device configuration. Answer
 * keeps the error before the list so both are set once await returns.
 */
package com.ralvavan.dp.kioskkit.service.featureditem;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.KioskTestProgram;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.FeaturedItemInfo;
import com.ralvavan.dp.kioskkit.model.FeaturedItem;
import com.ralvavan.dp.kioskkit.service.featureditem.listener.FeaturedItemServiceListener;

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
public class FeaturedItemServiceTest {

    private static class Answer implements FeaturedItemServiceListener {
        final AtomicReference<List<FeaturedItem>> items = new AtomicReference<>();
        ConnectionError error;

        @Override
        public void onRequestFeaturedItemsWithKeyGot(@NonNull List<FeaturedItem> featuredItems, @Nullable ConnectionError error) {
            this.error = error;
            items.set(featuredItems);
        }
    }

    @Test
    @Config(qualifiers = "fr")
    public void featuredItemsOfAKeyComeInTheDeviceLanguageAndAreKept() {
        KioskTestProgram.connect();
        FeaturedItemServiceImpl service = new FeaturedItemServiceImpl(RuntimeEnvironment.getApplication());

        Answer remote = new Answer();
        service.requestFeaturedItemsWithKey("home", remote);
        List<FeaturedItem> items = KioskTestProgram.await(remote.items);
        assertEquals(ConnectionError.ConnectionErrorType.NoError, remote.error.getType());
        assertEquals(3, items.size());
        assertEquals("f-home-fr-1", items.get(0).getId());
        assertEquals(FeaturedItemInfo.FeaturedItemMediaType.web, items.get(0).getMediaType());
        // Only the end of the URL is checked, so the assertion does not depend on the test
        // server's host or port.
        assertTrue(items.get(0).getMediaSrc().endsWith("/web/welcome-fr.html"));
        assertEquals(FeaturedItemInfo.FeaturedItemLinkType.issue, items.get(1).getLinkType());
        // The request is remembered by key alone.
        assertTrue(service.hasFeaturedItemsAlreadyBeenRequested("home"));

        FeaturedItemServiceImpl other = new FeaturedItemServiceImpl(RuntimeEnvironment.getApplication());
        Answer local = new Answer();
        // The second instance holds no fields from the first, so these items come from what the
        // request stored.
        other.getFeaturedItemsWithKey("home", local);
        List<FeaturedItem> stored = KioskTestProgram.await(local.items);
        assertEquals(3, stored.size());
        // Comparing the list's toString checks that the single stored id came through intact.
        assertEquals("[img-feat-2-front]", stored.get(1).getParallaxedElementIdsList().toString());
    }
}
