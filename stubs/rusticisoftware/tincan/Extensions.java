// Stands in for the TinCan (xAPI) client library the code imports as rusticisoftware.tincan,
// served by no registry: the members the app calls, writing xAPI 1.0.0 JSON and sending
// statements to a learning record store over HTTP.
package rusticisoftware.tincan;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URISyntaxException;

import rusticisoftware.tincan.json.StringOfJSON;

/**
 * Extension values by IRI.
 */
public class Extensions extends JSONBase {

    private final JSONObject _json;

    public Extensions(StringOfJSON json) throws IOException, URISyntaxException {
        try {
            _json = new JSONObject(json.toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    @Override
    public JSONObject toJSONNode(TCAPIVersion version) {
        return _json;
    }
}
