package com.ibm.cic.author.core;

import com.ibm.cic.common.core.utils.UserOptions;

/**
 * The user options of the authoring tools.
 */
public class AuthorUserOptions extends UserOptions {

	/**
	 * The new fix wizard takes every offering as supporting fixes for several offerings, whatever
	 * the agent version it requires.
	 */
	public static final BooleanOption CIC_PDEV_NEW_FIX_WIZARD_SKIP_REQUIRED_IM_CHECK = new BooleanOption("cic.pdev.newFixWizard.skipRequiredIMCheck"); //$NON-NLS-1$
}
