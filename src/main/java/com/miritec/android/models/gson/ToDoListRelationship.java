package com.miritec.android.models.gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Object to inspect to get to know if this list is shared with some other user
 */
public class ToDoListRelationship {

    private String id;

    private List<String> excluded;

    public ToDoListRelationship(String circleId) {
        id = circleId;
    }

    /**
     * Adds userId only once. The list is created on the first call, so getExcluded() returns null
     * until then.
     */
    public void excludeUser(String userId) {
        if (excluded == null)
            excluded = new ArrayList<String>();

        if (!excluded.contains(userId))
            excluded.add(userId);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<String> getExcluded() {
        return excluded;
    }
}
