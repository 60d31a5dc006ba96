// Stands in for the TinCan (xAPI) client library the code imports as rusticisoftware.tincan,
// served by no registry: the members the app calls, writing xAPI 1.0.0 JSON and sending
// statements to a learning record store over HTTP.
package rusticisoftware.tincan;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A part of a statement written as a JSON object.
 */
public abstract class JSONBase {

    public abstract JSONObject toJSONNode(TCAPIVersion version) throws JSONException;

    static void putIfSet(JSONObject json, String key, Object value) throws JSONException {
        if (value != null) {
            json.put(key, value instanceof JSONBase ? ((JSONBase) value).toJSONNode(TCAPIVersion.V100) : value);
        }
    }
}
