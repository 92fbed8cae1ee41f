/*
 * Checks each TABLE_ID constant by id and inserts the missing ones through DBAgent. A row whose id
 * already exists is kept even if its name or category differs from the enum. The table DAO must be
 * injected before initialize runs.
 */
package com.rentedex.ctp.common.metadata;

import com.rentedex.ctp.common.AbstractSystemInitializer;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.metadata.dao.MetadataTableDao;
import com.rentedex.ctp.common.metadata.enums.MetadataConstants;
import com.rentedex.ctp.common.metadata.enums.MetadataConstants.TABLE_ID;
import com.rentedex.ctp.common.po.metadata.CtpMetadataTable;
import com.rentedex.ctp.util.DBAgent;

import java.util.Date;

/**
 * 启动时补齐元数据表：TABLE_ID从ORGMEMBER到JOINACCOUNT每个一行（id为value()，表名为枚举名），
 * 已有的行不动，因此文件数据库重启后保持原样。在MetadataInitializer之前运行
 */
public class MetadataTableSeedInitializer extends AbstractSystemInitializer {

    private MetadataTableDao metadataTableDao;

    @Override
    public void initialize() {
        // 创建时间依次加1毫秒，按createTime排序时与TABLE_ID的顺序一致
        long now = System.currentTimeMillis();
        try {
            for (TABLE_ID tableId : TABLE_ID.values()) {
                // The NULL constant never gets a row.
                if (tableId == TABLE_ID.NULL) {
                    continue;
                }
                // The same id serves for both the existence check and the insert, so rerunning
                // never inserts a duplicate.
                Long id = Long.valueOf(tableId.value());
                if (metadataTableDao.getCtpMetadataTableById(id) == null) {
                    CtpMetadataTable table = new CtpMetadataTable();
                    table.setId(id);
                    table.setTableName(tableId.name());
                    table.setApplicationCategory(applicationCategoryOf(tableId));
                    // The offset uses ordinal, not loop position: with now = 1000, a constant of
                    // ordinal 3 gets 1003 whether or not earlier constants were inserted in this
                    // run.
                    table.setCreateTime(new Date(now + tableId.ordinal()));
                    DBAgent.save(table);
                }
            }
        } catch (BusinessException e) {
            // BusinessException is checked, so it is wrapped unchecked and stops this initializer.
            throw new IllegalStateException(e);
        }
    }

    private static int applicationCategoryOf(TABLE_ID tableId) {
        switch (tableId) {
        // Only ADDRESSBOOK and JOINACCOUNT have their own categories; every other constant falls
        // to the default branch.
        case ADDRESSBOOK:
            return MetadataConstants.APPLICATIONCATEGORY_ADDRESSBOOK;
        case JOINACCOUNT:
            return MetadataConstants.APPLICATIONCATEGORY_JOINACCOUNT;
        default:
            // 人员、部门、单位属于组织
            return MetadataConstants.APPLICATIONCATEGORY_ORG;
        }
    }

    @Override
    public int getSortOrder() {
        return 10;
    }

    public void setMetadataTableDao(MetadataTableDao metadataTableDao) {
        this.metadataTableDao = metadataTableDao;
    }
}
