// Stands in for the TinCan (xAPI) client library the code imports as rusticisoftware.tincan,
// served by no registry: the members the app calls, writing xAPI 1.0.0 JSON and sending
// statements to a learning record store over HTTP.
package rusticisoftware.tincan;

import org.json.JSONException;
import org.json.JSONObject;

public class Context extends JSONBase {

    private Extensions _extensions;
    private ContextActivities _contextActivities;
    private String _platform;

    public void setExtensions(Extensions extensions) {
        _extensions = extensions;
    }

    public void setContextActivities(ContextActivities contextActivities) {
        _contextActivities = contextActivities;
    }

    public void setPlatform(String platform) {
        _platform = platform;
    }

    @Override
    public JSONObject toJSONNode(TCAPIVersion version) throws JSONException {
        JSONObject json = new JSONObject();
        putIfSet(json, "extensions", _extensions);
        putIfSet(json, "contextActivities", _contextActivities);
        putIfSet(json, "platform", _platform);
        return json;
    }
}
