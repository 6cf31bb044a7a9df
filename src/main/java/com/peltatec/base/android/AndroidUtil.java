/*
 * Holds only a nested enum of phone brands; OTHER comes first, so its ordinal is zero.
 */
package com.peltatec.base.android;

public class AndroidUtil {
	public enum PhoneType {
		OTHER,
		VIVO,
		OPPO,
		COOLPAD,
		MEIZU,
		XIAOMI,
		SAMSUNG,
		HUAWEI
	}
}
