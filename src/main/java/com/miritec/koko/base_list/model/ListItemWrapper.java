/*
 * Wraps a header-capable list item so that it is compared and hashed by that item.
 */
package com.miritec.koko.base_list.model;

import eu.davidea.flexibleadapter.items.IHeader;

public class ListItemWrapper<V extends ListItem & IHeader> {
    public V getItem() {
        return item;
    }

    private final V item;

    public ListItemWrapper(V item) {
        this.item = item;
    }

    /**
     * Both equals and hashCode delegate to the item, so equal wrappers hash alike; a null item
     * makes them throw.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof ListItemWrapper && item.equals(((ListItemWrapper) o).getItem());
    }

    @Override
    public int hashCode() {
        return item.hashCode();
    }

    /**
     * The title is the identifier of the item's key.
     */
    public String getTitle() {
        return item.getKey().getIdentifier();
    }
}
