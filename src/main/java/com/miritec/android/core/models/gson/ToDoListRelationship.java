/*
 * Pairs a relationship id with the user ids excluded under it. excludeUser creates the list on
 * first use and adds each user id at most once, so getExcluded is null until the first exclusion.
 */
package com.miritec.android.core.models.gson;

import java.util.ArrayList;
import java.util.List;

public class ToDoListRelationship {

	private String id;
	private List<String> excluded;

	public ToDoListRelationship(String id) {
		this.id = id;
	}

    public void excludeUser(String userId) {
        if (excluded == null) {
            excluded = new ArrayList<String>();
        }

        if (!excluded.contains(userId)) {
            excluded.add(userId);
        }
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
