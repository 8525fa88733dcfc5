package com.ibm.cic.agent.internal.core.history.impl;

/**
 * The grammar of a history file: the root element and the element each
 * child name stands for.
 */
public class HistoryModel {

	public static final String ROOT = "install-history"; //$NON-NLS-1$

	public static String getRootRule() {
		return ROOT;
	}

	/**
	 * Creates the element for a name read from a history file.
	 */
	static XMLElement createElement(String name) {
		if ("activity".equals(name)) //$NON-NLS-1$
			return new ActivityImpl();
		if ("offering".equals(name)) //$NON-NLS-1$
			return new OfferingInfoImpl();
		if ("feature".equals(name)) //$NON-NLS-1$
			return new FeatureInfoImpl();
		if ("resolves".equals(name)) //$NON-NLS-1$
			return new ProblemsResolvedInfoImpl();
		if ("problem".equals(name)) //$NON-NLS-1$
			return new ProblemInfoImpl();
		return new XMLElement(name);
	}
}
