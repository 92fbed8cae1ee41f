/*
 * Maps the integer keys 0 to 5 to metadata column types, with the same key and resource-key pairs
 * as AddressBookColumnTypeEnum. getText resolves the stored key through ResourceUtil on each call.
 * valueOf(int) returns the first constant with a matching key, or null.
 */
package com.rentedex.ctp.common.metadata.enums;

import com.rentedex.ctp.common.code.EnumsCode;
import com.rentedex.ctp.common.i18n.ResourceUtil;

public enum ColumnTypeEnum implements EnumsCode{
	Text(0,"metadata.column.type.text"),

	Number(1,"metadata.column.type.number"),

	Date(2,"metadata.column.type.date"),

	Enums(3,"metadata.column.type.enum"),

	Member(4,"metadata.column.type.member"),

	Department(5,"metadata.column.type.department");

	private int key;
	private String text;

	private ColumnTypeEnum(int key, String text) {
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
	 * Returns the numeric key as a string, e.g. Enums gives "3".
	 */
	public String getValue() {
		return String.valueOf(key);
	}

	public static ColumnTypeEnum valueOf(int key) {
		ColumnTypeEnum[] enums = ColumnTypeEnum.values();

		if (enums != null) {
			for (ColumnTypeEnum type : enums) {
				if (type.key() == key) {
					return type;
				}
			}
		}

		return null;
	}

}
