package com.rentedex.ctp.util.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.rentedex.ctp.util.Datetimes;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class JSONUtilTest {
	public static class Bean {
		public Date created;
		public Long id;
	}

	private static final Date WHEN = Datetimes.parse("2024-03-05 08:09:10", "yyyy-MM-dd HH:mm:ss");

	@Test
	public void formatsAndParsesBackIntoBean() {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("created", WHEN);
		map.put("id", 12L);
		map.put("rate", 3.0);
		map.put("count", 7);
		String json = JSONUtil.toJSONString(map);
		assertEquals("{\"created\":\"2024-03-05 08:09:10\",\"id\":\"12\",\"rate\":\"3.0\",\"count\":\"7\"}", json);
		assertEquals("{\"created\":\"2024-03-05 08:09\",\"id\":\"12\",\"rate\":\"3\",\"count\":7}", JSONUtil.toJSONString4Ajax(map));
		assertEquals("{\"big\":\"1.0E10\"}", JSONUtil.toJSONString4Ajax(Collections.singletonMap("big", 1.0E10)));
		Bean bean = JSONUtil.parseJSONString(json, Bean.class);
		assertEquals(WHEN, bean.created);
		assertEquals(Long.valueOf(12), bean.id);
		bean = JSONUtil.parseJSONString(JSONUtil.toJSONString4Ajax(map), Bean.class);
		assertEquals(Datetimes.parse("2024-03-05 08:09", "yyyy-MM-dd HH:mm"), bean.created);
	}

	@Test
	public void scriptUnsafeCharactersAreEscapedOnceAndParseBack() {
		String text = "a\u2028b\u0001c</script>";
		Map<String, Object> map = Collections.<String, Object>singletonMap("t", text);
		for (String json : new String[] { JSONUtil.toJSONString(map), JSONUtil.toJSONString4Ajax(map) }) {
			assertFalse(json, json.contains("\u2028") || json.contains("</script>"));
			assertEquals(text, JSON.parseObject(json).getString("t"));
		}
	}

	/** 直接解析为Date（bean的字段上fastjson的ASM会先自行识别部分格式） */
	private static Date date(String value) {
		return JSONUtil.parseJSONString(value, Date.class);
	}

	@Test
	public void dateTextsAndMillis() {
		assertEquals(Datetimes.parse("2024-03-05 08:09", "yyyy-MM-dd HH:mm"), date("\"2024-03-05 08:09\""));
		assertEquals(Datetimes.parse("2024-03-05", "yyyy-MM-dd"), date("\"2024-03-05\""));
		assertEquals(WHEN, date(String.valueOf(WHEN.getTime())));
		assertEquals(WHEN, date("\"" + WHEN.getTime() + "\""));
		assertNull(date("\"\""));
		for (String bad : new String[] { "\"2024-02-30\"", "\"2024-03-05 8h\"", "{}" }) {
			try {
				date(bad);
				fail(bad);
			} catch (JSONException expected) {
			}
		}
	}
}
