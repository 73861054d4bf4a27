/*
 * Wraps one row of a contact list with a type code and gives that row's recommendation rank. The
 * row is either a contact or a String that becomes a section header or divider.
 */
package com.miritec.android.models;

public class ContactItemDataHolder {
	
	public final static int TYPE_CONTACT_ITEM = 1;
	public final static int TYPE_SECTION_HEADER = 2;
	public final static int TYPE_SECTION_DIVIDER = 4;
	
	public Object itemData;
	public int itemDataType;
	
	public ContactItemDataHolder(Object objectItem){		
		if(objectItem instanceof RecommenderContactInfo){
			this.itemDataType = TYPE_CONTACT_ITEM;
		} else if(objectItem instanceof String){
			//we should make a header or divider only out of a String
			String itemName = (String)objectItem;
			// A String of zero or one character becomes a divider and a longer one becomes a
			// header; any other object leaves the type at 0.
			if(itemName.length()<2){
				//its an empty divider
				this.itemDataType = TYPE_SECTION_DIVIDER;
			} else {
				this.itemDataType = TYPE_SECTION_HEADER;
			}
		} 
		
		this.itemData = objectItem;
	}

	public ContactItemDataHolder(int itemType, Object objectItem){		
		this.itemDataType = itemType;
		this.itemData = objectItem;
	}
	
	public int getRecommendationRank() {
		// Rows that are not contacts rank 0.
		return (itemDataType == TYPE_CONTACT_ITEM) ? 
		        ((RecommenderContactInfo)itemData).getRecommendedRank()
		        : 0;
    }
}
