/*
 * Message class for NLS. When the class loads, each public static String field is filled from the
 * properties bundle entry whose key matches the field name. The private constructor means it is
 * only used through its static fields.
 */
package com.ibm.cic.agent.iwm.internal.ui.nls;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the properties bundle; keys must match the field names below exactly.
	 */
	private static final String BUNDLE_NAME = "com.ibm.cic.agent.iwm.internal.ui.nls.messages"; //$NON-NLS-1$

	public static String ENurturePage_PageName;
	public static String ENurturePage_PageTitle;
	public static String ENurturePage_PageDescription;
	public static String ENurturePage_QuestionNotAnsweredError;
	public static String ENurturePage_QuestionsNotAvailable;
	public static String ENurturePage_QuestionForOfferingTitle;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
