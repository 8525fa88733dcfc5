package com.ibm.cic.common.core.artifactrepo.impl;

import com.ibm.cic.common.core.artifactrepo.base.MultiArtifactOperationOptions;
import com.ibm.cic.common.core.artifactrepo.base.SingleArtifactOperationOptions;

/**
 * Extension of {@link MultiArtifactOperationOptions} carrying the {@link AddOption} applied to each artifact.
 *
 * @see #ADD_MODE
 * @see #DEFAULT_ADD_MODE
 * @see #OVERWRITE_MODE
 * @see #getAddOption()
 */
public class AddOptions extends MultiArtifactOperationOptions {

	/**
	 * Same as ADD_MODE but a checksum mismatch with an existing target archive
	 * is reported as error.
	 */
	public static final MultiArtifactOperationOptions ADD_MODE_MISMATCH_IS_ERROR = new AddOptions(AddOption.ADD_MODE_MISMATCH_IS_ERROR);

	/**
	 * Add artifact only if target archive doesn't already exist.  If target archive 
	 * already exists, verify checksums to confirm target archive was likely last added 
	 * using existing add mode. (Note: verify will be successful if source archive and 
	 * target archive are different archives with identical checksums.)
	 */
	public static final MultiArtifactOperationOptions ADD_MODE = new AddOptions(AddOption.ADD_MODE);
	/**
	 * Add and overwrite archive (add even when target archive exists). This is allowed 
	 * provided that the source locator is valid for given archive.
	 */
	public static final MultiArtifactOperationOptions OVERWRITE_MODE = new AddOptions(AddOption.OVERWRITE_MODE);

	/**
	 * Aliases the same ADD_MODE instance, so it shares that AddOption object.
	 */
	public static final MultiArtifactOperationOptions DEFAULT_ADD_MODE = ADD_MODE;
	

	private AddOption addOption;

	/**
	 * continueOnError goes to the base multi-artifact options; aOption is applied to every
	 * artifact.
	 */
	public AddOptions(boolean continueOnError, AddOption aOption) {
		super(continueOnError);
		this.addOption = aOption;
	}
	
	/**
	 * As above, with the order of the arguments and the operation's flags.
	 */
	public AddOptions(boolean continueOnError, ArgumentProcessingOrder processingOrder, int operationFlags, AddOption aOption) {
		super(continueOnError, processingOrder, operationFlags);
		this.addOption = aOption;
	}

	/**
	 * @return a new options object in the default add mode, which the caller may change
	 */
	public static AddOptions newDefaultAddMode() {
		return new AddOptions(AddOption.ADD_MODE);
	}

	/**
	 * Defaults continueOnError to true, so a failure on one artifact does not stop the rest.
	 */
	public AddOptions(AddOption aOption) {
		this(true, aOption);
	}
	
	public SingleArtifactOperationOptions getSingleArtifactOptions() {
		return addOption;
	}
	public AddOption getAddOption() {
		return addOption;
	}
	

    public String toString() {
    	StringBuffer sb = new StringBuffer();
    	sb.append("contineOnError="); //$NON-NLS-1$
    	sb.append(new Boolean(getContinueOnError()).toString());
    	sb.append(" addOption="); //$NON-NLS-1$
    	sb.append(addOption.toString());
    	return sb.toString();
    }

}
