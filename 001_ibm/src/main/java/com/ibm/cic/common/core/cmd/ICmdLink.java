package com.ibm.cic.common.core.cmd;

/**
 * The definition of one command of a command line: its id, its other names, the kind of its
 * parameters and the command it belongs under (the root link for a top level command).
 */
public interface ICmdLink {

	public String id();

	/**
	 * The id first, then the other names.
	 */
	public String[] names();

	/**
	 * One of the ACmdManager.PARAM_* kinds.
	 */
	public int getParamKind();

	public ICmdLink getParent();

	/**
	 * True for a command that help does not list.
	 */
	public boolean isHidden();
}
