// Stands in for the TinCan (xAPI) client library the code imports as rusticisoftware.tincan,
// served by no registry: the members the app calls, writing xAPI 1.0.0 JSON and sending
// statements to a learning record store over HTTP.
package rusticisoftware.tincan;

public enum TCAPIVersion {
    V100("1.0.0");

    private final String _text;

    TCAPIVersion(String text) {
        _text = text;
    }

    public String toString() {
        return _text;
    }
}
