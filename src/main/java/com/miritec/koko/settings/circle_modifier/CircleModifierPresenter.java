/*
 * Adds no members; all list-presenting behavior comes from BaseListPresenter2.
 */
package com.miritec.koko.settings.circle_modifier;

import com.miritec.koko.base_list.BaseListPresenter2;

public class CircleModifierPresenter extends BaseListPresenter2 {
}
