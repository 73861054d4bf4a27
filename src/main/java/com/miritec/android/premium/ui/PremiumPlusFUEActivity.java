/*
 * Activity showing the post-purchase first-use pages in a ViewPager with a circle indicator and no
 * action bar. onCreate binds the views and builds three page descriptions, with the third chosen
 * by the skuCrime feature for the active circle. It hands them to the nested adapter, which builds
 * a PremiumPlusFUEFragment per page. Page changes are logged as one-based metrics, and the close
 * callback from a page finishes the activity.
 */
package com.miritec.android.premium.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belroria.android.friendlocator.R;
import com.miritec.android.core.models.gson.Features;
import com.miritec.android.shared.base.NewBaseFragmentActivity;
import com.miritec.android.shared.utils.Metrics;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class PremiumPlusFUEActivity extends NewBaseFragmentActivity implements PremiumPlusFUEFragment.PremiumFUEListener {

    @BindView(R.id.view_pager)
    ViewPager viewPager;
    @BindView(R.id.circle_page_indicator)
    CirclePageIndicator indicator;
    private List<PremiumPlusFUEPagerAdapter.ViewInfo> viewInfoList;

    public static void start(Context context) {
        context.startActivity(getIntent(context));
    }

    public static Intent getIntent(Context context){
        return new Intent(context, PremiumPlusFUEActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Binds against the window's decor view, as the binding class shows, so the layout must
        // already be in place; the required lookups throw otherwise.
        ButterKnife.bind(this);

        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.hide();
        }

        // Exactly three pages; only the third is flagged last, whichever branch supplies it.
        viewInfoList=new ArrayList<>();
        viewInfoList.add(new PremiumPlusFUEPagerAdapter.ViewInfo(R.drawable.prem_fue_place_img, R.drawable.prem_fue_place_icon,
                R.string.prem_multi_tier_unlimited_places, R.string.plus_fue_place_title, R.string.plus_fue_place_msg, R.color.primary_text_grape_600, false));
        viewInfoList.add(new PremiumPlusFUEPagerAdapter.ViewInfo(R.drawable.prem_fue_history_img, R.drawable.prem_fue_history_icon,
                R.string.prem_multi_tier_extended_history, R.string.plus_fue_history_title, R.string.plus_fue_history_msg, R.color.text_blueberry_600, false));
        // Both branches share the icon and color; they differ in the image and in the header,
        // title and message strings.
        if (Features.isEnabledForActiveCircle(this, "skuCrime")) {
            viewInfoList.add(new PremiumPlusFUEPagerAdapter.ViewInfo(R.drawable.prem_fue_crime_img, R.drawable.prem_fue_crime_icon,
                    R.string.prem_multi_tier_crime, R.string.plus_fue_crime_title, R.string.plus_fue_crime_msg, R.color.text_watermelon_600, true));
        } else {
            viewInfoList.add(new PremiumPlusFUEPagerAdapter.ViewInfo(R.drawable.prem_fue_support_img, R.drawable.prem_fue_crime_icon,
                    R.string.plus_fue_crime_header_intl, R.string.plus_fue_crime_title_intl, R.string.plus_fue_crime_msg_intl, R.color.text_watermelon_600, true));
        }

        // The list is set before the adapter is attached, so the pager sees all three pages from
        // the start.
        PremiumPlusFUEPagerAdapter adapter = new PremiumPlusFUEPagerAdapter(getSupportFragmentManager());
        adapter.setViewInfoList(viewInfoList);
        viewPager.setAdapter(adapter);
        indicator.setViewPager(viewPager);

        // Registered through the indicator, which receives the pager's page changes once
        // setViewPager has run.
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The page index is zero-based, so selecting the second page logs 2.
                Metrics.logEvent("premium-fue-plus-show","page",position + 1);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClickClose() {
        // Called by a page fragment's close control; ends the activity.
        finish();
    }

    @Override
    public int getLayout() {
        // Layout resource for this activity, supplied to the base class.
        return R.layout.activity_fue_post_purchase;
    }

    /**
     * Unlike PremiumFUEPagerAdapter, this adapter takes the last-page flag from each ViewInfo
     * rather than from the position, and it does not track instantiated fragments.
     */
    public static class PremiumPlusFUEPagerAdapter extends FragmentPagerAdapter {
        /**
         * Argument key names; nothing in this class reads them.
         */
        public static final String IMAGE_ID = "imageId";
        public static final String ICON_ID = "iconId";
        public static final String HEADER_ID = "headerId";
        public static final String TITLE_ID = "titleId";
        public static final String MESSAGE_ID = "messageId";
        public static final String COLOR_ID = "colorId";
        public static final String LAST_POSITION = "isLastPosition";

        private List<ViewInfo> viewInfoList;

        public PremiumPlusFUEPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void setViewInfoList(List<ViewInfo> viewInfoList) {
            this.viewInfoList = viewInfoList;
        }

        @Override
        public Fragment getItem(int position) {
            // With no list set, getCount is 0, so the pager does not ask for items.
            if (viewInfoList == null) {
                return null;
            }
            ViewInfo info = viewInfoList.get(position);
            return PremiumPlusFUEFragment.newInstance(info.getImageId(), info.getIconId(), info.getHeaderId(), info.getTitleId(), info.getMessageId(), info.getColorId(), info.isLastPos());
        }

        @Override
        public int getCount() {
            if (viewInfoList == null) {
                return 0;
            }
            return viewInfoList.size();
        }

        /**
         * Resource ids for one page plus the last-page flag, fixed at construction.
         */
        public static class ViewInfo {
            private int imageId;
            private int iconId;
            private int headerId;
            private int titleId;
            private int messageId;
            private int colorId;
            private boolean isLastPos;

            public int getImageId() {
                return imageId;
            }

            public int getIconId() {
                return iconId;
            }

            public int getHeaderId() {
                return headerId;
            }

            public int getTitleId() {
                return titleId;
            }

            public int getMessageId() {
                return messageId;
            }

            public int getColorId() {
                return colorId;
            }

            public boolean isLastPos() {
                return isLastPos;
            }

            public ViewInfo(int imageId, int iconId, int headerId, int titleId, int messageId, int colorId, boolean isLastPos) {
                this.imageId = imageId;
                this.iconId = iconId;
                this.headerId = headerId;
                this.titleId = titleId;
                this.messageId = messageId;
                this.colorId = colorId;
                this.isLastPos = isLastPos;
            }
        }
    }
}
