// Stands in for the TinCan (xAPI) client library the code imports as rusticisoftware.tincan,
// served by no registry: the members the app calls, writing xAPI 1.0.0 JSON and sending
// statements to a learning record store over HTTP.
package rusticisoftware.tincan;

import android.content.Context;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * A learning record store reached over HTTP: statements are POSTed to "<endpoint>statements",
 * "<endpoint>about" answers the ping, with Basic authentication and the X-Experience-API-Version
 * header.
 */
public class RemoteLRS {

    private TCAPIVersion _version = TCAPIVersion.V100;
    private URL _endpoint;
    private String _auth;
    private String _username;
    private String _password;

    public void setVersion(TCAPIVersion version) {
        _version = version;
    }

    public void setEndpoint(String endpoint) throws MalformedURLException {
        String e = endpoint != null && !endpoint.endsWith("/") ? endpoint + "/" : endpoint;
        _endpoint = new URL(e);
    }

    public void setAuth(String auth) {
        _auth = auth;
    }

    public void setUsername(String username) {
        _username = username;
        _auth = null;
    }

    public void setPassword(String password) {
        _password = password;
        _auth = null;
    }

    /**
     * Sends a statement; true when the store accepted it.
     */
    public boolean saveStatement(Statement statement) {
        try {
            return request("POST", "statements", statement.toJSON(_version, false)) / 100 == 2;
        } catch (IOException e) {
            return false;
        }
    }

    public boolean pingServer() throws IOException, URISyntaxException {
        return request("GET", "about", null) / 100 == 2;
    }

    /**
     * The answer of the store to a ping, as text.
     */
    public String pingServerResult(Context context) throws IOException, URISyntaxException {
        HttpURLConnection c = open("GET", "about");
        int code = c.getResponseCode();
        String body = code / 100 == 2 ? read(c.getInputStream()) : c.getResponseMessage();
        c.disconnect();
        return code + " " + body;
    }

    private int request(String method, String resource, String body) throws IOException {
        HttpURLConnection c = open(method, resource);
        try {
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                OutputStream out = c.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            return c.getResponseCode();
        } finally {
            c.disconnect();
        }
    }

    private HttpURLConnection open(String method, String resource) throws IOException {
        if (_endpoint == null) {
            throw new IOException("no endpoint");
        }
        HttpURLConnection c = (HttpURLConnection) new URL(_endpoint, resource).openConnection();
        c.setRequestMethod(method);
        c.setConnectTimeout(10000);
        c.setReadTimeout(10000);
        c.setRequestProperty("X-Experience-API-Version", _version.toString());
        String auth = _auth;
        if (auth == null && _username != null) {
            auth = "Basic " + Base64.encodeToString((_username + ":" + (_password != null ? _password : "")).getBytes("UTF-8"), Base64.NO_WRAP);
        }
        if (auth != null) {
            c.setRequestProperty("Authorization", auth);
        }
        return c;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toString("UTF-8");
    }
}
