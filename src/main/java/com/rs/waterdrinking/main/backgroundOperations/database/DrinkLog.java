package com.rs.waterdrinking.main.backgroundOperations.database;

import android.provider.BaseColumns;

/**
 * Names must match the schema of the bundled WaterDrinking.sqlite asset, since no table is created
 * in code.
 */
public final class DrinkLog {
    // To prevent someone from accidentally instantiating the contract class,
    // make the constructor private.
    private DrinkLog() {}

    /* Inner class that defines the table contents */
    public static abstract class DrinkEntry implements BaseColumns {
        public static final String TABLE_NAME = "DrinkLog";
        public static final String COLUMN_NAME_QUANTITY = "quantity";
        public static final String COLUMN_NAME_TIME = "time";
        public static final String COLUMN_NAME_DATE = "date";
        public static final String COLUMN_NAME_TIME_STAMP = "timeStamp";
        public static final String COLUMN_NAME_QUANTITY_VALUE = "quantityValue";
        /**
         * Passed as insert's nullColumnHack. Null means a row with no values cannot be inserted.
         */
        public static final String COLUMN_NAME_NULLABLE = null;
    }
}
