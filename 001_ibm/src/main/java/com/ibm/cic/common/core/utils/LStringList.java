package com.ibm.cic.common.core.utils;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * An ArrayList of strings that supports serialization
 */
public class LStringList extends ArrayList {

	/**
	 * Create an empty list
	 */
	public LStringList() {
		this(null);
	}

	/**
	 * Create a list from the serialized list produced by {@link #serialize()}
	 * @param serialized
	 */
	public LStringList(String serialized) {
		super();
		if (serialized == null) {
			return;
		}
		int cursor = 0;
		while (true) {
			// Each entry is the decimal length, a space, then exactly that many characters, so
			// entries may themselves contain spaces; "3 abc0 " yields "abc" and "".
			int pos = serialized.indexOf(' ', cursor);
			if (pos < 0) {
				break;
			}
			String lenStr = serialized.substring(cursor, pos);
			int len = Integer.parseInt(lenStr);
			String s = serialized.substring(pos + 1, pos + 1 + len);
			add(s);
			// The cursor skips the length digits, the space and the content; a malformed length
			// throws NumberFormatException or StringIndexOutOfBoundsException.
			cursor = pos + len + 1;
		}
	}
	
	/**
	 * Serialize the strings in this list as follows. For each string in the
	 * list, append the length followed by space and then the string.
	 * 
	 * @return list serialized according to above rules
	 */
	public String serialize() {
		StringBuffer sb = new StringBuffer();
		for (Iterator it = this.iterator(); it.hasNext();) {
			// Every element must be a String or this cast fails.
			String s = (String) it.next();
			sb.append(Integer.toString(s.length()));
			sb.append(' ');
			sb.append(s);
		}
		return sb.toString();
	}
	/**
	 * @param indexed
	 * @return string at index
	 */
	public String getString(int indexed) {
		return (String) get(indexed);
	}
}
