// Stands in for the TinCan (xAPI) client library the code imports as rusticisoftware.tincan,
// served by no registry: the members the app calls, writing xAPI 1.0.0 JSON and sending
// statements to a learning record store over HTTP.
package rusticisoftware.tincan;

import org.json.JSONException;
import org.json.JSONObject;

public class Verb extends JSONBase {

    private String _id;
    private LanguageMap _display;

    public void setId(String id) {
        _id = id;
    }

    public void setDisplay(LanguageMap display) {
        _display = display;
    }

    @Override
    public JSONObject toJSONNode(TCAPIVersion version) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", _id);
        if (_display != null && !_display.isEmpty()) {
            json.put("display", _display.toJSONNode());
        }
        return json;
    }
}
