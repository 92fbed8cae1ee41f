/*
 * Drives the metadata controller at /metadata.do through MockMvc against the full Spring context.
 * POST calls, chosen by the method parameter, create and update extension columns of table 1. The
 * manager then lists those columns back in sort order. A plain GET returns a JavaScript object
 * holding the metadata, and the MetadataOldUtil lookups must show the same changes. The second
 * test checks that both write calls answer the text "false" when no column JSON is sent.
 */
package com.rentedex.ctp.common.metadata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import com.rentedex.ctp.common.metadata.bo.MetadataColumnBO;
import com.rentedex.ctp.common.metadata.manager.MetadataColumnManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

/**
 * Extension columns created and updated over HTTP, then served by the metadata script.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextConfiguration("classpath:spring/applicationContext.xml")
public class MetadataHttpTest {
    @Autowired
    private WebApplicationContext wac;
    @Autowired
    private MetadataColumnManager metadataColumnManager;

    /**
     * Posts the named controller method and returns the raw response body, which the tests compare
     * with "true" or "false". A null domain leaves the domain_metadata_column parameter out
     * entirely rather than sending it empty.
     */
    private String call(MockMvc mvc, String method, String domain) throws Exception {
        org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder request = post("/metadata.do").param("method", method);
        if (domain != null) {
            request.param("domain_metadata_column", domain);
        }
        return mvc.perform(request).andReturn().getResponse().getContentAsString();
    }

    /** the columns of ORGMEMBER whose label starts with "http", in sort order */
    private List<MetadataColumnBO> httpColumns() throws Exception {
        List<MetadataColumnBO> result = new ArrayList<MetadataColumnBO>();
        // Other columns of table 1 may already exist, so only labels with the test's "http" prefix
        // are kept, in the order the manager lists them.
        for (MetadataColumnBO c : metadataColumnManager.getMetadataColumnList(1L)) {
            if (c.getLabel().startsWith("http")) {
                result.add(c);
            }
        }
        return result;
    }

    @Test
    public void createSortUpdateThenServeScript() throws Exception {
        MockMvc mvc = MockMvcBuilders.webAppContextSetup(wac).build();
        // httpA and httpB carry no sort, while httpC asks for sort 1. The assertions below expect
        // httpC first at sort 1, then httpA, then httpB at httpA's sort plus one.
        assertEquals("true", call(mvc, "createMetadataColumn", "{\"tableId\":\"1\",\"label\":\"httpA\",\"type\":\"0\"}"));
        assertEquals("true", call(mvc, "createMetadataColumn", "{\"tableId\":\"1\",\"label\":\"httpB\",\"type\":\"2\"}"));
        assertEquals("true", call(mvc, "createMetadataColumn", "{\"tableId\":\"1\",\"label\":\"httpC\",\"type\":\"1\",\"sort\":\"1\"}"));
        List<MetadataColumnBO> columns = httpColumns();
        assertEquals("httpC", columns.get(0).getLabel());
        assertEquals(Integer.valueOf(1), columns.get(0).getSort());
        assertEquals("httpA", columns.get(1).getLabel());
        assertEquals(columns.get(1).getSort() + 1, columns.get(2).getSort().intValue());

        // Index 1 is httpA, given the order asserted above.
        MetadataColumnBO a = columns.get(1);
        assertEquals("true", call(mvc, "updateMetadataColumn", "{\"id\":\"" + a.getId() + "\",\"label\":\"httpRenamed\",\"alias\":\"renamedAlias\"}"));

        // A GET without parameters is expected to answer a script of the form var serverMetadata =
        // {...}; keyed by table name, here including ORGMEMBER.
        String script = mvc.perform(get("/metadata.do")).andReturn().getResponse().getContentAsString();
        assertTrue(script, script.startsWith("var serverMetadata = {") && script.endsWith("};"));
        assertTrue(script, script.contains("\"ORGMEMBER\"") && script.contains("httpRenamed") && script.contains("renamedAlias"));
        // The lookups see the new label and alias right after the update call, with no restart in
        // between.
        assertEquals("httpRenamed", MetadataOldUtil.getColumnByAlias("ORGMEMBER", "renamedAlias").getLabel());
        assertEquals("httpC", MetadataOldUtil.getColumn("ORGMEMBER", columns.get(0).getName()).getLabel());
        // httpB was created without an alias, yet an alias lookup by its label finds it.
        assertEquals("httpB", MetadataOldUtil.getColumnByAlias("ORGMEMBER", "httpB").getLabel());
    }

    @Test
    public void withoutDomainAnswersFalse() throws Exception {
        MockMvc mvc = MockMvcBuilders.webAppContextSetup(wac).build();
        assertEquals("false", call(mvc, "createMetadataColumn", null));
        assertEquals("false", call(mvc, "updateMetadataColumn", null));
    }
}
