// Stands in for the TinCan (xAPI) client library the code imports as rusticisoftware.tincan,
// served by no registry: the members the app calls, writing xAPI 1.0.0 JSON and sending
// statements to a learning record store over HTTP.
package rusticisoftware.tincan;

import org.json.JSONException;
import org.json.JSONObject;

public class Score extends JSONBase {

    private Double _raw;
    private Double _min;
    private Double _max;

    public void setRaw(Double raw) {
        _raw = raw;
    }

    public void setMin(Double min) {
        _min = min;
    }

    public void setMax(Double max) {
        _max = max;
    }

    @Override
    public JSONObject toJSONNode(TCAPIVersion version) throws JSONException {
        JSONObject json = new JSONObject();
        putIfSet(json, "raw", _raw);
        putIfSet(json, "min", _min);
        putIfSet(json, "max", _max);
        return json;
    }
}
