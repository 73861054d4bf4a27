/*
 * Gson-serialized type and value pair; unset items carry type -1 and an empty value.
 */
package com.selrator.coreEngine.upload;

import com.google.gson.annotations.SerializedName;

public class ResearchItem {

    @SerializedName("type") int type = -1;
    @SerializedName("value") String value = "";

	public ResearchItem() {
	}

    public void setType(int type) {
        this.type = type;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
