package com.miritec.android.core.models;

/**
 * An object that holds a contact item that can be either a {@link RecommenderContactInfo} object or String.
 * The String represents either a section header or alphabetical section divider.
 */
public class ContactItemDataHolder {
    /** ContactItem object contains a RecommenderContactInfo element. */
    public static final int TYPE_CONTACT_ITEM = 1;

    /** ContactItem object contains a String element - ex: Contacts, Recommended (i.e. Section Header). */
    public static final int TYPE_SECTION_HEADER = 2;

    /** ContactItem object contains a short String element - ex: B, followed by C, followed by D (i.e. Section Divider). */
    public static final int TYPE_SECTION_DIVIDER = 4;

    /** ContactItem object contains no element (i.e. the item for adding a member manually). */
    public static final int TYPE_ADD_MANUAL_ITEM = 8;

    public int itemDataType;
    public Object itemData;

    /**
     * @param itemData Either a String or RecommenderContactInfo object, or null for the manual add item.
     */
    public ContactItemDataHolder(Object itemData) {
        if (itemData != null) {
            if (itemData instanceof String) {
                String label = (String) itemData;
                // Strings shorter than two characters are treated as dividers, so "B" (or "")
                // becomes TYPE_SECTION_DIVIDER, while "Contacts" becomes TYPE_SECTION_HEADER.
                if (label.length() < 2) {
                    this.itemDataType = TYPE_SECTION_DIVIDER;
                } else {
                    this.itemDataType = TYPE_SECTION_HEADER;
                }
            } else if (itemData instanceof RecommenderContactInfo) {
                this.itemDataType = TYPE_CONTACT_ITEM;
            }
        } else {
            this.itemDataType = TYPE_ADD_MANUAL_ITEM;
        }
        this.itemData = itemData;
    }

    /**
     * @param itemData Object that can either be a RecommenderContactInfo or any type of String (ex: Character, String).
     */
    public ContactItemDataHolder(int itemDataType, Object itemData) {
        // The type is taken as given, without checking it against itemData. If the type is
        // TYPE_CONTACT_ITEM, itemData must be a RecommenderContactInfo, because
        // getRecommendationRank casts it.
        this.itemDataType = itemDataType;
        this.itemData = itemData;
    }

    /**
     * Only contact items carry a rank. Headers, dividers, the manual add item and unknown types
     * all give 0.
     */
    public int getRecommendationRank() {
        int rank = 0;
        switch (itemDataType) {
            case TYPE_CONTACT_ITEM:
                RecommenderContactInfo contact = (RecommenderContactInfo) itemData;
                rank = contact.getRecommendedRank();
                break;
            case TYPE_SECTION_HEADER:
            case TYPE_SECTION_DIVIDER:
            case TYPE_ADD_MANUAL_ITEM:
            default:
                break;
        }
        return rank;
    }
}
