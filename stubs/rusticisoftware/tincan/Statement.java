// Stands in for the TinCan (xAPI) client library the code imports as rusticisoftware.tincan,
// served by no registry: the members the app calls, writing xAPI 1.0.0 JSON and sending
// statements to a learning record store over HTTP.
package rusticisoftware.tincan;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.UUID;

import rusticisoftware.tincan.json.StringOfJSON;

/**
 * An xAPI statement: built from its parts, or read from its JSON text.
 */
public class Statement extends JSONBase {

    private JSONObject _source;
    private String _id;
    private Agent _actor;
    private Verb _verb;
    private Activity _object;
    private Result _result;
    private Context _context;
    private DateTime _timestamp;
    private DateTime _stored;
    private TCAPIVersion _version;

    public Statement(Agent actor, Verb verb, Activity object, Result result, Context context) {
        _id = UUID.randomUUID().toString();
        _actor = actor;
        _verb = verb;
        _object = object;
        _result = result;
        _context = context;
    }

    public Statement(StringOfJSON json) throws IOException, URISyntaxException {
        try {
            _source = new JSONObject(json.toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    public void setVersion(TCAPIVersion version) {
        _version = version;
    }

    public void setTimestamp(DateTime timestamp) {
        _timestamp = timestamp;
    }

    public void setStored(DateTime stored) {
        _stored = stored;
    }

    @Override
    public JSONObject toJSONNode(TCAPIVersion version) throws JSONException {
        JSONObject json;
        // Built from JSON text, the statement is written out as a copy of that text with only
        // "version" replaced, so setTimestamp and setStored have no effect; the real library
        // instead parses the text into its fields.
        if (_source != null) {
            json = new JSONObject(_source.toString());
        } else {
            json = new JSONObject();
            putIfSet(json, "id", _id);
            putIfSet(json, "actor", _actor);
            putIfSet(json, "verb", _verb);
            putIfSet(json, "object", _object);
            putIfSet(json, "result", _result);
            putIfSet(json, "context", _context);
            putIfSet(json, "timestamp", _timestamp != null ? _timestamp.toString() : null);
            putIfSet(json, "stored", _stored != null ? _stored.toString() : null);
        }
        TCAPIVersion v = _version != null ? _version : version;
        if (v != null) {
            json.put("version", v.toString());
        }
        return json;
    }

    public String toJSON(TCAPIVersion version, boolean pretty) {
        try {
            JSONObject json = toJSONNode(version);
            return pretty ? json.toString(2) : json.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
