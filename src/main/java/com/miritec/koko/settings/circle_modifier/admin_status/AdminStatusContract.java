/*
 * Marker view contract for the admin status list; it adds nothing to BaseListView2.
 */
package com.miritec.koko.settings.circle_modifier.admin_status;

import com.miritec.koko.base_list.BaseListView2;

public interface AdminStatusContract extends BaseListView2 {
}
