/*
 * Checks that options naming two package ids to uninstall build one command rather than one per
 * id, with the platform started once for the whole class.
 */
package com.ibm.cic.agent.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.cic.agent.core.internal.commands.InputTest;

import java.io.File;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AgentCmdListBuilderTest {

	@BeforeAll
	static void startPlatform(@TempDir File area) throws Exception {
		InputTest.startPlatform(area);
	}

	@Test
	void uninstallOfTwoIdsIsOneCommand() {
		AgentCmdOptions options = new AgentCmdOptions(new CmdOptions.Rule[0]);
		// Both ids share a single value, separated by a semicolon.
		options.setValue("<uninstallPackageId>", "com.example.a;com.example.b");
		options.buildCommandList();
		assertEquals(1, options.getCommandList().getCommands(4).length);
	}
}
