package com.ralvavan.utils;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads key/value settings from an XML resource (res/xml). Every element carrying a "name" (or
 * "key") attribute is one entry; its value is the "value" attribute when present, else the
 * element's text:
 * <pre>
 * &lt;config&gt;
 *     &lt;item name="minNumberForHorizontalListViewDisplay"&gt;2&lt;/item&gt;
 *     &lt;item name="AFKKTitleCellViewTitleAlignement" value="center"/&gt;
 * &lt;/config&gt;
 * </pre>
 */
public final class XMLUtils {

    private static final String LOG_TAG = "XMLUtils";

    private XMLUtils() {
    }

    /**
     * The entries in document order; a later entry with the same name wins. A resource that cannot
     * be read gives the entries read so far.
     */
    public static Map<String, String> getMapFromResource(Context context, int xmlResId) {
        Map<String, String> result = new LinkedHashMap<>();
        XmlResourceParser parser = context.getResources().getXml(xmlResId);
        try {
            String currentKey = null;
            StringBuilder text = new StringBuilder();
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    currentKey = null;
                    String key = parser.getAttributeValue(null, "name");
                    if (key == null) {
                        key = parser.getAttributeValue(null, "key");
                    }
                    if (key != null) {
                        String value = parser.getAttributeValue(null, "value");
                        if (value != null) {
                            result.put(key, value.trim());
                        } else {
                            currentKey = key;
                            text.setLength(0);
                        }
                    }
                } else if (event == XmlPullParser.TEXT && currentKey != null) {
                    text.append(parser.getText());
                } else if (event == XmlPullParser.END_TAG && currentKey != null) {
                    result.put(currentKey, text.toString().trim());
                    currentKey = null;
                }
                event = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            Log.e(LOG_TAG, "Cannot read XML resource " + xmlResId, e);
        } finally {
            parser.close();
        }
        return result;
    }
}
