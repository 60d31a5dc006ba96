// Stands in for the TinCan (xAPI) client library the code imports as rusticisoftware.tincan,
// served by no registry: the members the app calls, writing xAPI 1.0.0 JSON and sending
// statements to a learning record store over HTTP.
package rusticisoftware.tincan;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class ContextActivities extends JSONBase {

    private List<Activity> _parent;
    private List<Activity> _category;

    public void setParent(List<Activity> parent) {
        _parent = parent;
    }

    public void setCategory(List<Activity> category) {
        _category = category;
    }

    @Override
    public JSONObject toJSONNode(TCAPIVersion version) throws JSONException {
        JSONObject json = new JSONObject();
        put(json, "parent", _parent);
        put(json, "category", _category);
        return json;
    }

    private static void put(JSONObject json, String key, List<Activity> activities) throws JSONException {
        if (activities != null) {
            JSONArray array = new JSONArray();
            for (Activity a : activities) {
                array.put(a.toJSONNode(TCAPIVersion.V100));
            }
            json.put(key, array);
        }
    }
}
