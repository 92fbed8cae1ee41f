/*
 * Produces a non-negative long id from a random UUID, and a compact timestamp string.
 */
package com.rentedex.ctp.util;

import java.util.Date;
import java.util.UUID;

public class UUIDGenerator {

	/**
	 * 新的正长整型id
	 */
	public static long getLongUUID() {
		// Clearing the sign bit keeps the id between 0 and Long.MAX_VALUE.
		return UUID.randomUUID().getMostSignificantBits() & Long.MAX_VALUE;
	}

	/**
	 * 当前时间，形如20261215153000
	 */
	public static String currentDateTime() {
		return Datetimes.format(new Date(), "yyyyMMddHHmmss");
	}
}
