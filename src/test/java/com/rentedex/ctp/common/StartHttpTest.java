/*
 * Drives the started web application through MockMvc. It checks which JSP each request forwards to
 * for different accounts, that a category saved over HTTP survives a cache reload, and that
 * signing in records an online user with a stored login log. Every request passes SignInStubFilter
 * and carries a login parameter that the tests vary to act as different accounts.
 */
package com.rentedex.ctp.common;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;

import com.rentedex.ctp.common.metadata.manager.MetadataCategoryManager;
import com.rentedex.ctp.login.online.OnlineManager;
import com.rentedex.ctp.login.online.OnlineRecorder;
import com.rentedex.ctp.login.po.LogonLog;
import com.rentedex.ctp.login.stub.SignInStubFilter;
import com.rentedex.ctp.util.DBAgent;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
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
 * HTTP jobs of the started application, through the DispatcherServlet and the sign-in stand-in.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextConfiguration("classpath:spring/applicationContext.xml")
public class StartHttpTest {
	/**
	 * forwardedUrl compares full paths, so a view name v is expected as /WEB-INF/jsp/v.jsp.
	 */
	private static final String JSP = "/WEB-INF/jsp/";

	@Autowired
	private WebApplicationContext wac;
	@Autowired
	private MetadataCategoryManager metadataCategoryManager;

	@Autowired
	private OnlineManager onlineManager;

	private MockMvc mvc;

	@Before
	public void setUp() {
		// Rebuilt before each test. The filter is added here because MockMvc does not read web.xml
		// filters.
		mvc = MockMvcBuilders.webAppContextSetup(wac).addFilters(new SignInStubFilter()).build();
	}

	private void expectView(String url, String login, String view, String... params) throws Exception {
		org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder request = get(url).param("login", login);
		// The varargs params are name/value pairs read two at a time; an odd count would index
		// past the end of the array.
		for (int i = 0; i < params.length; i += 2) {
			request.param(params[i], params[i + 1]);
		}
		mvc.perform(request).andExpect(forwardedUrl(JSP + view + ".jsp"));
	}

	@Test
	public void addressBookConfigOnlyForAccountOrGroupAdministrators() throws Exception {
		String config = "ctp/common/metadata/addressBookMetadataConfig";
		// Only module type 14 opens the address-book config, and only for admin or groupadmin. An
		// ordinary account, or admin asking for type 13, gets the noAccess view.
		expectView("/metadata.do", "admin", config, "method", "metadataConfig", "moudleType", "14");
		expectView("/metadata.do", "groupadmin", config, "method", "metadataConfig", "moudleType", "14");
		expectView("/metadata.do", "zhangsan", "common/noAccess", "method", "metadataConfig", "moudleType", "14");
		expectView("/metadata.do", "admin", "common/noAccess", "method", "metadataConfig", "moudleType", "13");
	}

	@Test
	public void metadataPagesByMethod() throws Exception {
		expectView("/metadataCategory.do", "zhangsan", "ctp/common/metadata/metadataCategory", "method", "metadataCategory");
		expectView("/metadataCategory.do", "zhangsan", "ctp/common/metadata/metadataCategoryEdit", "method", "metadataCategoryEdit");
		expectView("/metadata.do", "zhangsan", "ctp/common/metadata/memberMetadataColumn", "method", "memberMetadataColumn");
	}

	@Test
	public void saveCategoryOverHttpAndReloadAtStart() throws Exception {
		// Each save posts the category as JSON in domain_metadata_category and must answer true. A
		// post without that parameter answers false.
		for (String name : new String[] { "startHttpA", "startHttpB" }) {
			mvc.perform(post("/metadataCategory.do").param("method", "saveMetadataCategory").param("login", "admin")
					.param("domain_metadata_category", "{\"name\":\"" + name + "\",\"moduleType\":\"14\"}"))
					.andExpect(content().string("true"));
		}
		mvc.perform(post("/metadataCategory.do").param("method", "saveMetadataCategory").param("login", "admin"))
				.andExpect(content().string("false"));
		// a restart fills the cache from the database again
		((AbstractSystemInitializer) metadataCategoryManager).initialize();
		// Both names must be in the type-14 list after the reload, which shows that both saves
		// reached the database.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("moduleType", "14");
		String json = metadataCategoryManager.findMetadataCategoryListToJSON(params);
		assertTrue(json, json.contains("startHttpA") && json.contains("startHttpB"));
	}

	@Test
	public void signInOverHttpPutsTheUserOnlineWithALoginLog() throws Exception {
		expectView("/expscript.do", "sysadmin", "expscript");
		assertTrue(onlineManager.isOnline("sysadmin"));
		// The login info under sign 1 holds a log id, which must name a stored LogonLog row.
		Long logId = OnlineRecorder.getOnlineUser("sysadmin").getLoginInfoByLoginSign(1).getLoginLogId();
		assertNotNull(DBAgent.get(LogonLog.class, logId));
	}

	@Test
	public void restrictedUrlViewsOnlyForAdministrators() throws Exception {
		// An ordinary account gets the 404 view for the monitor and expscript URLs, while the
		// matching administrators get the view named after the path. The metadata path stays open
		// to the ordinary account.
		expectView("/sysmgr/monitor/anything.do", "zhangsan", "404");
		expectView("/sysmgr/monitor/anything.do", "admin", "sysmgr/monitor/anything");
		expectView("/expscript.do", "zhangsan", "404");
		expectView("/expscript.do", "sysadmin", "expscript");
		expectView("/ctp/common/metadata/metadataCategory.do", "zhangsan", "ctp/common/metadata/metadataCategory");
	}
}
