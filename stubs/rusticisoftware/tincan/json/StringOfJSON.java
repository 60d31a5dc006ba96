// Stands in for the TinCan (xAPI) client library the code imports as rusticisoftware.tincan,
// served by no registry: the members the app calls, writing xAPI 1.0.0 JSON and sending
// statements to a learning record store over HTTP.
package rusticisoftware.tincan.json;

/**
 * A JSON text given as is.
 */
public class StringOfJSON {

    private final String _source;

    public StringOfJSON(String source) {
        _source = source;
    }

    public String toString() {
        return _source;
    }
}
