/*
 * When the class loads, NLS.initializeMessages fills each public static String field from the
 * bundle entry of the same name.
 */
package com.ibm.cic.author.internal.ros.core.headless;

import org.eclipse.osgi.util.NLS;

/**
 * Translated messages of the headless authoring commands.
 */
public class Messages extends NLS {

	private static final String BUNDLE_NAME = "com.ibm.cic.author.internal.ros.core.headless.messages"; //$NON-NLS-1$

	public static String ROSCopyCommand_failFindCreateTargetRepository;
	public static String ROSCopyCommand_failOpenSourceRepository;
	public static String ROSCopyCommand_failCopy;
	public static String ROSCopyCommand_copied;
	public static String ROSHeadlessApplication_usage;

	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private, so no instance can be created outside the class.
	 */
	private Messages() {
	}
}
