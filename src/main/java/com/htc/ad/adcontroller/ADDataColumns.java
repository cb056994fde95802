/*
 * Names the table and columns of the pre-download ad store; extending BaseColumns adds the _ID
 * column, which the database helper makes the integer primary key.
 */
package com.htc.ad.adcontroller;

import android.provider.BaseColumns;

public abstract class ADDataColumns implements BaseColumns {
    
    public static final String COLUMN_AD_ID = "ADDataid";
    public static final String TABLE_NAME = "ADData";
    public static final String COLUMN_JSON = "ADJSON";
    public static final String COLUMN_WIDTH = "width";
    public static final String COLUMN_HEIGHT = "height";
    public static final String COLUMN_AD_TYPE = "ADType";
    public static final String COLUMN_STATES = "States";
    public static final String COLUMN_CREATE_DATE = "createdate";
}
