package com.ibm.cic.author.ros.core.headless;

import com.ibm.cic.common.core.cmd.ACmdLine;
import com.ibm.cic.common.core.cmd.ACmdManager;

import java.util.Collections;
import java.util.List;

/**
 * The command line of the authoring program. With -toolId pucl it runs headless
 * (ROSHeadlessApplication); otherwise the workbench starts.
 */
public class CmdLine extends ACmdLine {

	public static final CmdLine CL = new CmdLine();

	public static final String TOOL_ID_PUCL = "pucl"; //$NON-NLS-1$
	public static final String CMD_COPY = "copy"; //$NON-NLS-1$
	public static final String CMD_REPOSITORIES = "-repositories"; //$NON-NLS-1$
	public static final String CMD_TARGET = "-target"; //$NON-NLS-1$

	private CmdLine() {
	}

	protected ACmdManager createCommandManager() {
		return new ACmdManager() {
			protected void defineCommands() {
				define(new String[] { CMD_HELP, CMD_HELP_1, CMD_HELP_2 }, PARAM_NONE, null, false);
				define(new String[] { CMD_TOOL_ID }, PARAM_ONE, null, true);
				define(new String[] { CMD_COPY }, PARAM_PACKAGES, null, false);
				define(new String[] { CMD_REPOSITORIES }, PARAM_LIST, null, false);
				define(new String[] { CMD_TARGET }, PARAM_ONE, null, false);
			}
		};
	}

	/**
	 * @return true when started with -toolId pucl, the headless command line
	 */
	public boolean isToolIdPucl() {
		return TOOL_ID_PUCL.equals(getParam1StrVal(CMD_TOOL_ID));
	}

	public boolean isHelp() {
		return containsCommand(CMD_HELP);
	}

	/**
	 * @return the CmdParamPackage.IdVersionFeatures of the copy command, or null without one
	 */
	public List getCopyPackages() {
		return containsCommand(CMD_COPY) ? (List) getParam1ObjVal(CMD_COPY) : null;
	}

	/**
	 * @return the source repository locations (Strings), empty when none are given
	 */
	public List getRepositories() {
		List repositories = (List) getParam1ObjVal(CMD_REPOSITORIES);
		return repositories != null ? repositories : Collections.EMPTY_LIST;
	}

	public String getTarget() {
		return getParam1StrVal(CMD_TARGET);
	}
}
