/*
 * Entry point for the crime and offender report feature. Its constructor asks the app component's
 * safety-tab subcomponent to inject the presenter and map layer fields. Those fields then back
 * getPresenter and createMapView.
 */
package com.miritec.koko.safety.crime_offender_report.injection;

import android.content.Context;

import com.miritec.koko.R;
import com.miritec.koko.di.AppComponent;
import com.miritec.koko.map.MapViewLayout;
import com.miritec.kokocore.mvp.MvpView;
import com.miritec.kokocore.utils.AvatarBitmapBuilder;
import com.miritec.kokocore.utils.BitmapRenderer;

public class CrimeOffenderReportModule {

    CrimeOffenderPresenter presenter;
    CrimeOffenderMapLayer layer;

    public CrimeOffenderReportModule(AppComponent component) {
        // Injection runs inside the constructor, so presenter and layer are filled in before any
        // getter is called, as long as the component chain returns non-null objects.
        component.getRootSubcomponent().getSafetyTabComponent().crimeOffenderReportComponent().inject(this);
    }

    public CrimeOffenderPresenter getPresenter() {
        return presenter;
    }

    public MvpView createMapView(Context context) {
        // Each call builds a new map view around the same injected layer.
        return new MapViewLayout(context, layer, R.layout.view_map);
    }

    public interface Injector {
        void inject(CrimeOffenderReportModule target);
    }

    /**
     * Static provider methods called by BitmapOptionsFactory and AvatarBitmapBuilderFactory; each
     * call returns a new object.
     */
    abstract static class Providers {
        public static BitmapRenderer provideBitmapOptions() {
            return new BitmapRenderer();
        }

        public static AvatarBitmapBuilder provideAvatarBitmapBuilder(BitmapRenderer bitmapOptions) {
            return new AvatarBitmapBuilder(bitmapOptions);
        }
    }
}
