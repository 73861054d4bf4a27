/*
 * Pager adapter for the first-use pages. It turns each ViewInfo into a PremiumFUEFragment, marks
 * the final entry as last and numbers pages from one. It also keeps a map of the fragments
 * currently instantiated, so callers can reach a page's live fragment through getFragment.
 */
package com.miritec.android.premium.ui;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class PremiumFUEPagerAdapter extends FragmentPagerAdapter {

    /**
     * Argument keys shared with PremiumFUEFragment's newInstance and onAttach.
     */
    public static final String POSITION = "position";
    public static final String IMAGE_ID = "imageId";
    public static final String TITLE_ID = "titleId";
    public static final String MESSAGE = "message";
    public static final String COLOR_ID = "colorId";
    public static final String LAST_POSITION = "isLastPosition";
    public static final String URL = "url";
    /**
     * Fragments currently instantiated by the pager, keyed by position; entries leave when the
     * pager destroys the item.
     */
    private SparseArray<Fragment> fragments = new SparseArray<>();
    private List<ViewInfo> viewInfoList;

    public PremiumFUEPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * The list is kept by reference; until it is set, getCount returns 0 and no pages are built.
     */
    public void setViewInfoList(List<ViewInfo> viewInfoList) {
        this.viewInfoList = viewInfoList;
    }

    @Override
    public Fragment getItem(int position) {
        if (viewInfoList == null) {
            return null;
        }
        ViewInfo info = viewInfoList.get(position);
        // With three entries, position 2 yields isLastPosition true and page number 3.
        return PremiumFUEFragment.newInstance(info.getImageId(), info.getTitleId(), info.getMessage(), info.getColorId(), info.getUrl(), position == viewInfoList.size() - 1, position + 1);
    }

    @Override
    public int getCount() {
        if (viewInfoList == null) {
            return 0;
        }
        return viewInfoList.size();
    }

    // Keeps instantiated fragments so they can be accessed by position
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The base class reuses a fragment already held by the FragmentManager or calls getItem
        // for a new one, so the map holds whichever instance the pager actually uses.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * Returns null for a position the pager has not instantiated or has destroyed.
     */
    public Fragment getFragment(int position) {
        return fragments.get(position);
    }

    public static class ViewInfo {
        private int imageId;
        private int titleId;
        private String message;
        private int colorId;
        private String url;

        public ViewInfo(int imageId, int titleId, String message, int colorId, String url) {
            this.imageId = imageId;
            this.titleId = titleId;
            this.message = message;
            this.colorId = colorId;
            this.url = url;
        }

        public int getImageId() {
            return imageId;
        }

        public int getTitleId() {
            return titleId;
        }

        public String getMessage() {
            return message;
        }

        public int getColorId() {
            return colorId;
        }

        public String getUrl() {
            return url;
        }
    }
}
