package com.ralvavan.utils.web.server;

import fi.iki.elonen.NanoHTTPD;

import java.util.List;
import java.util.Map;

/**
 * Receives what the quiz contents send to the local web server: education statements as maps,
 * or files of statements with the learning record store they go to.
 */
public interface QuizzWebServerControllerListener {

    void onRequestSaved(List<String> saved);

    /**
     * A request the listener may answer itself; false leaves it to the server.
     */
    boolean onRequestReceived(NanoHTTPD.IHTTPSession session);

    void onRequestReceived(String endPoint, String userName, String password, Map<String, String> files);

    void onRequestReceived(Map<String, Object> tincanMap);
}
