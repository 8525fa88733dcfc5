package com.ibm.cic.common.core.cmd;

/**
 * Command line names shared by every tool that parses its arguments with ACmdLine.
 */
public interface ICicCmdCnst {

	public static final String CMD_HELP = "-help"; //$NON-NLS-1$
	public static final String CMD_HELP_1 = "help"; //$NON-NLS-1$
	public static final String CMD_HELP_2 = "-?"; //$NON-NLS-1$
	public static final String CMD_TOOL_ID = "-toolId"; //$NON-NLS-1$
	public static final String CMD_PREFERENCES = "-preferences"; //$NON-NLS-1$
	public static final String CMD_SILENT = "-silent"; //$NON-NLS-1$
	public static final String CMD_CONSOLE = "-consoleMode"; //$NON-NLS-1$
	public static final String CMD_SERVER = "-server"; //$NON-NLS-1$
}
