/*
 * Hosts a platform PreferenceManager built by reflection. onCreate makes it, onCreateView supplies
 * the list, onActivityCreated binds the current screen to that list, and onDestroy calls the
 * manager's hidden dispatchActivityDestroy. Every hidden method call goes through invoke, which
 * turns any reflection failure into an IllegalStateException.
 */
package com.miritec.android.shared.base;

import android.app.Activity;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * A Life360Fragment that shows a platform preference hierarchy in a list (id android.R.id.list),
 * for screens hosted in MainFragmentActivity. The platform PreferenceManager is driven the way the
 * framework's own PreferenceFragment drives it: through its non-public constructor and methods.
 */
public abstract class PreferenceFragment extends Life360Fragment {

    private static final int FIRST_REQUEST_CODE = 100;

    private PreferenceManager preferenceManager;
    private ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Constructor<PreferenceManager> constructor =
                    PreferenceManager.class.getDeclaredConstructor(Activity.class, int.class);
            constructor.setAccessible(true);
            preferenceManager = constructor.newInstance(getActivity(), FIRST_REQUEST_CODE);
        } catch (ReflectiveOperationException e) {
            // A fragment without a manager cannot show anything, so creation fails at once.
            throw new IllegalStateException("Unable to create the preference manager", e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(inflater.getContext());
        listView.setId(android.R.id.list);
        return listView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Binding waits until the list and the manager both exist, so a screen set during onCreate
        // is shown here.
        bindPreferences();
    }

    @Override
    public void onDestroyView() {
        // With the list cleared, later bindPreferences calls skip binding until a new view is
        // created.
        listView = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        invoke("dispatchActivityDestroy", new Class<?>[0]);
        super.onDestroy();
    }

    public PreferenceManager getPreferenceManager() {
        return preferenceManager;
    }

    public ListView getListView() {
        return listView;
    }

    public PreferenceScreen getPreferenceScreen() {
        return (PreferenceScreen) invoke("getPreferenceScreen", new Class<?>[0]);
    }

    public void setPreferenceScreen(PreferenceScreen screen) {
        Object changed = invoke("setPreferences", new Class<?>[]{PreferenceScreen.class}, screen);
        // Boolean.TRUE.equals treats a null or non-Boolean return as no change, so only a reported
        // change with a non-null screen rebinds.
        if (Boolean.TRUE.equals(changed) && screen != null) {
            bindPreferences();
        }
    }

    /**
     * Inflates the preference XML into the current screen (or a new one) and shows it.
     */
    public void addPreferencesFromResource(int preferencesResId) {
        PreferenceScreen screen = (PreferenceScreen) invoke("inflateFromResource",
                new Class<?>[]{android.content.Context.class, int.class, PreferenceScreen.class},
                getActivity(), preferencesResId, getPreferenceScreen());
        // When this runs from onCreate the list does not exist yet, so bindPreferences skips and
        // onActivityCreated binds later.
        setPreferenceScreen(screen);
    }

    public Preference findPreference(CharSequence key) {
        // Returns null when called before onCreate has built the manager.
        return preferenceManager == null ? null : preferenceManager.findPreference(key);
    }

    private void bindPreferences() {
        PreferenceScreen screen = getPreferenceScreen();
        if (screen != null && listView != null) {
            screen.bind(listView);
        }
    }

    private Object invoke(String name, Class<?>[] types, Object... args) {
        try {
            // getDeclaredMethod needs the exact declared parameter types, e.g. int.class rather
            // than Integer.class.
            Method method = PreferenceManager.class.getDeclaredMethod(name, types);
            method.setAccessible(true);
            // If the hidden method throws, it arrives as an InvocationTargetException, which the
            // catch below also wraps.
            return method.invoke(preferenceManager, args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("PreferenceManager." + name + " failed", e);
        }
    }
}
