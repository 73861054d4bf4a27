/*
 * Pillar card that opens the IotManager setup flow when tapped, using the
 * pillar_connected_home_view layout. It is shown only when the "adt" feature is enabled for the
 * active circle.
 */
package com.miritec.android.ui.map.pillar;

import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.belroria.android.friendlocator.R;
import com.miritec.android.models.gson.Features;
import com.miritec.iot.IotManager;

public class ConnectedHomePillarView extends PillarView {
    final AppCompatActivity mActivity;

    public static ConnectedHomePillarView newInstance(AppCompatActivity activity) {
        return new ConnectedHomePillarView(activity);
    }

    public ConnectedHomePillarView(AppCompatActivity activity) {
        super(activity);

        mActivity = activity;

    }

    /**
     * The click listener is set on each attach; setting it again replaces the earlier one rather
     * than adding a second.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // launch IotManager
                IotManager.getInstance(mActivity).showSetup(mActivity);

            }
        });
    }

    @Override
    public int getLayout() {
        return R.layout.pillar_connected_home_view;
    }

    @Override
    public int getViewType() {
        return 6;
    }

    @Override
    public boolean shouldShow() {
        Features features = Features.getInstance(mActivity);
        return features.isEnabledForActiveCircle("adt");
    }
}
