/*
 * Maps the integer keys 0 to 5 to address-book column types, each paired with an i18n resource
 * key. getText resolves that key through ResourceUtil on every call. valueOf(int) scans the
 * constants in order and returns null for a key with no match, such as 6.
 */
package com.rentedex.ctp.common.metadata.enums;

import com.rentedex.ctp.common.code.EnumsCode;
import com.rentedex.ctp.common.i18n.ResourceUtil;

public enum AddressBookColumnTypeEnum implements EnumsCode {
	Text(0, "metadata.column.type.text"),

	Number(1, "metadata.column.type.number"),

	Date(2, "metadata.column.type.date"),

	Enums(3, "metadata.column.type.enum"),

	Member(4, "metadata.column.type.member"),

	Department(5, "metadata.column.type.department");

	private int key;
	private String text;

	AddressBookColumnTypeEnum(int key, String text) {
		this.key = key;
		this.text = text;
	}

	public int getKey() {
		return key;
	}

	public int key() {
		return key;
	}

	public String getText() {
		return ResourceUtil.getString(text);
	}

	/**
	 * Gives the key as text, e.g. Date yields "2".
	 */
	public String getValue() {
		return String.valueOf(key);
	}

	/**
	 * Overloads the generated valueOf(String); an int argument picks this key lookup instead of a
	 * lookup by constant name.
	 */
	public static AddressBookColumnTypeEnum valueOf(int key) {
		AddressBookColumnTypeEnum[] enums = AddressBookColumnTypeEnum.values();

		if (enums != null) {
			for (AddressBookColumnTypeEnum type : enums) {
				if (type.key() == key) {
					return type;
				}
			}
		}

		return null;
	}
}
