// Stands in for the TinCan (xAPI) client library the code imports as rusticisoftware.tincan,
// served by no registry: the members the app calls, writing xAPI 1.0.0 JSON and sending
// statements to a learning record store over HTTP.
package rusticisoftware.tincan;

import org.json.JSONException;
import org.json.JSONObject;

public class Result extends JSONBase {

    private Score _score;
    private Boolean _success;
    private Boolean _completion;
    private String _response;
    private Extensions _extensions;

    public void setScore(Score score) {
        _score = score;
    }

    public void setSuccess(Boolean success) {
        _success = success;
    }

    public void setCompletion(Boolean completion) {
        _completion = completion;
    }

    public void setResponse(String response) {
        _response = response;
    }

    public void setExtensions(Extensions extensions) {
        _extensions = extensions;
    }

    @Override
    public JSONObject toJSONNode(TCAPIVersion version) throws JSONException {
        JSONObject json = new JSONObject();
        putIfSet(json, "score", _score);
        putIfSet(json, "success", _success);
        putIfSet(json, "completion", _completion);
        putIfSet(json, "response", _response);
        putIfSet(json, "extensions", _extensions);
        return json;
    }
}
