/*
 * Keeps a checkbox list's selection as one comma-separated string of the chosen element values,
 * and converts between that string and list indexes. Reading parses the string into an ordered set
 * of values; writing builds an ordered set and joins it back with commas.
 */
package com.ibm.cic.agent.core.custompanel.api;

import com.ibm.cic.common.core.utils.Util;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A checkbox list in a customization panel.
 */
public class TemplateMultiSelectList extends TemplateSelectableList<TemplateMultiSelectList> {

	TemplateMultiSelectList(TemplateCustomPanel.UserData userData) {
		super(userData);
	}

	@Override
	public boolean isSelected(int i) {
		Set<String> set = toOrderedSet(getProfileValue());
		return set.contains(getValue(i));
	}

	@Override
	public int[] getSelectedIndexes() {
		final Set<String> set = toOrderedSet(getProfileValue());
		// Sized by the stored set, then trimmed to the values that match a list element.
		final int[] result = new int[set.size()];
		int j = 0;
		for (int i = 0; i < size(); ++i) {
			if (set.contains(getValue(i))) {
				result[j++] = i;
			}
		}
		// Values in the string that match no element leave the array short, so it is trimmed. For
		// example, stored "a,x" with element values a and b gives a set of size 2, one match at
		// index 0, and the result [0].
		return j == result.length ? result : Arrays.copyOf(result, j);
	}

	@Override
	public void setSelectedIndexes(int[] indexes) {
		// Duplicate indexes collapse to one value, and the string keeps the order in which the
		// indexes were given.
		final Set<String> set = new LinkedHashSet<String>(indexes.length);
		for (int i : indexes) {
			set.add(getValue(i));
		}
		setProfileValue(toString(set));
	}

	@Override
	public void setSelected(String value) {
		final Set<String> set = new LinkedHashSet<String>(toOrderedSet(getUserData().getValue()));
		// Works as a toggle: if the value was already present, add fails and the value is removed;
		// otherwise it is appended at the end.
		if (!set.add(value)) {
			set.remove(value);
		}
		getUserData().setValue(toString(set));
	}

	private static Set<String> toOrderedSet(String s) {
		// A null string is parsed as the empty string, so null never reaches the parser.
		return Util.toOrderedSet(s == null ? "" : s, ','); //$NON-NLS-1$
	}

	private static String toString(Set<String> s) {
		return Util.toString(s, ',');
	}
}
