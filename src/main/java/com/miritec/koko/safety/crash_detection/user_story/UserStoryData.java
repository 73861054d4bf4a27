/*
 * Holds the texts and addresses shown on one user story card. The constructor rejects any null
 * argument, so each getter returns a non-null value unless storyId is later replaced from inside
 * the package.
 */
package com.miritec.koko.safety.crash_detection.user_story;

import lombok.NonNull;

public class UserStoryData {
    private String title;
    private String imageUrl;
    private String description;
    private String readMoreUrl;

    /**
     * Package-private, unlike the other fields, so classes in this package can read or replace it
     * directly.
     */
    String storyId;

    public String getStoryId() {
        return storyId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getReadMoreUrl() {
        return readMoreUrl;
    }

    public UserStoryData(
            @NonNull String id,
            @NonNull String title,
            @NonNull String desciption,
            @NonNull String imageUrl,
            @NonNull String readMoreUrl) {
        // Each check throws NullPointerException carrying the parameter's name before any field is
        // set; for example, a null imageUrl fails with the message "imageUrl".
        if (id == null) {
            throw new NullPointerException("id");
        }
        if (title == null) {
            throw new NullPointerException("title");
        }
        if (desciption == null) {
            throw new NullPointerException("desciption");
        }
        if (imageUrl == null) {
            throw new NullPointerException("imageUrl");
        }
        if (readMoreUrl == null) {
            throw new NullPointerException("readMoreUrl");
        }

        this.storyId = id;
        this.title = title;
        this.description = desciption;
        this.imageUrl = imageUrl;
        this.readMoreUrl = readMoreUrl;
    }

}
