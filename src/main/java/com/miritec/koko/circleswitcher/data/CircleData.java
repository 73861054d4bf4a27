/*
 * Holds a circle's id, name and member avatar infos as final fields and compares by all three,
 * which lets a list of CircleData be compared with equals to detect changes.
 */
package com.miritec.koko.circleswitcher.data;

import com.miritec.kokocore.utils.AvatarBitmapBuilder;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class CircleData {
  private final String id;

  public String getId() {
    return id;
  }

  private final String name;

  public String getName() {
    return name;
  }

  private final List<AvatarBitmapBuilder.AvatarBitmapInfo> avatars;

  public List<AvatarBitmapBuilder.AvatarBitmapInfo> getAvatars() {
    return avatars;
  }

  public CircleData(String id, String name, List<AvatarBitmapBuilder.AvatarBitmapInfo> avatars) {
    super();
    this.id = id;
    this.name = name;
    // The list is stored as given, so later changes by the caller show through getAvatars().
    this.avatars = avatars;
  }

  public CircleData(String id, String name) {
    // Collections.emptyList() is immutable, so avatars from this constructor cannot be added to.
    this(id, name, Collections.emptyList());
  }

  @Override
  public boolean equals(Object o) {
    if (this == o)       return true;

    if (!(o instanceof CircleData))       return false;

    CircleData circleData = (CircleData)o;
    return Objects.equals(id, circleData.id) && Objects.equals(name, circleData.name) && Objects.equals(avatars, circleData.avatars);
  }

  @Override
  public int hashCode() {
    return Objects.hash(id, name, avatars);
  }
}
