package com.ralvavan.tasks;

/**
 * Describes a task to the user (for instance in a notification of a running download).
 */
public class TaskInfo {

    private final String _title;

    private final String _description;

    public TaskInfo(String title, String description) {
        _title = title;
        _description = description;
    }

    public String getTitle() {
        return _title;
    }

    public String getDescription() {
        return _description;
    }
}
