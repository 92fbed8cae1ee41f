/*
 * Checks TimeZoneUtil against database rows. member saves a CtpEnumItem and a "timezone"
 * CtpCustomize whose value is that item's id. getCustomerTimeZone is expected to use that zone
 * only while ctp.plugins lists timezone and timezone.set.enable is 1. The two system properties
 * are read when JUnit creates the instance for a test, and restore puts them back after it.
 * getTimeZoneId is checked separately on raw enum values.
 */
package com.rentedex.ctp.util;

import static org.junit.Assert.assertEquals;

import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumItem;
import com.rentedex.ctp.common.po.customize.CtpCustomize;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;

/**
 * Member time zones through the beans customizeManager and enumManagerNew.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextConfiguration("classpath:spring/applicationContext.xml")
public class TimeZoneUtilTest {
	private final String plugins = System.getProperty("ctp.plugins");
	private final String enable = System.getProperty("timezone.set.enable");

	@After
	public void restore() {
		set("ctp.plugins", plugins);
		set("timezone.set.enable", enable);
	}

	/**
	 * A null value clears the property, since System.setProperty throws on a null value.
	 */
	private static void set(String key, String value) {
		if (value == null) {
			System.clearProperty(key);
		} else {
			System.setProperty(key, value);
		}
	}

	private static long member(String enumValue) {
		CtpEnumItem item = new CtpEnumItem();
		item.setNewId();
		item.setEnumvalue(enumValue);
		// With a null value the item is never saved, but its id still goes into the setting,
		// giving a setting that names no enum item.
		if (enumValue != null) {
			DBAgent.save(item);
		}
		CtpCustomize c = new CtpCustomize();
		c.setNewId();
		// A new random member id per call keeps rows saved by earlier runs from matching.
		c.setMemberId(UUIDGenerator.getLongUUID());
		c.setCkey("timezone");
		c.setCvalue(String.valueOf(item.getId()));
		DBAgent.save(c);
		return c.getMemberId();
	}

	@Test
	public void memberZoneOnlyWithPluginAndSetting() {
		long member = member("-6601");
		set("ctp.plugins", "form,timezone");
		set("timezone.set.enable", "1");
		assertEquals(-11 * 3600000, TimeZoneUtil.getCustomerTimeZone(member).getRawOffset());
		// no setting, or a setting naming no enum item: the server's zone
		assertEquals(TimeZone.getDefault(), TimeZoneUtil.getCustomerTimeZone(UUIDGenerator.getLongUUID()));
		assertEquals(TimeZone.getDefault(), TimeZoneUtil.getCustomerTimeZone(member(null)));
		set("timezone.set.enable", "0");
		// Switching only the setting off, and then only dropping the plugin from the list, each
		// falls back to the server's zone for a member who has a valid setting.
		assertEquals(TimeZone.getDefault(), TimeZoneUtil.getCustomerTimeZone(member));
		set("timezone.set.enable", "1");
		set("ctp.plugins", "form");
		assertEquals(TimeZone.getDefault(), TimeZoneUtil.getCustomerTimeZone(member));
	}

	@Test
	public void zoneIdFromEnumOffset() {
		assertEquals("GMT+8:00", TimeZoneUtil.getTimeZoneId("4801"));
		assertEquals("GMT-5:00", TimeZoneUtil.getTimeZoneId("-30012"));
		assertEquals("GMT+5:30", TimeZoneUtil.getTimeZoneId("3301"));
		assertEquals("GMT+0:00", TimeZoneUtil.getTimeZoneId("01"));
		assertEquals("GMT", TimeZoneUtil.getTimeZoneId("7"));
	}
}
