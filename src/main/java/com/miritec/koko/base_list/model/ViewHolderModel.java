/*
 * Holds one sectionable list item so it can be passed to the list view's add and update calls.
 */
package com.miritec.koko.base_list.model;

public class ViewHolderModel<V extends ListItem & eu.davidea.flexibleadapter.items.ISectionable> {
    private final V item;

    public V getItem() {
        return item;
    }

    public ViewHolderModel(V item) {
        this.item = item;
    }
}
