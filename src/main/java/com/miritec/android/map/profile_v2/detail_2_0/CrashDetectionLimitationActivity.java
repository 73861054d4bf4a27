/*
 * Screen that lists a fixed set of crash-detection limitations in a RecyclerView. It styles the
 * action bar with a close icon and a custom title view, then binds its views and attaches the
 * adapter.
 */
package com.miritec.android.map.profile_v2.detail_2_0;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belroria.android.friendlocator.R;
import com.miritec.android.shared.base.NewBaseFragmentActivity;

public class CrashDetectionLimitationActivity extends NewBaseFragmentActivity {
    public static Intent createIntent(Context context) {
        return new Intent(context, CrashDetectionLimitationActivity.class);
    }

    @BindView(R.id.limitations_recyclerView)
    RecyclerView limitationsRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The action bar is touched only if one exists, since getSupportActionBar can return null.
        if (getSupportActionBar() != null) {
            this.getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_btn);
            this.getSupportActionBar().setDisplayShowTitleEnabled(false);
            this.getSupportActionBar().setDisplayShowCustomEnabled(true);
            this.getSupportActionBar().setCustomView(R.layout.crash_detection_limitations_title);
        }

        // Binding looks up the recycler view in the window's decor view and fails if it is absent,
        // so the layout must already be in place.
        ButterKnife.bind(this);

        CrashDetectionLimitationsAdapter adapter = new CrashDetectionLimitationsAdapter();
        limitationsRecyclerView.setAdapter(adapter);
        limitationsRecyclerView.setLayoutManager(new LinearLayoutManager(CrashDetectionLimitationActivity.this));
        adapter.notifyDataSetChanged();
    }

    @Override
    public int getLayout() {
        return R.layout.crash_detection_limitations;
    }
}
