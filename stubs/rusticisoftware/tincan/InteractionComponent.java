// Stands in for the TinCan (xAPI) client library the code imports as rusticisoftware.tincan,
// served by no registry: the members the app calls, writing xAPI 1.0.0 JSON and sending
// statements to a learning record store over HTTP.
package rusticisoftware.tincan;

import org.json.JSONException;
import org.json.JSONObject;

public class InteractionComponent extends JSONBase {

    private String _id;
    private LanguageMap _description;

    public void setId(String id) {
        _id = id;
    }

    public void setDescription(LanguageMap description) {
        _description = description;
    }

    @Override
    public JSONObject toJSONNode(TCAPIVersion version) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", _id);
        if (_description != null) {
            json.put("description", _description.toJSONNode());
        }
        return json;
    }
}
