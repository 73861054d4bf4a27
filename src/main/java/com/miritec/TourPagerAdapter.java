/*
 * Reads the slide drawables from IntroActivity's shared array for both the count and each page.
 * Each fragment receives only a drawable id.
 */
package com.miritec;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.miritec.android.ui.signin.IntroActivity;

/**
 * One page per tour slide, each showing its slide image.
 */
public class TourPagerAdapter extends FragmentPagerAdapter {

    /**
     * The activity argument is not stored; only the fragment manager is passed on.
     */
    public TourPagerAdapter(IntroActivity activity, FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        // Positions run from 0 to getCount() − 1 over the same array, so the index stays in range.
        return SlideFragment.newInstance(IntroActivity.getTourSlides()[position]);
    }

    @Override
    public int getCount() {
        return IntroActivity.getTourSlides().length;
    }

    /**
     * Shows one slide image.
     */
    public static class SlideFragment extends Fragment {

        static SlideFragment newInstance(int drawableId) {
            SlideFragment fragment = new SlideFragment();
            Bundle args = new Bundle();
            // The id goes into the arguments bundle so that a fragment the manager recreates still
            // knows its slide.
            args.putInt("slide", drawableId);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            ImageView image = new ImageView(inflater.getContext());
            // FIT_CENTER keeps the image's aspect ratio inside the page.
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            image.setImageResource(getArguments().getInt("slide"));
            return image;
        }
    }
}
