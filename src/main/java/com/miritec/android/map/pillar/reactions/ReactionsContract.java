/*
 * Names the table, the columns and the reaction type codes that the reactions database schema and
 * its queries share.
 */
package com.miritec.android.map.pillar.reactions;

import android.provider.BaseColumns;

/**
 * Keeps the reactions database contract.
 */
public final class ReactionsContract {

    /**
     * Integer codes for the type column; getValue gives the number written to the database.
     */
    public enum ReactionType {
        ACKNOWLEDGEMENT(1);

        private int value;

        ReactionType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }


    /**
     * Inherits _ID from BaseColumns, which the table uses as its integer primary key.
     */
    public static abstract class ReactionEntry implements BaseColumns {

        public static final String TABLE = "reaction";

        public static final String COLUMN_MEMBER_ID = "member_id";

        public static final String COLUMN_CIRCLE_ID = "circle_id";

        public static final String COLUMN_PLACE_ID = "place_id";

        public static final String COLUMN_TYPE = "type";

        public static final String COLUMN_REACTED_AT = "reacted_at";

    }
}
