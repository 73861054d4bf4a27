/*
 * Holds the outcome of a tag update: whether it succeeded and an integer mode, both as public
 * mutable fields.
 */
package com.miritec.android.map.profile_v2.detail_2_0;

public class TagUpdateResult {
    public boolean success;
    public int mode;

    public TagUpdateResult(boolean success, int mode) {
        this.success = success;
        this.mode = mode;
    }
}
