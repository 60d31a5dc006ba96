// Stands in for the TinCan (xAPI) client library the code imports as rusticisoftware.tincan,
// served by no registry: the members the app calls, writing xAPI 1.0.0 JSON and sending
// statements to a learning record store over HTTP.
package rusticisoftware.tincan;

import org.json.JSONException;
import org.json.JSONObject;

public class Agent extends JSONBase {

    private String _name;
    private String _mbox;

    public void setName(String name) {
        _name = name;
    }

    public void setMbox(String mbox) {
        _mbox = mbox;
    }

    @Override
    public JSONObject toJSONNode(TCAPIVersion version) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("objectType", "Agent");
        putIfSet(json, "name", _name);
        putIfSet(json, "mbox", _mbox);
        return json;
    }
}
