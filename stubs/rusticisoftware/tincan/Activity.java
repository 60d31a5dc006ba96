// Stands in for the TinCan (xAPI) client library the code imports as rusticisoftware.tincan,
// served by no registry: the members the app calls, writing xAPI 1.0.0 JSON and sending
// statements to a learning record store over HTTP.
package rusticisoftware.tincan;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity extends JSONBase {

    private String _id;
    private ActivityDefinition _definition;

    public Activity() {
    }

    public Activity(String id) {
        _id = id;
    }

    /**
     * An activity with a name and description (in the default language) when given.
     */
    public Activity(String id, String name, String description) {
        _id = id;
        if (name != null || description != null) {
            _definition = new ActivityDefinition();
            if (name != null) {
                LanguageMap map = new LanguageMap();
                map.put("und", name);
                _definition.setName(map);
            }
            if (description != null) {
                LanguageMap map = new LanguageMap();
                map.put("und", description);
                _definition.setDescription(map);
            }
        }
    }

    public void setId(String id) {
        _id = id;
    }

    public void setDefinition(ActivityDefinition definition) {
        _definition = definition;
    }

    @Override
    public JSONObject toJSONNode(TCAPIVersion version) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("objectType", "Activity");
        json.put("id", _id);
        putIfSet(json, "definition", _definition);
        return json;
    }
}
