package com.ibm.cic.common.core.utils;

/**
 * Small helpers that build XML text; attribute values are written in single quotes.
 */
public class XMLUtil {

	/**
	 * Escapes the characters that XML text and attribute values cannot hold as they are.
	 */
	public static String escape(String s) {
		return escape(s, true);
	}

	/**
	 * Escapes &amp;, &lt;, &gt; and &quot;, and the apostrophe too where apos is set; null stays null.
	 */
	public static String escape(String s, boolean apos) {
		if (s == null)
			return null;
		StringBuffer sb = null;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			String rep;
			switch (c) {
			case '&': rep = "&amp;"; break; //$NON-NLS-1$
			case '<': rep = "&lt;"; break; //$NON-NLS-1$
			case '>': rep = "&gt;"; break; //$NON-NLS-1$
			case '"': rep = "&quot;"; break; //$NON-NLS-1$
			case '\'': rep = apos ? "&apos;" : null; break; //$NON-NLS-1$
			default: rep = null;
			}
			if (rep != null && sb == null) {
				sb = new StringBuffer(s.length() + 16);
				sb.append(s.substring(0, i));
			}
			if (sb != null) {
				if (rep != null)
					sb.append(rep);
				else
					sb.append(c);
			}
		}
		return sb == null ? s : sb.toString();
	}

	/**
	 * Appends indent and the start tag with its attributes, left open: nameValuePairs holds
	 * name, value, name, value...; a pair with a null value is left out.
	 */
	public static void unterminatedElement(String name, String[] nameValuePairs, StringBuffer sb, String indent) {
		if (indent != null)
			sb.append(indent);
		sb.append('<').append(name);
		for (int i = 0; nameValuePairs != null && i + 1 < nameValuePairs.length; i += 2) {
			if (nameValuePairs[i + 1] == null)
				continue;
			sb.append(' ').append(nameValuePairs[i]).append("='").append(escape(nameValuePairs[i + 1])).append('\''); //$NON-NLS-1$
		}
	}

	/**
	 * An empty element with the attributes of nameValuePairs.
	 */
	public static String simpleElement(String name, String[] nameValuePairs) {
		StringBuffer sb = new StringBuffer();
		unterminatedElement(name, nameValuePairs, sb, null);
		return sb.append("/>").toString(); //$NON-NLS-1$
	}
}
