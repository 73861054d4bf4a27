/*
 * Contract a detail screen reads: an image resource id, an optional photo URL, and a title,
 * subtitle and description.
 */
package com.miritec.safety.viewmodel;

public interface DetailViewModel {

    // resource ID
    int getImageId();

    String getPhotoUrl();

    String getTitle();
    String getSubtitle();
    String getDescription();

}
