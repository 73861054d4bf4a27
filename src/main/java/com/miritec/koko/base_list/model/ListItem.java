/*
 * Defines the adapter item type used by the list, which must expose an ItemKey, and the key
 * itself: an identifier and tag pair with value equality, which is also what the view's selection
 * stream emits.
 */
package com.miritec.koko.base_list.model;

import androidx.recyclerview.widget.RecyclerView;

import eu.davidea.flexibleadapter.items.IFlexible;

public interface ListItem<VH extends RecyclerView.ViewHolder> extends IFlexible<VH> {
    ItemKey getKey();

    /**
     * Two keys are equal when both identifier and tag match, with null equal only to null, so keys
     * can be used in hash-based collections.
     */
    class ItemKey {
        public String getIdentifier() {
            return identifier;
        }

        public String getTag() {
            return tag;
        }

        private final String identifier;
        private final String tag;

        public ItemKey(String identifier, String tag) {
            this.identifier = identifier;
            this.tag = tag;
        }

        @SuppressWarnings("all")
        public boolean canEqual(Object other) {
            return other instanceof ItemKey;
        }

        @SuppressWarnings("all")
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof ItemKey)) return false;
            final ItemKey other = (ItemKey) o;
            // Asking the other key whether it accepts this one keeps equality symmetric if a
            // subclass narrows canEqual.
            if (!other.canEqual(this)) return false;
            final String this$identifier = this.getIdentifier();
            final String other$identifier = other.getIdentifier();
            if (this$identifier == null ? other$identifier != null : !this$identifier.equals(other$identifier)) return false;
            final String this$tag = this.getTag();
            final String other$tag = other.getTag();
            if (this$tag == null ? other$tag != null : !this$tag.equals(other$tag)) return false;
            return true;
        }

        /**
         * Each field's hash is folded in with multiplier 59, counting null as 0; with both fields
         * null the result is (1*59+0)*59+0 = 3481.
         */
        @SuppressWarnings("all")
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            final String $identifier = this.getIdentifier();
            result = result * PRIME + ($identifier == null ? 0 : $identifier.hashCode());
            final String $tag = this.getTag();
            result = result * PRIME + ($tag == null ? 0 : $tag.hashCode());
            return result;
        }
    }
}
