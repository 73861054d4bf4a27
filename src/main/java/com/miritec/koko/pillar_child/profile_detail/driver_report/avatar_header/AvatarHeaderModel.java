package com.miritec.koko.pillar_child.profile_detail.driver_report.avatar_header;

/**
 * What the avatar header shows for one member: the avatar, the name, the member's position in the
 * circle and the avatar's color id.
 */
public class AvatarHeaderModel {

    private final String avatarUrl;
    private final String name;
    private final int position;
    private final int colorId;

    public AvatarHeaderModel(String avatarUrl, String name, int position, int colorId) {
        this.avatarUrl = avatarUrl;
        this.name = name;
        this.position = position;
        this.colorId = colorId;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getName() {
        return name;
    }

    public int getPosition() {
        return position;
    }

    public int getColorId() {
        return colorId;
    }
}
