package com.ibm.cic.common.executeAdapterData.internal;

/**
 * Interface for ExecuteAdapter-specific element constants.
 */
public interface IXMLConstants {

	/**
	 * These are literal XML names, marked NON-NLS so they are never translated.
	 */
	String EXEC_ADV_ELEMENT_NAME = "execAdv"; //$NON-NLS-1$
	String EXEC_ADV_FAIL_ON_ERROR_NAME = "failOnError"; //$NON-NLS-1$

	String EXEC_ADV_COMMAND_NAME = "command"; //$NON-NLS-1$
	String EXEC_ADV_WORKING_DIRECTORY_NAME = "workingDirectory"; //$NON-NLS-1$
	String EXEC_ADV_APPROXIMATE_TIME_NAME = "approximateTime"; //$NON-NLS-1$
	String EXEC_ADV_DESCRIPTION_NAME = "description"; //$NON-NLS-1$

	String EXEC_ADV_ARGUMENTS_NAME = "arguments"; //$NON-NLS-1$
	String EXEC_ADV_PROGRESS_NAME = "progress"; //$NON-NLS-1$

	String EXEC_ADV_ARG_NAME = "arg"; //$NON-NLS-1$

	String EXEC_ADV_STATE_NAME = "state"; //$NON-NLS-1$
	String EXEC_ADV_STATE_PERCENT_NAME = "percent"; //$NON-NLS-1$

	/**
	 * Has the same value as EXEC_ADV_LOG_FILE_NAME, so a lookup by string cannot tell the two
	 * apart.
	 */
	String EXEC_ADV_FILE_NAME = "file"; //$NON-NLS-1$
	String EXEC_ADV_FILE_PATH_NAME = "path"; //$NON-NLS-1$
	/**
	 * Has the same value as EXEC_ADV_LOG_EVALUATE_NAME, so changing one constant does not change
	 * the other.
	 */
	String EXEC_ADV_FILE_EVALUATE_NAME = "evaluate"; //$NON-NLS-1$

	String EXEC_ADV_LOG_NAME = "log"; //$NON-NLS-1$
	String EXEC_ADV_LOG_FILE_NAME = "file"; //$NON-NLS-1$
	String EXEC_ADV_LOG_PATTERN_NAME = "pattern"; //$NON-NLS-1$
	String EXEC_ADV_LOG_EVALUATE_NAME = "evaluate"; //$NON-NLS-1$

	String EXEC_ADV_AND_NAME = "and"; //$NON-NLS-1$
	String EXEC_ADV_OR_NAME = "or"; //$NON-NLS-1$
	String EXEC_ADV_NOT_NAME = "not"; //$NON-NLS-1$

}
