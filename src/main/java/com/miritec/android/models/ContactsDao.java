/*
 * Contract for loading contacts keyed by lookup key and ranking them.
 */
package com.miritec.android.models;

import java.util.HashMap;

public interface ContactsDao{
	HashMap<String, RecommenderContactInfo> getContacts(boolean skipNoPhone);
	
	void calculateRecommendations(HashMap<String, RecommenderContactInfo> c);
}
