package com.ibm.cic.common.commonNativeAdapterData;

import java.util.List;

/**
 * Data for an exec element. The command is never null.
 */
public class ExecCommonNativeData extends AbstractExecCommonNativeData {

	private String command;

	private String workingDirectory;

	public ExecCommonNativeData(String command, String workingDirectory, int approximateTime, String description) {
		super(approximateTime, description);
		setCommand(command);
		setWorkingDirectory(workingDirectory);
	}

	/**
	 * @return Returns the command.
	 */
	public String getCommand() {
		return command;
	}

	/**
	 * @param command The command to set.
	 */
	public void setCommand(String command) {
		this.command = command == null ? "" : command; //$NON-NLS-1$
	}

	/**
	 * Returns the String path to working directory.
	 * 
	 * @return String working directory
	 */
	public String getWorkingDirectory() {
		return workingDirectory;
	}

	/**
	 * @param workingDirectory The working dir to set.
	 */
	public void setWorkingDirectory(String workingDirectory) {
		this.workingDirectory = workingDirectory;
	}

	protected String getElementName() {
		return "exec"; //$NON-NLS-1$
	}

	/**
	 * The command is always written, possibly as "". The workingDirectory is written only when it
	 * is non-empty.
	 */
	protected void addAttrNameValuePairs(List list) {
		addPair(list, "command", command); //$NON-NLS-1$
		if (workingDirectory != null && workingDirectory.length() != 0) {
			addPair(list, "workingDirectory", workingDirectory); //$NON-NLS-1$
		}
	}

}
