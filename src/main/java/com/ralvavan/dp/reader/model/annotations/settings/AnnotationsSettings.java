package com.ralvavan.dp.reader.model.annotations.settings;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings of the annotation synchronisation: the factory class of the distant store and the
 * settings the server gave for it.
 */
public class AnnotationsSettings {

    private String _synchServiceClassName;
    private Map<String, Object> _distantSettings = new HashMap<>();

    public String getSynchServiceClassName() {
        return _synchServiceClassName;
    }

    public void setSynchServiceClassName(String synchServiceClassName) {
        _synchServiceClassName = synchServiceClassName;
    }

    public Map<String, Object> getDistantSettings() {
        return _distantSettings;
    }

    public void setDistantSettings(Map<String, Object> distantSettings) {
        _distantSettings = distantSettings != null ? distantSettings : new HashMap<String, Object>();
    }
}
