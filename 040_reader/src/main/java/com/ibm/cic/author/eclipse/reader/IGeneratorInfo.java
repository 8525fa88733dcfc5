package com.ibm.cic.author.eclipse.reader;

import org.eclipse.core.runtime.IStatus;

/**
 * Generator information object that can be used as an input
 * parameter for an IMetadataGenerator object. Gather whatever relevant
 * information is needed by the IMetadataGenerator into this object, then
 * create the generator with this information.
 * 
 */
public interface IGeneratorInfo {
	
	/**
	 * Keys for getParameter and setParameter; each one must match the string the info
	 * implementation looks up.
	 */
	public static final String INPUT_LOCATION = "input"; //$NON-NLS-1$
	public static final String ANALYZE_ONLY = "analyzeOnly";	
	/**
	 * The output metadata location; the factory stores a File under this key.
	 */
	public static final String METADATA_LOCATION = "output"; //$NON-NLS-1$
	public static final String ARTIFACT_LOCATION = "artifact"; //$NON-NLS-1$
	/**
	 * The factory stores a Boolean under this key.
	 */
	public static final String GENERATE_OFFERINGS = "offerings"; //$NON-NLS-1$
	public static final String HISTORY_REPOSITORY = "history"; //$NON-NLS-1$
	public static final String RCP_APP_NAME = "rcpname"; //$NON-NLS-1$
	public static final String RCP_APP_VER = "rcpver"; //$NON-NLS-1$
	public static final String RCP_LAUNCHER_NAME = "rcplaunchername"; //$NON-NLS-1$
	public static final String RCP_LAUNCHER_ICON = "rcplaunchericon"; //$NON-NLS-1$
	public static final String SERVICE_GROUP = "service"; //$NON-NLS-1$
	public static final String DIGEST_LOCATION = "digests"; //$NON-NLS-1$
	public static final String COMPATIBILITY = "compatibility"; //$NON-NLS-1$
	public static final String SINGLETON_SUPPORT = "singleton"; //$NON-NLS-1$
	
	/**
	 * Get the input location from which metadata will be generated.
	 * @return the input location.
	 */
	public Object getInputLocation();
	
	/**
	 * Set the location from which metadata will be generated.
	 * @param inputLocation path to the input location.
	 */
	public void setInputLocation(String inputLocation);
	
	/**
	 * Denotes that you just want to analyze the input eclipse install,
	 * and not actually process & generate eclipse install metadata.
	 * @return true if this generator configuration is set analyze only.
	 */
	public boolean isAnalyzeOnly();
	
	/**
	 * Sets if this generator configuration is set to only analyze the input content.
	 * @param analyzeOnly
	 */
	public void setAnalyzeOnly(boolean analyzeOnly);
	
	/**
	 * Get the IMVersionCompatibility for this generator info
	 * @return - one of the IMVersionCompatibility.SupportedIMVersionPoints or null
	 */
	public String getIMCompatibility();
	
	/**
	 * Sets the Installation Manager version compatibility for
	 * this generator info
	 * @param compatibility - one of the IMVersionCompatibility.SupportedIMVersionPoints
	 */
	public void setIMCompatibility(String compatibility);
	
	/**
	 * Get a generator property for the specified key.
	 * Note that not all keys will return a value.
	 * @param key
	 * @return value of the generator property or null if not found.
	 */
	public Object getParameter(String key);
	
	/**
	 * Set a generator property for the specified key.
	 * Note that not all keys will be recognized.
	 * @param key
	 * @param value
	 */
	public void setParameter(String key, Object value);
	
	/**
	 * Validate the generator configuration.
	 * @return an IStatus which is NOT-OK if a required value or valid combination of values has not been set,
	 * otherwise a OK status is returned.
	 */
	public IStatus validate();
}
