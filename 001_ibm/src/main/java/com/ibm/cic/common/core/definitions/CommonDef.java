package com.ibm.cic.common.core.definitions;

/**
 * Values shared by the agent and its tools.
 */
public interface CommonDef {

	String True = "true"; //$NON-NLS-1$
	String False = "false"; //$NON-NLS-1$

	/** The line separator of the platform. */
	String EOL = System.getProperty("line.separator"); //$NON-NLS-1$

	class Urls {
		/** The repository that serves the packages a user is entitled to (the folder of its repository.xml). */
		public static final String EntitledRepositoryUrl = "https://www.ibm.com/software/repositorymanager/entitled"; //$NON-NLS-1$
	}
}
