/*
 * View operations the presenters call: update the selection count, show a toast by string
 * resource, and close the screen.
 */
package com.miritec.koko.settings.circle_modifier.delete_circle_members;

import com.miritec.koko.base_list.BaseListView2;

public interface DCMViewContract extends BaseListView2 {

    void onScrollStateChanged(int selectedMemberCount);

    void showToast(int messageRes);

    void closeScreen();
}
