/*
 * Holds the application category codes 13, 14 and 15 for organisation, address book and concurrent
 * post. It also holds the TABLE_ID enum, which identifies tables by position.
 */
package com.rentedex.ctp.common.metadata.enums;

public class MetadataConstants {
    
    // 元数据分类类型目录应用类型，组织
    public static final int APPLICATIONCATEGORY_ORG = 13;
    
    // 元数据分类类型目录应用类型，通讯录
    public static final int APPLICATIONCATEGORY_ADDRESSBOOK = 14;
    
    // 元数据分类类型目录应用类型，兼岗
    public static final int APPLICATIONCATEGORY_JOINACCOUNT = 15;
    
    public static enum TABLE_ID {
        NULL,
        ORGMEMBER,
        DEPARTMENT,
        UNIT,
        ADDRESSBOOK,
        JOINACCOUNT;

        /**
         * Derived from the ordinal, so NULL gives "0", ORGMEMBER "1" and JOINACCOUNT "5";
         * reordering or inserting constants changes every value after that point.
         */
        public String value() {
            return String.valueOf(this.ordinal());
        }

    }

}
