package com.fz.gamesdk.extend.util;

public class StringUtils {

	/**
	 * True for null, "" and "null" (what a JSON null or a concatenated null turns into).
	 */
	public static boolean isNull(String str) {
		return isNull(str, false);
	}

	/**
	 * With trim, a string of blanks counts as empty too.
	 */
	public static boolean isNull(String str, boolean trim) {
		if (str == null) {
			return true;
		}
		String s = trim ? str.trim() : str;
		return s.length() == 0 || "null".equalsIgnoreCase(s);
	}

	public static boolean isNULL(String str) {
		return isNull(str);
	}

	/**
	 * True when the string is one or more ASCII digits.
	 */
	public static boolean isNumber(String str) {
		return !isNull(str) && str.matches("[0-9]+");
	}

	public static int str2Int(String str, int defValue) {
		try {
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return defValue;
		}
	}

	public static long str2Long(String str, long defValue) {
		try {
			return Long.parseLong(str.trim());
		} catch (Exception e) {
			return defValue;
		}
	}
}
