package com.ibm.cic.author.eclipse.reader;

/**
 * Indicates a version of Installation Manager schema to generate metadata for.
 */
public interface IMVersionCompatibility {
	
	public static final String VERSION_1_1_0_1 = "1.1.0.1" ; //$NON-NLS-1$
	public static final String VERSION_1_1_1 = "1.1.1"; //$NON-NLS-1$
	/**
	 * Every value accepted by setIMCompatibility is expected to be one of these.
	 */
	public static final String[] SupportedIMVersionPoints = {VERSION_1_1_0_1,VERSION_1_1_1};
}
