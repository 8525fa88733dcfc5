package com.ibm.cic.common.commonNativeAdapterData;

public interface IXMLConstants extends com.ibm.cic.common.core.model.adapterdata.IXMLConstants {

	public static final String ZIP_ELEMENT_NAME = "zip"; //$NON-NLS-1$
	public static final String ZIP_KEY_NAME = "key"; //$NON-NLS-1$
	public static final String ZIP_DESTINATION_NAME = "destination"; //$NON-NLS-1$
	/**
	 * The zip and perform phases attributes share the same XML name. This lets a zip inherit from
	 * its perform using one attribute name.
	 */
	public static final String ZIP_PHASES_NAME = "duringPhases"; //$NON-NLS-1$
    public static final String ZIP_OVERWRITE_NAME = "overwrite"; //$NON-NLS-1$
	public static final String ZIP_DOWNLOAD_SIZE_NAME = "downloadSize"; //$NON-NLS-1$
	public static final String ZIP_INSTALL_SIZE_NAME = "installSize"; //$NON-NLS-1$
	public static final String ARTIFACT_TYPE = "type"; //$NON-NLS-1$
	public static final String ARTIFACT_TYPE_ZIP = "zip"; //$NON-NLS-1$
	
    /**
     * The agent-location and its attributes.
     */
    public static final String AGENT_LOCATION_NAME = "id"; //$NON-NLS-1$
	public static final String AGENT_VALUE_NAME = "relative-path"; //$NON-NLS-1$
	public static final String AGENT_ELEMENT = "agent-location"; //$NON-NLS-1$
	
	/**
	 * The Perform element and its attributes.
	 */
	public static final String PERFORM_ELEMENT_NAME = "perform"; //$NON-NLS-1$
	public static final String PERFORM_PHASES_NAME = "duringPhases"; //$NON-NLS-1$
	
	public static final String CUSTOM_OPERATION_APPROXIMATE_TIME_NAME = "approximateTime"; //$NON-NLS-1$
	public static final String CUSTOM_OPERATION_DESCRIPTION_NAME = "description"; //$NON-NLS-1$
	public static final String CUSTOM_OPERATION_ARG_ELEMENT_NAME = "arg"; //$NON-NLS-1$
	
	/**
	 * The exec element and its attributes
	 */
	public static final String EXEC_ELEMENT_NAME = "exec"; //$NON-NLS-1$
	public static final String EXEC_COMMAND_NAME = "command"; //$NON-NLS-1$
	public static final String EXEC_WORKING_DIRECTORY_NAME = "workingDirectory"; //$NON-NLS-1$
	
	
	/**
	 * The invoke element and its attributes
	 */
	public static final String INVOKE_ELEMENT_NAME = "invoke"; //$NON-NLS-1$
	public static final String INVOKE_CLASS_NAME = "class"; //$NON-NLS-1$
	public static final String INVOKE_CLASSPATH_NAME = "classpath"; //$NON-NLS-1$
	
	
	/**
	 * The file element and its attributes
	 */
	public static final String FILE_ELEMENT_NAME = "file"; //$NON-NLS-1$
	
	/**
	 * The chmod element and its attributes
	 */
	public static final String CHMOD_ELEMENT_NAME = "chmod"; //$NON-NLS-1$
	public static final String CHMOD_PERM_NAME = "perm"; //$NON-NLS-1$
	public static final String CHMOD_RECURSIVE_NAME = "recursive"; //$NON-NLS-1$
	
	/**
	 * The delete element and its attributes
	 */
	public static final String DELETE_ELEMENT_NAME = "delete"; //$NON-NLS-1$
	/**
	 * The attribute value "file" is the same string as FILE_ELEMENT_NAME. The two are kept apart
	 * only by whether the name is used as an element or as an attribute.
	 */
	public static final String DELETE_FILE_NAME = "file"; //$NON-NLS-1$
	public static final String DELETE_DELETEDIRIFEMPTY_NAME = "deleteDirIfEmpty"; //$NON-NLS-1$
	
	
	/**
	 * The copy element and its attributes
	 */
	public static final String COPY_ELEMENT_NAME = "copy"; //$NON-NLS-1$
	/**
	 * Copy and move use identical attribute names, so the two handlers parse them in the same way.
	 */
	public static final String COPY_SRC_NAME = "src"; //$NON-NLS-1$
	public static final String COPY_TARGET_NAME = "target"; //$NON-NLS-1$
	public static final String COPY_RENAME_NAME = "rename"; //$NON-NLS-1$
	
	
	/**
	 * The move element and its attributes
	 */
	public static final String MOVE_ELEMENT_NAME = "move"; //$NON-NLS-1$
	public static final String MOVE_SRC_NAME = "src"; //$NON-NLS-1$
	public static final String MOVE_TARGET_NAME = "target"; //$NON-NLS-1$
	public static final String MOVE_RENAME_NAME = "rename"; //$NON-NLS-1$
}
