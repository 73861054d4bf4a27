/*
 * Base for sectionable flexible-adapter items that also satisfy ListItem.
 */
package com.miritec.koko.base_list.model;

import eu.davidea.flexibleadapter.items.AbstractSectionableItem;
import eu.davidea.flexibleadapter.items.IHeader;

public abstract class AbstractListItemWithModel<VH extends eu.davidea.viewholders.FlexibleViewHolder, H extends IHeader> extends AbstractSectionableItem<VH, H> implements ListItem<VH> {
    /**
     * The model is handed to the superclass as the item's header.
     */
    public AbstractListItemWithModel(H model) {
        super(model);
    }
}
