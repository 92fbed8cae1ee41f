/*
 * Checks the i18n resource cache filled at start and the rules of I18nResourceCacheHolder. Shipped
 * texts must reach enums, exceptions and bundles. An entry's module follows its level type or file
 * path. Lookups by key, value, module and level type group entries by locale. A save is published
 * to other nodes only in cluster mode and with isSave true.
 */
package com.rentedex.ctp.common.i18n;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.rentedex.ctp.cluster.notification.NotificationManager;
import com.rentedex.ctp.common.enums.LoginSignEnum;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.formula.enums.DataType;
import com.rentedex.ctp.common.formula.enums.FormulaType;
import com.rentedex.ctp.common.formula.enums.State;
import com.rentedex.ctp.common.i18n.domain.ResourceInfo;
import com.rentedex.ctp.common.i18n.manager.I18nResourceCacheHolder;
import com.rentedex.ctp.common.metadata.enums.ColumnTypeEnum;
import com.rentedex.ctp.common.mq.ChannelTypeEnum;
import com.rentedex.ctp.common.mq.MQHandler;
import com.rentedex.ctp.common.mq.MQTestBroker;
import com.rentedex.ctp.common.mq.Message;
import com.rentedex.ctp.common.mq.TextMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;

/**
 * The i18n resource cache as the started platform fills it, and I18nResourceCacheHolder's rules.
 * The cache is shared by the whole test JVM, so every saved key is unique.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextConfiguration("classpath:spring/applicationContext.xml")
public class I18nResourceTest {
	private static final Locale ZH = Locale.SIMPLIFIED_CHINESE;
	private static final Locale EN = Locale.US;
	private static final String BUNDLE = "com.rentedex.v3x.common.resources.i18n.RentedexCommonResources";
	/**
	 * Taken once when the class loads, so all keys of one run share it.
	 */
	private static final String NONCE = Long.toString(System.nanoTime(), 36);

	private static String key(String name) {
		// For name q the key is test.i18n.q. followed by NONCE.
		return "test.i18n." + name + "." + NONCE;
	}

	private static ResourceInfo info(String key, String value, String levelType, String filePath) {
		ResourceInfo info = new ResourceInfo();
		info.setKey(key);
		info.setValue(value);
		info.setLevelType(levelType);
		info.setFilePath(filePath);
		return info;
	}

	private static ResourceInfo save(Locale locale, ResourceInfo info, boolean isSave) {
		I18nResourceCacheHolder.saveOrUpdateResourceInfo(locale, info, isSave);
		// Reads the entry back by its unique key, so the result is the cached object itself, which
		// assertSame relies on.
		return I18nResourceCacheHolder.getResourceInfo(locale, info.getUniqueKey());
	}

	private static void assertModule(String module, String name, ResourceInfo info) {
		// Module and name are compared as one string, so a failure shows both.
		assertEquals(module + "/" + name, info.getModule() + "/" + info.getModuleName());
	}

	@Test
	public void startLoadsShippedTextsForEnumsMessagesAndBundles() {
		assertEquals("数字", DataType.Numberic.getText());
		assertEquals("变量", FormulaType.Variable.getText());
		assertEquals("部门", ColumnTypeEnum.Department.getText());
		assertEquals("启用", State.Normal.getText());
		assertEquals("微信", LoginSignEnum.wechat.getText());
		assertEquals("值不是数字类型", new BusinessException("ctp.formulas.error.notNumericType").getMessage());
		// A missing key comes back as the key itself; a missing bundle key below does the same.
		assertEquals("no.such.key", ResourceUtil.getString("no.such.key"));

		ResourceInfo loaded = I18nResourceCacheHolder.getResourceInfo(ZH, "ctp.formulas.dataType.bool");
		assertModule("common", "公共", loaded);
		// Backslashes become slashes so the suffix check also holds for Windows paths.
		assertTrue(loaded.getFilePath().replace('\\', '/').endsWith("/i18n/common_zh_CN.properties"));
		assertEquals("i18n/common_zh_CN.properties", loaded.getSrcRelativePath());
		assertEquals(ZH, loaded.getLocale());

		assertEquals("您尚未设置时区，请在个人设置中设置时区", ResourceBundleUtil.getString(BUNDLE, "timezone.alert.noset"));
		assertEquals("timezone.alert.none", ResourceBundleUtil.getString(BUNDLE, "timezone.alert.none"));
	}

	@Test
	public void moduleComesFromLevelTypeOrFileNameAndAnUpdateKeepsTheEntry() {
		// levelType custom, or a file under _ctp_i18n, makes the module custom. Otherwise the
		// module follows the file name, with Windows separators included, so common_zh_CN gives
		// common.
		assertModule("custom", "自定义", save(ZH, info(key("c"), "v", "ctp", "/web/_ctp_i18n/a_zh_CN.properties"), false));
		assertModule("custom", "自定义", save(ZH, info(key("l"), "v", "custom", "/web/i18n/common_zh_CN.properties"), false));
		assertModule("common", "公共", save(ZH, info(key("w"), "v", "ctp", "C:\\web\\i18n\\common_zh_CN.properties"), false));
		// applog-* merge into applog, which has no name of its own
		assertModule("applog", "自定义", save(ZH, info(key("a"), "v", "ctp", "/web/i18n/applog-x_zh_CN.properties"), false));
		ResourceInfo given = info(key("g"), "v", "ctp", "/web/i18n/common_zh_CN.properties");
		given.setModule("mine");
		given.setModuleName("我的");
		assertModule("mine", "我的", save(ZH, given, false));

		ResourceInfo first = save(ZH, info(key("u"), "欢迎{0}，共{1}条", "ctp", "/web/i18n/common_zh_CN.properties"), false);
		ResourceInfo updated = save(ZH, info(key("u"), "您好{0}，共{1}条", "custom", "/web/_ctp_i18n/b_zh_CN.properties"), false);
		// Saving the same key again updates the cached entry in place. The value changes, but the
		// module stays common even though the new levelType and path point to custom.
		assertSame(first, updated);
		assertModule("common", "公共", updated);
		// getStringByParams fills {0} with the name and {1} with 3 in the updated text.
		assertEquals("您好张三，共3条", ResourceUtil.getStringByParams(key("u"), "张三", 3));
	}

	@Test
	public void resourceOfTwoLocalesIsFoundByKeyValueModuleAndLevelTypeAndGrouped() {
		String key = key("q");
		String level = "level" + NONCE;
		Map<String, Integer> before = I18nResourceCacheHolder.getAllPCResource();
		save(ZH, info(key, "查询值" + NONCE, level, "/web/i18n/common_zh_CN.properties"), false);
		ResourceInfo en = save(EN, info(key, "Query VALUE " + NONCE, level, "/web/i18n/common_en_US.properties"), false);

		// Key lookups ignore case: the uppercased key still finds both locales, and
		// queryResourceByKey also matches part of a key.
		assertEquals(2, I18nResourceCacheHolder.queryAccurateResourceByKey(key.toUpperCase(), false).size());
		assertEquals(2, I18nResourceCacheHolder.queryResourceByKey(("Q." + NONCE).toUpperCase(), false).size());
		// The value search ignores case too. It yields one group, whose EN entry is the very
		// object that was saved.
		List<Map<Locale, ResourceInfo>> byValue = I18nResourceCacheHolder.queryResourceByValue("query value " + NONCE, key, false);
		assertEquals(1, byValue.size());
		assertSame(en, byValue.get(0).get(EN));
		// The module query puts each locale in its own group, so the key appears in two groups.
		assertEquals(2, countKey(I18nResourceCacheHolder.queryResourceByModule("common", false), key));
		assertEquals(2, I18nResourceCacheHolder.queryPCResourceByLevelType(level).size());

		Map<String, Integer> after = I18nResourceCacheHolder.getAllPCResource();
		// The per-module counts grow by one although two locales were saved, so they count keys,
		// not entries.
		assertEquals(before.get("公共") + 1, (int) after.get("公共"));
		assertEquals(before.get("全部") + 1, (int) after.get("全部"));
		// one group holding both locales
		assertEquals(1, countKey(I18nResourceCacheHolder.getPcResourceInfo().get("公共"), key));
		assertEquals(1, countKey(I18nResourceCacheHolder.getPcResourceInfo().get("全部"), key));

		I18nResourceCacheHolder.removeResourceInfo(EN, en);
		assertNull(I18nResourceCacheHolder.getResourceInfo(EN, key));
		assertEquals(1, I18nResourceCacheHolder.queryAccurateResourceByKey(key, false).size());
	}

	@Test
	public void keyQueriesAndTheListingGiveEachEntryOnceAndTheLevelTypeOnlyPcGroups() {
		String prefix = key("k") + ".", level = "level.k." + NONCE;
		for (String name : new String[] {"greet", "bye"}) {
			save(ZH, info(prefix + name, name + "中", level, "/web/i18n/common_zh_CN.properties"), false);
			save(EN, info(prefix + name, name, level, "/web/i18n/common_en_US.properties"), false);
		}
		ResourceInfo m3 = info(prefix + "m3", "m3", level, "/web/i18n/common_zh_CN.properties");
		m3.setM3(true);
		save(ZH, m3, false);

		List<String> pc = Arrays.asList("en_US:bye", "en_US:greet", "zh_CN:bye", "zh_CN:greet");
		// Without the m3 flag, key and listing queries return the greet and bye entries of both
		// locales and never m3; with the flag, only m3.
		assertEquals(pc, rows(I18nResourceCacheHolder.queryResourceByKey(prefix.toUpperCase(), false), prefix));
		assertEquals(Arrays.asList("zh_CN:m3"), rows(I18nResourceCacheHolder.queryResourceByKey(prefix, true), prefix));
		assertEquals(Arrays.asList("en_US:bye", "zh_CN:bye"), rows(I18nResourceCacheHolder.queryAccurateResourceByKey(prefix + "bye", false), prefix));
		assertEquals(pc, rows(I18nResourceCacheHolder.listAllResource(false), prefix));
		assertEquals(pc, rows(I18nResourceCacheHolder.queryPCResourceByLevelType(level), prefix));
		// by value: every locale whose text matches; a locale without the key is skipped
		assertEquals(Arrays.asList("en_US:bye", "zh_CN:bye"), rows(I18nResourceCacheHolder.queryResourceByValue("BYE", prefix + "bye", false), prefix));
		// The m3 text does not contain "none", so nothing matches.
		assertTrue(I18nResourceCacheHolder.queryResourceByValue("none", prefix + "m3", true).isEmpty());
	}

	/** Locale and key suffix of each group holding a key under the prefix, sorted; an empty group is "empty". */
	private static List<String> rows(List<Map<Locale, ResourceInfo>> groups, String prefix) {
		List<String> rows = new ArrayList<String>();
		for (Map<Locale, ResourceInfo> group : groups) {
			// An empty group is recorded, so the expected lists would reveal one.
			if (group.isEmpty()) {
				rows.add("empty");
			}
			for (Map.Entry<Locale, ResourceInfo> entry : group.entrySet()) {
				// Entries from other tests share the cache, so only keys under the prefix count.
				if (entry.getValue().getKey().startsWith(prefix)) {
					rows.add(entry.getKey() + ":" + entry.getValue().getKey().substring(prefix.length()));
				}
			}
		}
		// Sorting makes the result independent of the order the holder returns groups in.
		Collections.sort(rows);
		return rows;
	}

	/** How many of the groups hold the key. */
	private static int countKey(List<Map<Locale, ResourceInfo>> groups, String key) {
		int n = 0;
		for (Map<Locale, ResourceInfo> group : groups) {
			for (ResourceInfo info : group.values()) {
				if (key.equals(info.getKey())) {
					n++;
					// break counts a group once even when both locales in it hold the key.
					break;
				}
			}
		}
		return n;
	}

	@Test
	public void inClusterModeOnlyASaveWithIsSaveIsPublishedToTheOtherNodes() throws Exception {
		MQTestBroker.start();
		MQTestBroker.Inbox inbox = new MQTestBroker.Inbox();
		// Subscribes before any save so that every published notice reaches the inbox.
		MQHandler.subscribe(ChannelTypeEnum.TOPIC, NotificationManager.TOPIC, inbox);
		String key = key("n");
		// isSave is true but the cluster property is still unset, so this save must not be
		// published.
		save(ZH, info(key("off"), "集群关闭", "ctp", "/web/i18n/common_zh_CN.properties"), true);
		System.setProperty("ctp.cluster.enabled", "true");
		try {
			save(ZH, info(key("local"), "仅本节点", "ctp", "/web/i18n/common_zh_CN.properties"), false);
			save(ZH, info(key, "集群通知", "ctp", "/web/i18n/common_zh_CN.properties"), true);
			// a re-save from an edit page: no module, no locale; the cached entry is noticed
			ResourceInfo edit = new ResourceInfo();
			edit.setKey(key);
			edit.setValue("已修改");
			// The edit carries only a key and a value. The holder fills in the module and locale
			// from the cached entry, as the second notice shows.
			I18nResourceCacheHolder.saveOrUpdateResourceInfo(ZH, edit, true);
		} finally {
			// Cleared in finally so that later tests do not run in cluster mode.
			System.clearProperty("ctp.cluster.enabled");
		}
		Message message = inbox.next();
		// The first notice is the "集群通知" save, which shows that the two earlier saves published
		// nothing.
		assertEquals("I18nResourceUpdate", message.getKey());
		ResourceInfo notice = JSON.parseObject(((TextMessage) message).getText(), ResourceInfo.class);
		assertEquals(key, notice.getKey());
		assertEquals("集群通知", notice.getValue());
		assertEquals(ZH, notice.getLocale());
		assertModule("common", "公共", notice);
		notice = JSON.parseObject(((TextMessage) inbox.next()).getText(), ResourceInfo.class);
		assertEquals(Arrays.asList("已修改", ZH), Arrays.asList(notice.getValue(), notice.getLocale()));
		assertModule("common", "公共", notice);
		// The edit without a module adds no null module to the module map.
		assertFalse(I18nResourceCacheHolder.getAllModule().containsKey(null));
	}
}
