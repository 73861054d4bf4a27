/*
 * Declares three injection entry points that fill the injected members of a circle store factory,
 * a member store provider and a circle setting store module.
 */
package com.miritec.model_store.base.di;

import com.miritec.model_store.circle.CircleStoreFactory;
import com.miritec.model_store.circle_setting_store.CircleSettingStoreModule;
import com.miritec.model_store.member.MemberStoreProvider;

public interface CircleStoreComponent {
    void injectCircleStore(CircleStoreFactory instance);

    void injectLocalStore(MemberStoreProvider instance);

    void injectCircleSettingStore(CircleSettingStoreModule instance);
}
