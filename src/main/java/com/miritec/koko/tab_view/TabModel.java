/*
 * Holds the data for one tab in fields set only by its constructors. The shorter constructors
 * leave image and avatars null and hasCustomView false. TabUi turns a model with hasCustomView
 * true into a group-avatar tab. It finds each model's position with indexOf, which here compares
 * by identity because equals is not overridden.
 */
package com.miritec.koko.tab_view;

import android.graphics.Bitmap;

import com.miritec.kokocore.utils.AvatarBitmapBuilder;

import java.util.List;

/**
 *
 * Model for tab view with id, title and image.
 *
 */

public class TabModel  {

    private int id;
    private Bitmap image;
    private String title;
    private boolean hasCustomView;
    private List<AvatarBitmapBuilder.AvatarBitmapInfo> avatars;

    public int getId() {
        return this.id;
    }

    public String getTitle() {
        return this.title;
    }

    public Bitmap getImage() {
        return this.image;
    }

    public boolean hasCustomView() {
        return this.hasCustomView;
    }

    public List<AvatarBitmapBuilder.AvatarBitmapInfo> getAvatars() {
        return this.avatars;
    }

    public TabModel(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public TabModel(int id, String title, Bitmap image) {
        this.id = id;
        this.title = title;
        this.image = image;
    }

    public TabModel(int id, String title, Bitmap image, boolean hasCustomView, List<AvatarBitmapBuilder.AvatarBitmapInfo> avatars) {
        this.id = id;
        this.title = title;
        this.image = image;
        this.hasCustomView = hasCustomView;
        this.avatars = avatars;
    }

}
