/*
 * NLS message holder: when the class loads, initializeMessages fills each public static String
 * from the messages bundle entry whose key equals the field name.
 */
package com.ibm.cic.dev.core.simplified.api.internal;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

    private static final String BUNDLE_NAME = "com.ibm.cic.dev.core.simplified.api.internal.messages"; //$NON-NLS-1$
    public static String AuthorPreprocessorWork_missingFile;
	
	public static String RepositoryArtifactSource_readingArtifacts;
	public static String RepositoryArtifactSource_readingCats;
	public static String RepositoryArtifactSource_processingCats;


	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}

}
