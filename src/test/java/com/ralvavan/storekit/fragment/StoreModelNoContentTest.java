/*
 * Opens StoreModelActivity directly with a store model key the server does not have, then checks
 * the error branch: the no-content view turns visible, the element list is gone, and the message
 * text is not empty. StoreProgram.startMain is called first for its setup, and its activity is not
 * used.
 */
package com.ralvavan.storekit.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ralvavan.KioskTestProgram;
import com.ralvavan.afdptemplatenextgen.store.StoreProgram;
import com.ralvavan.storekit.activity.StoreModelActivity;
import com.ralvavan.storekit.view.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StoreModelNoContentTest {

    /**
     * A store model the server does not know shows the no-content view with the error, in place
     * of the list.
     */
    @Test
    public void unknownStoreModelShowsTheNoContentView() throws Exception {
        StoreProgram.startMain();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreModelActivity.class);
        intent.putExtra(StoreModelActivity.EXTRA_STOREMODEL_KEY, "no-such-page");
        StoreModelActivity activity = Robolectric.buildActivity(StoreModelActivity.class, intent).setup().visible().get();
        // Looked up before the load ends; this same view is switched to visible, so the reference
        // stays valid for the poll.
        final View noContent = activity.findViewById(R.id.store_element_no_content_view);
        KioskTestProgram.waitForFrames(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return noContent.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.GONE, activity.findViewById(R.id.store_element_recycler_view).getVisibility());
        // Only checks that some message is shown, not its wording.
        assertTrue(((TextView) noContent.findViewById(R.id.no_content_text)).getText().length() > 0);
    }
}
