package com.miritec.koko.base_list.model;

/**
 * Subclasses still have to supply getKey() from ListItem.
 */
public abstract class AbstractListItem<VH extends eu.davidea.b.b_2> extends eu.davidea.flexibleadapter.b.b_2<VH> implements ListItem<VH> {
}
