/*
 * Marks the circle-create list view as a BaseListView2 without adding members.
 */
package com.miritec.koko.circlecreate;

import com.miritec.koko.base_list.BaseListView2;

public interface CircleCreateListView extends BaseListView2 {
}
