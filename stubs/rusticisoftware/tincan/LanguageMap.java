// Stands in for the TinCan (xAPI) client library the code imports as rusticisoftware.tincan,
// served by no registry: the members the app calls, writing xAPI 1.0.0 JSON and sending
// statements to a learning record store over HTTP.
package rusticisoftware.tincan;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Texts by language tag.
 */
public class LanguageMap extends LinkedHashMap<String, String> {

    JSONObject toJSONNode() throws JSONException {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, String> e : entrySet()) {
            json.put(e.getKey(), e.getValue());
        }
        return json;
    }
}
