package com.ibm.cic.p2.model;

/**
 * Kinds of install unit returned by IP2InstallUnit.getType, and the p2 namespaces the model reads.
 */
public interface P2Consts {

	public static final byte TYPE_OTHER = 0;
	public static final byte TYPE_FEATURE_JAR = 1;
	public static final byte TYPE_GROUP = 2;
	public static final byte TYPE_BUNDLE = 3;

	public static final String NS_IU = "org.eclipse.equinox.p2.iu"; //$NON-NLS-1$
	public static final String NS_BUNDLE = "osgi.bundle"; //$NON-NLS-1$
	public static final String NS_FRAGMENT = "osgi.fragment"; //$NON-NLS-1$
	public static final String NS_FEATURE = "org.eclipse.update.feature"; //$NON-NLS-1$
	public static final String PROP_TYPE_GROUP = "org.eclipse.equinox.p2.type.group"; //$NON-NLS-1$
}
