package com.ibm.cic.author.core.fame.params;

import java.util.ArrayList;
import java.util.List;

/**
 * A parameter holding named child values, in the order they were added: -name key1="v1" key2="v2".
 */
public class ParentParameter extends FameParameterType {
	private List children = new ArrayList();

	public ParentParameter(String name) {
		this.name = name;
	}

	public void addChildParameter(String childName, String value) {
		children.add(new String[] { childName, value });
	}

	/**
	 * @return the value of the first child of that name, or null
	 */
	public String getChildValue(String child) {
		for (int i = 0; i < children.size(); i++) {
			String[] c = (String[]) children.get(i);
			if (c[0].equals(child))
				return c[1];
		}
		return null;
	}

	public String createTemplateSingleLine() {
		StringBuffer line = new StringBuffer(parameterizeName());
		for (int i = 0; i < children.size(); i++) {
			String[] c = (String[]) children.get(i);
			line.append(' ').append(c[0]).append("=\"").append(c[1]).append('"'); //$NON-NLS-1$
		}
		return line.toString();
	}
}
