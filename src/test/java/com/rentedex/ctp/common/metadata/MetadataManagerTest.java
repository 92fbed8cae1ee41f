/*
 * Calls the category manager, column manager, column DAO and table DAO as wired by the Spring
 * context, and checks their results against each other. Categories saved from parameter maps are
 * listed by module type, fetched by id and deleted by an id list. Columns are created, filtered by
 * label, paged, ranked by sort and soft-deleted, and invalid column input is refused. The seeded
 * metadata tables are looked up by name, id and application category. Rows are picked out by the
 * tests' own labels and name prefixes, since other rows may sit in the same tables.
 */
package com.rentedex.ctp.common.metadata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.rentedex.ctp.common.metadata.bo.MetadataCategoryBO;
import com.rentedex.ctp.common.metadata.bo.MetadataColumnBO;
import com.rentedex.ctp.common.metadata.dao.MetadataColumnDao;
import com.rentedex.ctp.common.metadata.dao.MetadataTableDao;
import com.rentedex.ctp.common.metadata.enums.MetadataConstants;
import com.rentedex.ctp.common.metadata.manager.MetadataCategoryManager;
import com.rentedex.ctp.common.metadata.manager.MetadataColumnManager;
import com.rentedex.ctp.common.po.metadata.CtpMetadataTable;
import com.rentedex.ctp.util.FlipInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;

/**
 * Platform calls of the metadata managers and the table DAO, as the Spring context joins them.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextConfiguration("classpath:spring/applicationContext.xml")
public class MetadataManagerTest {
    @Autowired
    private MetadataCategoryManager metadataCategoryManager;
    @Autowired
    private MetadataColumnManager metadataColumnManager;
    @Autowired
    private MetadataTableDao metadataTableDao;
    @Autowired
    private MetadataColumnDao metadataColumnDao;
    @Autowired
    private MetadataTableSeedInitializer metadataTableSeedInitializer;

    /**
     * Builds a parameter map from alternating keys and values, in the form the managers take. An
     * odd count throws ArrayIndexOutOfBoundsException, a non-String key throws ClassCastException,
     * and a repeated key keeps its last value.
     */
    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /**
     * Returns the first column whose label equals the given one exactly, or null if none does;
     * every element must be a MetadataColumnBO or the cast throws.
     */
    private static MetadataColumnBO byLabel(List<?> columns, String label) {
        for (Object c : columns) {
            if (label.equals(((MetadataColumnBO) c).getLabel())) {
                return (MetadataColumnBO) c;
            }
        }
        return null;
    }

    @Test
    public void categoryByIdListByModuleTypeAndDelete() throws Exception {
        // The module type goes in as the string "15" and is expected back as Integer 15 on every
        // listed category.
        assertTrue(metadataCategoryManager.saveCtpMetadataCategory(map("name", "mgrCatA", "moduleType", "15")));
        assertTrue(metadataCategoryManager.saveCtpMetadataCategory(map("name", "mgrCatB", "moduleType", "15")));
        FlipInfo fi = metadataCategoryManager.findMetadataCategoryList(new FlipInfo(), map("moduleType", "15"));
        StringBuilder ids = new StringBuilder();
        for (Object o : fi.getData()) {
            MetadataCategoryBO bo = (MetadataCategoryBO) o;
            assertEquals(Integer.valueOf(15), bo.getModuleType());
            // Other categories of module type 15 may be listed too. Only this test's mgrCat names
            // are checked, and their ids are joined with commas, e.g. "11,12".
            if (bo.getName().startsWith("mgrCat")) {
                assertEquals(bo.getName(), metadataCategoryManager.getCategoryById(bo.getId()).getName());
                ids.append(ids.length() == 0 ? "" : ",").append(bo.getId());
            }
        }
        assertEquals(2, ids.toString().split(",").length);

        // Deletion takes the same comma-separated id string; afterwards a lookup by the first id
        // returns null.
        metadataCategoryManager.deleteMetadataCategory(ids.toString());
        assertNull(metadataCategoryManager.getCategoryById(Long.valueOf(ids.toString().split(",")[0])));
        String json = metadataCategoryManager.findMetadataCategoryListToJSON(map("moduleType", "15"));
        // The JSON form may come back null when no category matches, so either outcome passes.
        assertTrue(json == null || !json.contains("mgrCat"));
        // a page request without query params gives the page back
        FlipInfo none = new FlipInfo();
        // A null parameter map gives back the very FlipInfo instance passed in.
        assertSame(none, metadataCategoryManager.findMetadataCategoryList(none, null));
    }

    @Test
    public void columnListLabelFilterMaxSortAndSoftDelete() throws Exception {
        // This is ADDRESSBOOK's id, which the seeding test expects to be 4, so
        // getMetadataColumnList(4L) below reads the same table.
        String table = String.valueOf(MetadataConstants.TABLE_ID.ADDRESSBOOK.value());
        assertTrue(metadataColumnManager.createMetadataColumn(map("tableId", table, "label", "mgrPhone", "type", 0, "name", "phone")));
        assertTrue(metadataColumnManager.createMetadataColumn(map("tableId", table, "label", "mgrMobilePhone", "type", 0)));
        assertTrue(metadataColumnManager.createMetadataColumn(map("tableId", table, "label", "mgrBirthday", "type", 2)));

        // The label filter matches part of a label: "Phone" selects mgrPhone and mgrMobilePhone
        // but not mgrBirthday, hence two rows.
        FlipInfo fi = metadataColumnManager.findCtpMetadataColumnList(new FlipInfo(), map("tableId", table, "label", "Phone"));
        assertEquals(2, fi.getData().size());
        // the label filter counts and pages the matching columns only
        fi = metadataColumnManager.findCtpMetadataColumnList(new FlipInfo(2, 1), map("tableId", table, "label", "Phone"));
        // With FlipInfo(2, 1) the one row returned is expected to be the second match,
        // mgrMobilePhone, while the total still counts both matches.
        assertEquals("mgrMobilePhone/2", ((MetadataColumnBO) fi.getData().get(0)).getLabel() + "/" + fi.getTotal());
        // A table id with no columns yields a max sort of 0 rather than null.
        assertEquals(Integer.valueOf(0), metadataColumnDao.getMaxColumnSort(999L));
        List<MetadataColumnBO> all = metadataColumnManager.getMetadataColumnList(4L);
        MetadataColumnBO birthday = byLabel(all, "mgrBirthday");
        // mgrBirthday was created last, so its sort is the table's maximum.
        assertEquals(birthday.getSort(), metadataColumnManager.getMaxColumnSort(table));
        assertTrue(metadataColumnManager.getCtpMetadataColumnToJSON(String.valueOf(birthday.getId())).contains("mgrBirthday"));

        // Deletion is soft: the two rows get isDelete 1 and stay readable by id. They drop out of
        // the column list, the MetadataOldUtil lookup and the max sort, which then falls below
        // birthday's.
        metadataColumnManager.deleteColumn(birthday.getId() + "," + byLabel(all, "mgrPhone").getId());
        assertNull(byLabel(metadataColumnManager.getMetadataColumnList(4L), "mgrBirthday"));
        assertEquals(Integer.valueOf(1), metadataColumnManager.getCtpMetadataColumnById(birthday.getId()).getIsDelete());
        assertNull(MetadataOldUtil.getColumn("ADDRESSBOOK", "phone"));
        assertTrue(metadataColumnManager.getMaxColumnSort(table) < birthday.getSort());
        // a deleted column cannot be updated; its name is free again
        assertFalse(metadataColumnManager.updateCtpMetadataColumn(map("id", birthday.getId(), "label", "x")));
        assertTrue(metadataColumnManager.createMetadataColumn(map("tableId", table, "label", "mgrPhone2", "type", 0, "name", "phone")));
    }

    @Test
    public void invalidColumnsAreRefused() throws Exception {
        // Each of these is refused, and each returns false rather than throwing: type 9, a
        // non-numeric type, a table id the seed does not hold, and a missing label.
        assertFalse(metadataColumnManager.createMetadataColumn(map("tableId", "5", "label", "mgrBad", "type", 9)));
        assertFalse(metadataColumnManager.createMetadataColumn(map("tableId", "5", "label", "mgrBad", "type", "abc")));
        assertFalse(metadataColumnManager.createMetadataColumn(map("tableId", "99", "label", "mgrBad", "type", 0)));
        assertFalse(metadataColumnManager.createMetadataColumn(map("tableId", "5", "type", 0)));
        // A name already used in the same table is refused even under a different label.
        assertTrue(metadataColumnManager.createMetadataColumn(map("tableId", "5", "label", "mgrDup", "type", 0, "name", "dup")));
        assertFalse(metadataColumnManager.createMetadataColumn(map("tableId", "5", "label", "mgrDup2", "type", 0, "name", "dup")));
        // Id 1 is expected not to be an updatable column, so the update returns false.
        assertFalse(metadataColumnManager.updateCtpMetadataColumn(map("id", "1", "label", "none")));
        // None of the refused calls left a row behind.
        assertNull(byLabel(metadataColumnManager.getMetadataColumnList(5L), "mgrBad"));
    }

    @Test
    public void tablesSeededOnceByNameAndApplicationCategory() throws Exception {
        metadataTableSeedInitializer.initialize(); // a restart over the same database adds nothing
        assertEquals(5, metadataTableDao.findAllCtpMetadataTableList().size());
        assertEquals(Long.valueOf(4), metadataTableDao.findCtpMetadataTableByTableName("ADDRESSBOOK").getId());
        // A name lookup for an unknown table returns null rather than throwing.
        assertNull(metadataTableDao.findCtpMetadataTableByTableName("NOSUCHTABLE"));
        // The ORG category holds three tables, listed with ORGMEMBER first and UNIT last; table 5
        // belongs to the join-account category.
        List<CtpMetadataTable> org = metadataTableDao.findCtpMetadataTableListByApplicationCategory(MetadataConstants.APPLICATIONCATEGORY_ORG);
        assertEquals(3, org.size());
        assertEquals("ORGMEMBER", org.get(0).getTableName());
        assertEquals("UNIT", org.get(2).getTableName());
        assertEquals(Integer.valueOf(MetadataConstants.APPLICATIONCATEGORY_JOINACCOUNT),
                metadataTableDao.getCtpMetadataTableById(5L).getApplicationCategory());
    }
}
