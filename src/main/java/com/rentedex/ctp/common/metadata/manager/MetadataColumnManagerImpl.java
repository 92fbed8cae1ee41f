/*
 * Creates, updates, soft-deletes and pages through metadata columns with the column DAO, checks
 * tables with the table DAO, and converts between request maps, MetadataColumnBO and the
 * persistent CtpMetadataColumn. Every write ends with MetadataInitializer.rebuild, so the
 * in-memory model follows the database. Failed validation on create and update returns false
 * rather than throwing. All three collaborators are set through setters and must be present before
 * any method runs.
 */
package com.rentedex.ctp.common.metadata.manager;

import com.alibaba.fastjson.JSONException;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.metadata.MetadataInitializer;
import com.rentedex.ctp.common.metadata.bo.MetadataColumnBO;
import com.rentedex.ctp.common.metadata.dao.MetadataColumnDao;
import com.rentedex.ctp.common.metadata.dao.MetadataTableDao;
import com.rentedex.ctp.common.metadata.enums.ColumnTypeEnum;
import com.rentedex.ctp.common.metadata.util.ConvertMetadataUtil;
import com.rentedex.ctp.common.po.metadata.CtpMetadataColumn;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.json.JSONUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.MapUtils;

/**
 * <p>
 * Title: 元数据列（扩展字段）接口实现类
 * </p>
 * 新增、修改、删除之后重建运行时元数据（MetadataInitializer.rebuild），GET /metadata.do随之变化
 */
public class MetadataColumnManagerImpl implements MetadataColumnManager {

    /** 未给列名时生成的列名前缀，如field1 */
    private static final String COLUMN_NAME_PREFIX = "field";

    /** 查询条件中可用的键及其类型，其余的键不进入HQL */
    private static final Map<String, Class<?>> QUERY_KEYS = new HashMap<String, Class<?>>();

    static {
        // findCtpMetadataColumnList converts values for these keys to the listed class before they
        // reach the DAO; for example, tableId "12" becomes Long 12.
        QUERY_KEYS.put("tableId", Long.class);
        QUERY_KEYS.put("categoryId", Long.class);
        QUERY_KEYS.put("type", Integer.class);
        QUERY_KEYS.put("isEnable", Integer.class);
        QUERY_KEYS.put("name", String.class);
        QUERY_KEYS.put("alias", String.class);
        QUERY_KEYS.put("label", String.class);
    }

    private MetadataColumnDao metadataColumnDao;

    private MetadataTableDao metadataTableDao;

    private MetadataInitializer metadataInitializer;

    /**
     * 新增：需要已有的tableId、非空label与ColumnTypeEnum中的type，列名在表内未删除的列中唯一；
     * 给出sort时该表sort不小于它的列依次后移，否则排在最大sort之后。列名缺省生成，别名缺省为label
     */
    @Override
    public Boolean createMetadataColumn(Map<String, Object> params) throws BusinessException {
        // toColumn returns null for an empty map or a value that cannot bind, and that ends in
        // false just like an unknown table.
        CtpMetadataColumn column = toColumn(params);
        if (column == null || column.getTableId() == null || Strings.isEmpty(column.getLabel()) || !isColumnType(column.getType())
                || metadataTableDao.getCtpMetadataTableById(column.getTableId()) == null) {
            return false;
        }
        // The uniqueness check uses only live names, while name generation uses all names
        // including deleted ones, so a generated name never reuses a deleted column's name.
        Set<String> liveNames = new HashSet<String>();
        Set<String> allNames = new HashSet<String>();
        for (CtpMetadataColumn c : metadataColumnDao.getColumns(column.getTableId())) {
            allNames.add(c.getName());
            if (!isDeleted(c)) {
                liveNames.add(c.getName());
            }
        }
        if (Strings.isEmpty(column.getName())) {
            // Counting starts at the row count plus one and steps past taken names. With field1,
            // field2 and a deleted field3 it takes field4; with rows named field1 and field4 it
            // tries field3 and takes it.
            int n = allNames.size() + 1;
            while (allNames.contains(COLUMN_NAME_PREFIX + n)) {
                n++;
            }
            column.setName(COLUMN_NAME_PREFIX + n);
        } else if (liveNames.contains(column.getName())) {
            return false;
        }
        if (Strings.isEmpty(column.getAlias())) {
            column.setAlias(column.getLabel());
        }

        if (column.getSort() != null) {
            // The shift runs before the insert, so the new column takes the freed slot. For
            // example, inserting at 2 into sorts 1, 2, 3 first moves them to 1, 3, 4.
            metadataColumnDao.updateMetadataColumnSort(column.getSort(), column.getTableId());
        } else {
            // Without a sort the column goes after the highest live sort, so in an empty table it
            // gets 1.
            column.setSort(getMaxColumnSort(column.getTableId()) + 1);
        }
        // The id, the delete flag 0 and both timestamps are always set here, whatever the request
        // held.
        column.setNewId();
        column.setIsDelete(0);
        // An explicit isEnable from the request, even 0, is kept.
        if (column.getIsEnable() == null) {
            column.setIsEnable(1);
        }
        Date now = DateUtil.currentDate();
        column.setCreateTime(now);
        column.setUpdateTime(now);

        Long id = metadataColumnDao.createCtpMetadataColumn(column);
        // Rebuild runs before the insert result is checked, so the model is refreshed either way.
        metadataInitializer.rebuild();
        // The DAO reports a failed insert as -1.
        return id != -1L;
    }

    /**
     * 修改id所指的未删除列：只改参数中给出的label、alias、name、type、categoryId、isEnable、sort；
     * sort改变时该表sort不小于新值的列依次后移。所属表与创建时间不变
     */
    @Override
    public Boolean updateCtpMetadataColumn(Map<String, Object> params) throws BusinessException {
        CtpMetadataColumn given = toColumn(params);
        if (given == null || given.getId() == null) {
            return false;
        }
        CtpMetadataColumn column = metadataColumnDao.getById(given.getId());
        // A given type must still be a known ColumnTypeEnum code; an absent type keeps the stored
        // one.
        if (column == null || isDeleted(column) || (given.getType() != null && !isColumnType(given.getType()))) {
            return false;
        }
        // A rename is checked only against the live columns of the column's own table; keeping the
        // same name skips the check.
        if (given.getName() != null && !given.getName().equals(column.getName())) {
            for (CtpMetadataColumn c : metadataColumnDao.findCtpMetadataColumnListByTableId(column.getTableId())) {
                if (given.getName().equals(c.getName())) {
                    return false;
                }
            }
            column.setName(given.getName());
        }
        if (given.getLabel() != null) {
            column.setLabel(given.getLabel());
        }
        if (given.getAlias() != null) {
            column.setAlias(given.getAlias());
        }
        if (given.getType() != null) {
            column.setType(given.getType());
        }
        if (given.getCategoryId() != null) {
            column.setCategoryId(given.getCategoryId());
        }
        if (given.getIsEnable() != null) {
            column.setIsEnable(given.getIsEnable());
        }
        // The sort moves only when it differs, and the shift runs before the new value is set.
        // With sorts 1, 2, 3, moving the third column to 1 first shifts all three to 2, 3, 4; this
        // column is then written with 1, leaving the others at 2 and 3.
        if (given.getSort() != null && !given.getSort().equals(column.getSort())) {
            metadataColumnDao.updateMetadataColumnSort(given.getSort(), column.getTableId());
            column.setSort(given.getSort());
        }
        column.setUpdateTime(DateUtil.currentDate());

        // The loaded entity is written back whole, so fields that were not given keep their stored
        // values.
        metadataColumnDao.updateCtpMetadataColumn(column);
        metadataInitializer.rebuild();
        return true;
    }

    /**
     * 软删除，idStr形如"1,2,3"，空白项忽略
     */
    @Override
    public void deleteColumn(String idStr) throws BusinessException {
        if (Strings.isNotEmpty(idStr)) {
            List<Long> idList = new ArrayList<Long>();
            // Each item is trimmed, so " 1, ,3" gives [1, 3]. A non-numeric item throws
            // NumberFormatException before the DAO is called, so nothing is deleted.
            for (String id : idStr.split(",")) {
                if (Strings.isNotEmpty(id.trim())) {
                    idList.add(Long.parseLong(id.trim()));
                }
            }
            metadataColumnDao.deleteColumn(idList);
            // Rebuild reloads only live columns, so the deleted ones disappear from the in-memory
            // tables.
            metadataInitializer.rebuild();
        }
    }

    /**
     * 按条件分页查询，fi为空时用缺省分页；条件只取tableId、categoryId、type、isEnable、name、alias与label
     * （label为包含匹配），页面传来的字符串转成属性的类型。fi中的数据为MetadataColumnBO
     */
    @Override
    public FlipInfo findCtpMetadataColumnList(FlipInfo fi, Map<String, Object> params) throws BusinessException {
        if (fi == null) {
            fi = new FlipInfo();
        }
        // Only a non-empty map is stored on fi; a null or empty map leaves any params fi already
        // carries.
        if (MapUtils.isNotEmpty(params)) {
            fi.setParams(params);
        }
        Map<String, Object> sqlParams = new HashMap<String, Object>();
        if (params != null) {
            for (Map.Entry<String, Object> e : params.entrySet()) {
                Class<?> type = QUERY_KEYS.get(e.getKey());
                // Keys outside QUERY_KEYS, null values and empty strings are dropped. For example,
                // {tableId:"5", type:"", foo:"x"} becomes {tableId: 5L}. Non-numeric text for a
                // numeric key throws NumberFormatException.
                if (type != null && e.getValue() != null && !"".equals(e.getValue())) {
                    sqlParams.put(e.getKey(), toType(e.getValue(), type));
                }
            }
        }
        List<CtpMetadataColumn> list = metadataColumnDao.findCtpMetadataColumnList(fi, sqlParams);
        fi.setData(ConvertMetadataUtil.convertToMetadataColumnBOList(list));
        return fi;
    }

    @Override
    public List<MetadataColumnBO> getMetadataColumnList(Long tableId) throws BusinessException {
        return ConvertMetadataUtil.convertToMetadataColumnBOList(metadataColumnDao.findCtpMetadataColumnListByTableId(tableId));
    }

    /**
     * 表中未删除列的最大sort，没有列时为0；tableId为空时取全部表
     */
    @Override
    public Integer getMaxColumnSort(String tableId) throws BusinessException {
        // An empty tableId string means no table filter, and a non-numeric one throws
        // NumberFormatException.
        return getMaxColumnSort(Strings.isNotEmpty(tableId) ? Long.valueOf(tableId) : null);
    }

    private int getMaxColumnSort(Long tableId) throws BusinessException {
        return metadataColumnDao.getMaxColumnSort(tableId);
    }

    @Override
    public String getCtpMetadataColumnToJSON(String columnId) throws BusinessException {
        String jsonStr = null;
        // A null or empty columnId gives null rather than JSON text.
        if (Strings.isNotEmpty(columnId)) {
            jsonStr = JSONUtil.toJSONString(getCtpMetadataColumnById(Long.parseLong(columnId)));
        }
        return jsonStr;
    }

    @Override
    public MetadataColumnBO getCtpMetadataColumnById(Long id) throws BusinessException {
        return ConvertMetadataUtil.convertToMetadataColumnBO(metadataColumnDao.getById(id));
    }

    /**
     * 页面的domain转成列；没有参数或值的类型不对（如type为"abc"）时为null
     */
    private static CtpMetadataColumn toColumn(Map<String, Object> params) {
        if (MapUtils.isEmpty(params)) {
            return null;
        }
        try {
            // Binding goes through the BO, so map keys must match MetadataColumnBO property names
            // to reach the column.
            MetadataColumnBO bo = (MetadataColumnBO) ParamUtil.mapToBean(params, MetadataColumnBO.class, true);
            return ConvertMetadataUtil.convertToCtpMetadataColumn(bo);
        } catch (JSONException e) {
            return null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static boolean isColumnType(Integer type) {
        // A code is valid when ColumnTypeEnum.valueOf finds a constant for it. A null type is
        // invalid here, so create requires a type, while update checks a type only when one is
        // given.
        return type != null && ColumnTypeEnum.valueOf(type.intValue()) != null;
    }

    private static boolean isDeleted(CtpMetadataColumn column) {
        // Only isDelete exactly 1 marks deletion; null or 0 counts as live.
        return column.getIsDelete() != null && column.getIsDelete() == 1;
    }

    private static Object toType(Object value, Class<?> type) {
        // String.valueOf also accepts values that are already numbers; for example, Integer 3 for
        // type becomes "3" and then Integer 3 again.
        String text = String.valueOf(value);
        if (type == Long.class) {
            return Long.valueOf(text);
        }
        if (type == Integer.class) {
            return Integer.valueOf(text);
        }
        return text;
    }

    public void setMetadataColumnDao(MetadataColumnDao metadataColumnDao) {
        this.metadataColumnDao = metadataColumnDao;
    }

    public void setMetadataTableDao(MetadataTableDao metadataTableDao) {
        this.metadataTableDao = metadataTableDao;
    }

    public void setMetadataInitializer(MetadataInitializer metadataInitializer) {
        this.metadataInitializer = metadataInitializer;
    }
}
