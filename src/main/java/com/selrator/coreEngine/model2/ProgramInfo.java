/*
 * Serializes one program id under the "programId" key and has no getter.
 */
package com.selrator.coreEngine.model2;

import com.google.gson.annotations.SerializedName;

public class ProgramInfo {
    @SerializedName("programId")
    private int programId;

    public ProgramInfo(int programId) {
        this.programId = programId;
    }

}
