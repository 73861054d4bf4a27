/*
 * Sits between a circle-switcher view and a CircleSwitcherPresenter listener. Attaching and
 * detaching a view call the listener's onStart and onStop, and user actions on the view are
 * forwarded to the listener. Updates from the listener reach the view only while one is attached.
 * Circle entities become CircleData through the nested mapper, which turns each member into avatar
 * info coloured by its position. setListener must run before a view attaches or any action
 * arrives, because the listener is used without a null check.
 */
package com.miritec.koko.circleswitcher;

import com.miritec.kokocore.utils.AvatarBitmapBuilder;
import com.miritec.kokocore.utils.AvatarColors;
import com.miritec.kokocore.mvp.BaseMapper;
import com.miritec.koko.circleswitcher.data.CircleData;
import com.miritec.koko.presenter.LifecyclePresenter;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.base.localstore.MemberEntity;

import java.util.ArrayList;
import java.util.List;

import lombok.NonNull;

public class CircleSwitcherPresenter2<V extends CircleSwitcherView2> extends LifecyclePresenter<V> {
  private CircleDataMapper circleConverter;

  private CircleSwitcherPresenter listener;

  public CircleSwitcherPresenter2() {
    super();
    this.circleConverter = new CircleDataMapper();
  }

  public void setListener(CircleSwitcherPresenter listener) {
    this.listener = listener;
  }

  @Override
  protected void onViewAttached(V view) {
    listener.onStart();
  }

  @Override
  protected void onViewDetached(V view) {
    listener.onStop();
  }

  /**
   * Mapping is skipped entirely while no view is attached; otherwise every entity is converted in
   * list order and the view receives the whole list at once.
   */
  public void showCircles(List<CircleEntity> circles) {
    if (getView() != null) {
      final ArrayList<CircleData> circleDataList = new ArrayList<>();
      for (CircleEntity circle : circles) {
        circleDataList.add(circleConverter.map(circle));
      }
      getView().setCircleData(circleDataList);
    }
  }

  public void showActiveCircle(CircleData circle) {
    if (getView() != null) {
      getView().setActiveCircle(circle);
    }
  }

  public void setViewState2(boolean isExpanded) {
    if (getView() != null) {
      getView().setViewState(isExpanded);
    }
  }

  public void onViewStateChanged(boolean expanded) {
    listener.setCollapsed(expanded);
  }

  /**
   * Only the circle's id reaches the listener, not the CircleData itself.
   */
  public void onCircleClicked(CircleData circle) {
    final String id = circle.getId();
    listener.selectCircle(id);
  }

  public void hideContent() {
    if (getView() != null) {
      getView().hideContent();
    }
  }

  public void showContent() {
    if (getView() != null) {
      getView().showContent();
    }
  }

  public void onJoinCircle() {
    listener.navigateToCircleJoin();
  }

  public void onInviteCircle() {
    listener.navigateToCircleInvite();
  }

  public void onCreateCircle() {
    listener.navigateToCircleCreate();
  }

  public void setCircleBadge(int invitesCount) {
    if (getView() != null) {
      getView().setBadgeCount(invitesCount);
    }
  }

  public void setRefreshing(boolean refreshing) {
    if (getView() != null) {
      getView().setRefreshing(refreshing);
    }
  }

  public void setSwitcherEnabled(boolean enabled) {
    if (getView() != null) {
      getView().setSwitcherEnabled(enabled);
    }
  }

  public static class CircleDataMapper extends BaseMapper<CircleEntity, CircleData> {
    /**
     * count tracks each member's position, so the colour comes from order in getMembers(): the
     * third member gets AvatarColors.getColor(2). The entity id is turned into a String through
     * toString().
     */
    @Override
    public CircleData map(CircleEntity t) {
      final List<AvatarBitmapBuilder.AvatarBitmapInfo> members = new ArrayList<>();
      int count = 0;
      for (MemberEntity memberEntity : t.getMembers()) {
        final MemberWithIndex memberWithIndex = new MemberWithIndex(memberEntity, count);
        members.add(new MemberAvatarMapper().map(memberWithIndex));
        count++;
      }
      return new CircleData(t.getId().toString(), t.getName(), members);
    }
  }

  /**
   * Pairs a member with its list position so the avatar mapper, which takes one argument, can pick
   * a colour.
   */
  private static class MemberWithIndex {
    private MemberEntity member;

    private int index;

    public MemberWithIndex(@NonNull MemberEntity memberEntity, int i) {
      // A null member in a circle's member list fails here with a NullPointerException naming
      // memberEntity.
      if (memberEntity == null) {
        throw new NullPointerException("memberEntity");
      }
      member = memberEntity;
      index = i;
    }
  }

  private static class MemberAvatarMapper extends BaseMapper<MemberWithIndex, AvatarBitmapBuilder.AvatarBitmapInfo> {
    @Override
    public AvatarBitmapBuilder.AvatarBitmapInfo map(MemberWithIndex t) {
      // Members whose isActive() is false are given the STALE status.
      return new AvatarBitmapBuilder.AvatarBitmapInfo(t.member.getAvatar(), t.member.getFirstName(), AvatarColors.getColor(t.index), t.member.isActive() ? AvatarBitmapBuilder.AvatarBitmapInfo.AvatarStatus.ACTIVE : AvatarBitmapBuilder.AvatarBitmapInfo.AvatarStatus.STALE);
    }
  }
}
