package com.miritec.koko.circleswitcher;

import com.miritec.koko.circleswitcher.data.CircleData;
import com.miritec.kokocore.mvp.MvpView;

import java.util.ArrayList;

/**
 * CircleSwitcherPresenter2 calls these methods only after confirming that getView() is not null.
 */
public interface CircleSwitcherView2 extends MvpView {
  void setCircleData(ArrayList<CircleData> circleDataList);

  void setActiveCircle(CircleData activeCircle);

  void setViewState(boolean isExpanded);

  void hideContent();

  void showContent();

  void setRefreshing(boolean refreshing);

  void setBadgeCount(int count);

  void setSwitcherEnabled(boolean enable);
}
