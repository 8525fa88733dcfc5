/*
 * Checks the command table's lookups: a short alias resolves to its full switch id, each switch
 * reports the kind of parameter it takes, a switch can belong to a parent command, and an unknown
 * switch gives null.
 */
package com.ibm.cic.agent.core.cmd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ibm.cic.common.core.cmd.ACmdManager;
import com.ibm.cic.common.core.cmd.ICmdLink;

import org.junit.jupiter.api.Test;

class CmdManagerTest {

	@Test
	void aliasesKindsAndSubcommands() {
		CmdManager manager = new CmdManager();

		ICmdLink accessRights = manager.findLink("-aR");
		assertEquals("-accessRights", accessRights.id());
		assertEquals(ACmdManager.PARAM_ONE, accessRights.getParamKind());
		assertEquals(ACmdManager.PARAM_PACKAGES, manager.findLink("install").getParamKind());
		assertEquals(ACmdManager.PARAM_MAP, manager.findLink("-preferences").getParamKind());
		assertEquals("modify", manager.findLink("-addFeatures").getParent().id());
		assertNull(manager.findLink("-noSuchSwitch"));
	}
}
