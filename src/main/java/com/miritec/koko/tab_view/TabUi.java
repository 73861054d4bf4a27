/*
 * Builds and drives a Material TabLayout from a list of TabModel objects. Styling comes from the
 * TabUi attributes, read in the constructor or later through applyStyle, and is copied into each
 * tab view when setTabModelsWithAlpha creates it, so styles must be applied before tabs are built.
 * Models marked with a custom view become FamilyDriveReportAllTabView tabs, the rest
 * CustomTabTextView tabs. Selecting a tab reports its model to the listener; when clicks are
 * enabled, touches outside the last all-tab view are intercepted and a single tap reports null
 * instead. The bar's height can also be animated between zero and a fixed dimension.
 */
package com.miritec.koko.tab_view;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.core.view.GestureDetectorCompat;

import com.google.android.material.tabs.TabLayout;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.koko.R;
import com.miritec.koko.base_ui.ViewUtils;
import com.miritec.utils360.Utils360;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

public class TabUi extends TabLayout implements GestureDetector.OnGestureListener {

    /**
     * Holds only the most recently created all-tab view; the touch interception test checks
     * against it alone.
     */
    private FamilyDriveReportAllTabView allTabView;
    private ColorStateList tabTextColor;
    private int tabTextAppearance;
    private int placeholderImageRes;
    /**
     * Number of tabs meant to share the screen width; 0 leaves the tab width unchanged.
     */
    private float numTabs;
    private GestureDetectorCompat gestureDetector;
    private boolean clickEnabled;
    private int avatarMaxSize;
    /**
     * 0 builds title tabs and 1 builds image-and-title tabs; any other value adds no tabs at all.
     */
    private int tabType;

    /**
     * Mapped in setTabModelsWithAlpha: 0 stays 0, the Material scrollable mode, and any other
     * value becomes 1, the fixed mode.
     */
    private int mode;
    private int selectedIndex;
    private int maxHeight;
    private float unselectedAlpha = 1.0f;
    /**
     * Empty until setTabModelsWithAlpha runs, so the size check in onTabSelected skips the model
     * listener until then.
     */
    List<TabModel> tabModels = Collections.emptyList();

    public interface TabModelSelectedListener {
        void onTabModelSelected(TabModel tabModel);
    }

    /**
     * A no-op default, so selection and click callbacks have a target before any listener is
     * supplied.
     */
    TabModelSelectedListener tabModelSelectedListener = TabUi::onDefaultTabSelected;

    TabLayout.OnTabSelectedListener tabSelectedListener =  new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            selectedIndex = tab.getPosition();
            if (tab.getCustomView() != null) {
                tab.getCustomView().setSelected(true);
                tab.getCustomView().setAlpha(1.0f);
            }
            // Tabs are created one per model, and this check keeps a position outside the list
            // from throwing.
            if (tabModels.size() > selectedIndex) {
                tabModelSelectedListener.onTabModelSelected(tabModels.get(selectedIndex));
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            if (tab.getCustomView() != null) {
                tab.getCustomView().setSelected(false);
                tab.getCustomView().setAlpha(unselectedAlpha);
            }
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }
    };

    private static void onDefaultTabSelected(TabModel tabModel) {
    }

    public TabUi(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        avatarMaxSize = this.getResources().getDimensionPixelSize(R.dimen.family_driver_report_avatar_max_size);
        gestureDetector = new GestureDetectorCompat(ViewUtils.getActivity(getContext()), this);
        readAttributes(context, attrs, defStyleAttr);
    }

    public TabUi(Context context) {
        this(context, null, 0);
    }

    public TabUi(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When clicks are enabled, every touch outside the all-tab view is taken from the children
        // and routed through onTouchEvent to the gesture detector, while touches inside it still
        // reach that tab; with no all-tab view isTouchInView returns false, so all touches are
        // taken.
        return super.onInterceptTouchEvent(ev) ||
                clickEnabled && !isTouchInView(ev.getRawX(), ev.getRawY(), allTabView);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Because onDown and onSingleTapUp return true, the detector consumes presses and taps;
        // events it leaves unhandled, such as scroll moves, reach TabLayout's own handling.
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }


    @Override
    public boolean performClick() {
        // A null model tells the listener that the bar as a whole was clicked rather than a tab,
        // so listeners must accept null.
        tabModelSelectedListener.onTabModelSelected(null);
        return super.performClick();
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TabUi, defStyleAttr, defStyleAttr);
            applyTypedArray(array);
        }
    }

    private void readStyle(Context context, int styleRes) {
        if (styleRes != 0) {
            TypedArray array = context.obtainStyledAttributes(styleRes, R.styleable.TabUi);
            applyTypedArray(array);
        }
    }

    private void applyTypedArray(TypedArray array) {
        if (array != null) {
            try {
                // Each attribute falls back to 0 or null when absent, so applying a style resets
                // anything it omits rather than keeping the earlier value.
                tabTextAppearance = array.getResourceId(R.styleable.TabUi_tabTextAppearance, 0);
                placeholderImageRes = array.getResourceId(R.styleable.TabUi_tabImagePlaceHolder, 0);
                tabType = array.getInt(R.styleable.TabUi_tabUiType, 0);
                tabTextColor = array.getColorStateList(R.styleable.TabUi_tabUiTextColor);
                maxHeight = array.getDimensionPixelOffset(R.styleable.TabUi_tabMaxHeight, 0);
                mode = array.getInt(R.styleable.TabUi_tabUiMode, 0);
                numTabs = array.getFloat(R.styleable.TabUi_numTabs, 0);
                setTabMaxWidth(numTabs);
            } catch (Exception e) {
                L360Log.logError("TabUi", e.toString());
            } finally {
                // Recycled in finally so the array is released even when reading an attribute
                // throws.
                array.recycle();
            }
        }
    }

    /**
     * Only tabs built afterwards pick up the new values, since tab views copy the styling when
     * they are created.
     */
    public void applyStyle(Context context, int styleResId) {
        readStyle(context, styleResId);
    }

    public void setTabType(int tabType) {
        this.tabType = tabType;
    }

    public int getTabType() {
        return this.tabType;
    }

    public void setTabModels(List<TabModel> tabModels, TabModelSelectedListener tabModelSelectedListener) {
        setTabModelsWithAlpha(tabModels, tabModelSelectedListener, 1.0f);
    }

    public void setTabModelsWithAlpha(List<TabModel> tabModels, TabModelSelectedListener tabModelSelectedListener, float unselectedAlpha) {

        // An empty list is rejected here; a null list also fails here, with a
        // NullPointerException.
        if (tabModels.isEmpty()) {
            throw new IllegalArgumentException("Tab model list can not be empty!");
        }

        this.tabModels = tabModels;
        this.tabModelSelectedListener = tabModelSelectedListener;
        this.unselectedAlpha = unselectedAlpha;

        setTabMode(mode == 0 ? 0 : 1);
        // Old tabs are dropped so each call rebuilds the bar from the new list.
        removeAllTabs();

        switch (tabType) {
            // Title tabs
            case 0: {
                for (TabModel tm : tabModels) {
                    if (tm.hasCustomView()) {
                        addAllTabView(tm, unselectedAlpha);
                    } else {
                        CustomTabTextView customView = new CustomTabTextView(getContext(), placeholderImageRes, tabTextAppearance, tabTextColor);
                        customView.setLabel(tm.getTitle());
                        customView.setAlpha(unselectedAlpha);
                        addCustomTab(tm, customView);
                    }
                }
                break;
            }
            // Image and title tabs
            case 1: {
                for (TabModel tm : tabModels) {
                    if (tm.hasCustomView()) {
                        addAllTabView(tm, unselectedAlpha);
                    } else {
                        CustomTabTextView customView = new CustomTabTextView(getContext(), placeholderImageRes, tabTextAppearance, tabTextColor);
                        customView.setLabel(tm.getTitle());
                        // The bitmap is scaled to a square of avatarMaxSize pixels without
                        // filtering, ignoring its aspect ratio.
                        customView.setImage(tm.getImage() != null ? Bitmap.createScaledBitmap(tm.getImage(), avatarMaxSize, avatarMaxSize, false) : null);
                        customView.setAlpha(unselectedAlpha);
                        addCustomTab(tm, customView);
                    }
                }
                break;
            }
        }
        // On the first call the listener is registered after the tabs, so the automatic selection
        // of the first added tab reaches neither it nor the model listener.
        addOnTabSelectedListener(tabSelectedListener);
    }

    public void setClickEnabled(boolean clickEnabled) {
        this.clickEnabled = clickEnabled;
    }

    private void addAllTabView(TabModel tm, float unSelectedAlpha) {
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        FamilyDriveReportAllTabView allTabView = (FamilyDriveReportAllTabView) inflater.inflate(R.layout.wdr_all_tab, null);
        allTabView.setTextAppearance(tabTextAppearance);
        allTabView.setTextColor(tabTextColor);
        allTabView.setText(tm.getTitle());
        allTabView.setAvatars(tm.getAvatars());
        allTabView.setAlpha(unSelectedAlpha);
        addTab(tm, allTabView);
    }

    private void addTab(TabModel tabModel, FamilyDriveReportAllTabView allTabView) {
        this.allTabView = allTabView;
        // The position is the model's index in the list, found by identity; since models are added
        // in list order this matches the tab count, except when the same instance appears twice,
        // where the earlier index is used.
        addTab(newTab().setCustomView(this.allTabView), tabModels.indexOf(tabModel));
    }

    private void addCustomTab(TabModel model, CustomTabTextView customTabView) {
        addTab(newTab().setCustomView(customTabView), tabModels.indexOf(model));
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true here is what lets the detector go on to report the later tap.
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        // do nothing
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Taps count as clicks only when enabled, yet true is returned either way, so the tap
        // never reaches TabLayout.
        if (clickEnabled) {
            this.performClick();
        }
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        // do nothing
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    public void expandTabs(int duration) {
        int fromHeight = 0;
        int toHeight = getResources().getDimensionPixelSize(R.dimen.crimes_offenders_tab_height);
        animateHeight(fromHeight, toHeight, duration);
    }

    public void collapseTabs(int duration) {
        int fromHeight = getResources().getDimensionPixelSize(R.dimen.crimes_offenders_tab_height);
        int toHeight = 0;
        animateHeight(fromHeight, toHeight, duration);
    }

    private void animateHeight(int fromHeight, int toHeight, int duration) {
        ValueAnimator animator = ValueAnimator.ofInt(fromHeight, toHeight);
        animator.addUpdateListener(this::onHeightAnimated);
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
    }

    private void onHeightAnimated(ValueAnimator animation) {
        // Writes each animated value straight into the layout params and requests a layout, so the
        // view must already have params from its parent.
        getLayoutParams().height = (Integer) animation.getAnimatedValue();
        requestLayout();
    }

    public void updateTab(int tabPosition, TabModel tabModel) {
        TabLayout.Tab tab = getTabAt(tabPosition);
        // Assumes the tab at this position exists and holds a CustomTabTextView; an all-tab
        // position or an out-of-range index throws.
        CustomTabTextView customView = (CustomTabTextView) tab.getCustomView();
        // A null image leaves the placeholder, if any, on top, and a null title keeps the old
        // label.
        customView.setImage(tabModel.getImage() != null ? Bitmap.createScaledBitmap(tabModel.getImage(), avatarMaxSize, avatarMaxSize, false) : null);
        customView.setLabel(tabModel.getTitle());
    }

    private void setTabMaxWidth(float numTabs) {

        if (numTabs == 0) {
            return;
        }
        // For example, a 1080-pixel-wide screen with numTabs 2.5 gives 432.0, which is truncated
        // to an int below.
        float tabMaxWidth = (float) Utils360.getScreenWidth(getContext()) / numTabs;
        avatarMaxSize = this.getResources().getDimensionPixelSize(R.dimen.family_driver_report_avatar_max_size);
            try {
                // The value is written by reflection into TabLayout's declared field C; if that
                // field is absent or not accessible, only an error is logged.
                Field mode = TabLayout.class.getDeclaredField("C");
                mode.setAccessible(true);
                mode.set(this, (int) tabMaxWidth);
            } catch (NoSuchFieldException | IllegalAccessException e) {
                L360Log.logError("TabUi", e.getLocalizedMessage());
            }
    }

    private static boolean isTouchInView(float x, float y, View view) {

        if (view == null) {
            return false;
        }

        int[] location = new int[2];
        // The location is in screen coordinates, so it matches the raw event coordinates passed in
        // from onInterceptTouchEvent.
        view.getLocationOnScreen(location);

        int viewX = location[0];
        int viewY = location[1];

        // point not in view horizontally
        if (x <= viewX || x >= viewX + view.getWidth()) {
            return false;
        }

        // point not in view vertically
        return y > viewY && y < viewY + view.getHeight();

    }
}
