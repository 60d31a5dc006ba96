// Stands in for the analytics service of the kiosk template (screen-view tracking): it only logs
// the screen views the app reports.
package com.ralvavan.afdptemplatemodule.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AnalyticsController {

    private static final String TAG = "Analytics";

    protected Context _context;

    public AnalyticsController(Context context) {
        _context = context;
    }

    public void sendView(String screenName, Map<String, Object> extras) {
        Log.i(TAG, "view " + screenName + (extras != null ? " " + extras : ""));
    }
}
