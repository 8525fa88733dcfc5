package com.ibm.cic.author.core.tools;

/**
 * Small helpers of the authoring tools.
 */
public class Utils {

	/** Whether the text is null or empty. */
	public static boolean isEmpty(String text) {
		return text == null || text.length() == 0;
	}
}
