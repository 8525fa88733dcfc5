/*
 * Integer codes for agent modes and wizard modes. Values repeat across the two groups: MODE_FULL
 * and MODE_WIZARD_INSTALL are both 0, and MODE_WIZARD and MODE_WIZARD_UNINSTALL are both 1. A code
 * therefore only has meaning within its own group.
 */
package com.ibm.cic.agent.core.internal.headless;

/**
 * Agent Mode Constants
 */
public interface IAgentModeConstants {
	int MODE_FULL = 0;
	int MODE_WIZARD = 1;
	int MODE_WEB = 3;
	int	MODE_WIZARD_INSTALL = 0;
	int MODE_WIZARD_UNINSTALL = 1;
	int MODE_WIZARD_MODIFY = 2;
	int MODE_WIZARD_UPDATE = 3;
	int MODE_WIZARD_ROLLBACK = 4;
	int MODE_WIZARD_LICENSE = 5;
	int MODE_WIZARD_INSTALLUPDATE = 6;
	int MODE_WIZARD_GEN_RESPONSE_FILE_INSTALLED_PKG = 7;
	int MODE_WIZARD_GEN_RESPONSE_FILE_AVAILABLE_PKG = 8;
}
