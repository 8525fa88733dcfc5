package com.ibm.cic.author.core.fame.params;

/**
 * A parameter of a FAME parameter file, known by its name: simple, info type or parent.
 */
public abstract class FameParameterType {
	protected String name;

	public String getName() {
		return name;
	}

	/**
	 * The name as written in a parameter file: with its leading dash, which the Ant task's
	 * parameters may leave out.
	 */
	public String parameterizeName() {
		if (name.startsWith("-")) //$NON-NLS-1$
			return name;
		return "-" + name; //$NON-NLS-1$
	}

	public boolean nameEquals(String aName) {
		if (aName == null)
			return false;
		return parameterizeName().equals(aName.startsWith("-") ? aName : "-" + aName); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * @return the value of a simple parameter, else null
	 */
	public String getValue() {
		return null;
	}

	/**
	 * @return the value of the named child of a parent parameter, else null
	 */
	public String getChildValue(String child) {
		return null;
	}

	/**
	 * @return the parameter as one line of a parameter file
	 */
	public abstract String createTemplateSingleLine();
}
