/*
 * Base for plain flexible-adapter items that also carry an item key.
 */
package com.miritec.koko.base_list.model;

public abstract class AbstractListItem<VH extends eu.davidea.viewholders.FlexibleViewHolder> extends eu.davidea.flexibleadapter.items.AbstractFlexibleItem<VH> implements ListItem<VH> {
}
