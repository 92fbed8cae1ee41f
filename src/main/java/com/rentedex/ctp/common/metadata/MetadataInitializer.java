/*
 * Builds the in-memory metadata model from the database and publishes it through
 * MetadataOldUtil.init. Each table row becomes a Table holding Column snapshots in the order the
 * column DAO returns them, and tables sit in a LinkedHashMap, so their order follows the table
 * DAO's list. Both DAOs are injected through setters and must be set before initialize or rebuild
 * runs. A sort order of 20 places this after MetadataTableSeedInitializer at 10, so the seeded
 * tables are read.
 */
package com.rentedex.ctp.common.metadata;

import com.rentedex.ctp.common.AbstractSystemInitializer;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.metadata.dao.MetadataColumnDao;
import com.rentedex.ctp.common.metadata.dao.MetadataTableDao;
import com.rentedex.ctp.common.po.metadata.CtpMetadataColumn;
import com.rentedex.ctp.common.po.metadata.CtpMetadataTable;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 启动时为每个元数据表建一个Table（含未删除的列，按排序），以表名为键交给MetadataOldUtil；
 * 列管理器在列变化后调用rebuild，下一次GET /metadata.do即可看到
 */
public class MetadataInitializer extends AbstractSystemInitializer {

    private MetadataTableDao metadataTableDao;

    private MetadataColumnDao metadataColumnDao;

    @Override
    public void initialize() {
        try {
            rebuild();
        } catch (BusinessException e) {
            // initialize declares no checked exception, so the BusinessException is wrapped
            // unchecked and propagates to whatever runs the initializers.
            throw new IllegalStateException(e);
        }
    }

    /**
     * 从数据库重建全部元数据，建好后整体替换，读者不会看到建到一半的表
     */
    public void rebuild() throws BusinessException {
        Map<String, Table> metadata = new LinkedHashMap<String, Table>();
        for (CtpMetadataTable ctpTable : metadataTableDao.findAllCtpMetadataTableList()) {
            Table table = new Table(ctpTable.getId(), ctpTable.getTableName(), ctpTable.getApplicationCategory());
            // 按表id查询时DAO会加上isDelete <> 1
            List<CtpMetadataColumn> columns = metadataColumnDao.findCtpMetadataColumnListByTableId(ctpTable.getId());
            for (CtpMetadataColumn c : columns) {
                // Table keys columns by name, so two live columns with the same name leave only
                // the later one.
                table.addColumn(new Column(c.getId(), c.getName(), c.getAlias(), c.getLabel(), c.getType(), c.getSort()));
            }
            // A second table row with the same name replaces the earlier Table but keeps its
            // original position in the map.
            metadata.put(table.getName(), table);
        }
        MetadataOldUtil.init(metadata);
    }

    @Override
    public int getSortOrder() {
        return 20;
    }

    public void setMetadataTableDao(MetadataTableDao metadataTableDao) {
        this.metadataTableDao = metadataTableDao;
    }

    public void setMetadataColumnDao(MetadataColumnDao metadataColumnDao) {
        this.metadataColumnDao = metadataColumnDao;
    }
}
