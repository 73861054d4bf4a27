package com.miritec.android.shared;

import android.content.ComponentName;
import android.content.Intent;

import butterknife.internal.DebouncingOnClickListener;

import org.eclipse.paho.android.service.MqttService;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app as every test runs it (robolectric.properties): Robolectric runs no service that a binding asks for, so
 * paho's MqttService, which the member store's client binds to connect, is created here and handed over as a device
 * would bind it. The broker host resolves to this machine (src/test/hosts), where nothing listens: the connection
 * fails and the store falls back to polling the backend. ButterKnife takes no click until the main thread runs what its
 * last click posted; an earlier test's post went with that test's looper, so each test starts with clicks taken, as a
 * new process does. A thread an earlier test left running may reach the settings provider while Robolectric sets up
 * this test, before it has an application: Robolectric then keeps a provider with no context for the whole test, so
 * each test starts with the providers cleared, as a new process has none.
 */
public class TestLife360Application extends Life360Application {

    @Override
    public void onCreate() {
        ShadowContentResolver.reset();
        Intent intent = new Intent().setClassName(this, MqttService.class.getName());
        Shadows.shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(this, MqttService.class),
                Robolectric.buildService(MqttService.class, intent).create().get().onBind(intent));
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        super.onCreate();
    }
}
