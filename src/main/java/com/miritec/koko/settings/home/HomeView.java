/*
 * A list view for the home settings screen that inflates its layout into itself and lets child
 * views be inserted at index 0 or removed.
 */
package com.miritec.koko.settings.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.LinearLayoutCompat;

import butterknife.ButterKnife;

import com.miritec.koko.R;
import com.miritec.koko.base_list.BaseListView;
import com.miritec.kokocore.mvp.MvpView;

import eu.davidea.flexibleadapter.FlexibleAdapter;

public class HomeView extends BaseListView {

    public HomeView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        // The adapter starts with a null item list and is set before the layout is inflated and
        // bound.
        setAdapter(new FlexibleAdapter<>(null));

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_settings_home, this, true);
        ButterKnife.bind(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void addChild(MvpView view) {
        final View childView = view.getView();
        final LinearLayoutCompat.LayoutParams params = new LinearLayoutCompat.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        childView.setLayoutParams(params);
        // Index 0 places each new child before every existing child, so the most recently added
        // one comes first; it spans the full width and wraps its content height.
        addView(childView, 0);
    }

    @Override
    public void removeChild(MvpView view) {
        removeView(view.getView());
    }

    public void removeAllChildren() {
        // Removes every child, including the views inflated in initView.
        removeAllViews();
    }
}
