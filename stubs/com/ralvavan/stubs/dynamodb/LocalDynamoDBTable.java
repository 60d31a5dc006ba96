// Stands in for the Amazon DynamoDB table holding the users' annotations (the cloud database
// cannot be had here): a table of items keyed by hash key and range key, kept as a JSON file in a
// folder, so several devices (contexts) pointing at the same folder share it.
package com.ralvavan.stubs.dynamodb;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LocalDynamoDBTable {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String HASH = "_hashKey";
    private static final String RANGE = "_rangeKey";

    private final File _file;

    public LocalDynamoDBTable(File folder, String tableName) {
        folder.mkdirs();
        _file = new File(folder, tableName + ".json");
    }

    /**
     * Writes an item, replacing the item of the same keys.
     */
    public void putItem(String hashKey, String rangeKey, Map<String, Object> item) throws IOException {
        synchronized (LocalDynamoDBTable.class) {
            try {
                JSONArray items = read();
                JSONArray kept = new JSONArray();
                for (int i = 0; i < items.length(); i++) {
                    JSONObject o = items.getJSONObject(i);
                    if (!(hashKey.equals(o.getString(HASH)) && rangeKey.equals(o.getString(RANGE)))) {
                        kept.put(o);
                    }
                }
                JSONObject o = new JSONObject();
                for (Map.Entry<String, Object> e : item.entrySet()) {
                    o.put(e.getKey(), e.getValue() == null ? JSONObject.NULL : e.getValue());
                }
                o.put(HASH, hashKey);
                o.put(RANGE, rangeKey);
                kept.put(o);
                OutputStream out = new FileOutputStream(_file);
                try {
                    out.write(kept.toString().getBytes(UTF8));
                } finally {
                    out.close();
                }
            } catch (JSONException e) {
                throw new IOException(e);
            }
        }
    }

    /**
     * Every item of a hash key, without the key attributes.
     */
    public List<Map<String, Object>> query(String hashKey) throws IOException {
        synchronized (LocalDynamoDBTable.class) {
            try {
                List<Map<String, Object>> result = new ArrayList<>();
                JSONArray items = read();
                for (int i = 0; i < items.length(); i++) {
                    JSONObject o = items.getJSONObject(i);
                    if (hashKey.equals(o.getString(HASH))) {
                        Map<String, Object> item = new HashMap<>();
                        Iterator<String> keys = o.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            if (!HASH.equals(key) && !RANGE.equals(key)) {
                                Object value = o.get(key);
                                item.put(key, value == JSONObject.NULL ? null : value);
                            }
                        }
                        result.add(item);
                    }
                }
                return result;
            } catch (JSONException e) {
                throw new IOException(e);
            }
        }
    }

    private JSONArray read() throws IOException, JSONException {
        if (!_file.exists()) {
            return new JSONArray();
        }
        InputStream in = new FileInputStream(_file);
        try {
            byte[] data = new byte[(int) _file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new JSONArray(new String(data, 0, read, UTF8));
        } finally {
            in.close();
        }
    }
}
