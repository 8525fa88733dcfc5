package com.ibm.cic.dev.core.utils;

import com.ibm.cic.common.core.definitions.CommonDef;

/**
 * Utility method related to Strings.
 */
public final class StringUtil {

	private StringUtil() {
	}

	/**
	 * Returns if the input string is empty or null
	 * 
	 * Note: The input is not trimmed.
	 *       
	 * <code>StringUtil.isEmpty(null) = true; // treated same as empty string</code>
	 * <code>StringUtil.isEmpty("") = true;</code>
	 * <code>StringUtil.isEmpty(" ") = false;</code>
	 * <code>StringUtil.isEmpty("a") = false;</code>
	 *       
	 * @param str String to check
	 * @return True if input String is empty or null. False otherwise.
	 */
	public static boolean isEmpty(String str) {
		if(str == null || str.length() == 0) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Returns if the input string is empty, null or equal to the "false" definition.
	 */
	public static boolean isEmptyOrFalse(String str) {
		return isEmpty(str) || CommonDef.False.equals(str);
	}

    /**
     * Null-safe equality: two nulls match, and null never matches a non-null string, including "".
     */
    public static boolean matches(String value1, String value2) {
    	return (value1 == null && value2 == null) || (value1 != null && value2 != null && value1.equals(value2));
    }

	public static String returnEmptyStringIfNull(String str) {
		// Both null and "" come back as "", and any other string is returned as is.
		return isEmpty(str) ? "" : str; //$NON-NLS-1$
	}

	public static String removeFormattingStrings(String edmDescription) {
		// Removes only these exact lowercase tags without attributes. For example, "<p>Hi
		// <b>x</b></p>" becomes "Hi x", but "<P>" or "<p class=a>" stay.
		return edmDescription != null ? edmDescription.replaceAll("</?(b|p|ul|li)>", "") : edmDescription; //$NON-NLS-1$ //$NON-NLS-2$	
	}
}
