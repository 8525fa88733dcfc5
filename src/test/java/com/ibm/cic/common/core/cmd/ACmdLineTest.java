/*
 * TestCmdLine defines seven commands, one of each parameter kind plus aliases and one command
 * hidden by the last define argument. The tests feed argument arrays to loadCommandLineData and
 * read the parsed values back by any of a command's names. They also check errors for missing
 * values, filtering and lookup in raw arrays, and the help text.
 */
package com.ibm.cic.common.core.cmd;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.junit.jupiter.api.Test;

/**
 * Command line parsing: names and aliases, the kinds of parameters, and filtering.
 */
public class ACmdLineTest {

	private static class TestCmdLine extends ACmdLine {
		protected ACmdManager createCommandManager() {
			return new ACmdManager() {
				protected void defineCommands() {
					// In the define calls, the first array holds a command's names, the first name
					// followed by its aliases.
					define(new String[] { "install" }, PARAM_PACKAGES, null, false);
					define(new String[] { "input", "-input" }, PARAM_ONE, null, false);
					define(new String[] { "-repositories" }, PARAM_LIST, null, false);
					define(new String[] { "-preferences" }, PARAM_MAP, null, false);
					define(new String[] { "-silent", "-s" }, PARAM_NONE, null, false);
					define(new String[] { "viewLog" }, PARAM_OPTIONAL, null, false);
					define(new String[] { "-hidden" }, PARAM_NONE, null, true);
				}
			};
		}
	}

	@Test
	public void parsesParametersByKind() {
		ACmdLine cl = new TestCmdLine();
		// Values for install are "a.b_1.0.0,f1,f2" and "c.d"; -repositories gets "r1,r2" and "r3";
		// "-unknown" is not defined but is still parsed with its value "x".
		IStatus status = cl.loadCommandLineData(new String[] { "install", "a.b_1.0.0,f1,f2", "c.d", "-repositories", "r1,r2", "r3",
			"-preferences", "k1=v1,k2=v2", "-s", "-input", "resp.xml", "viewLog", "-unknown", "x" });
		assertTrue(status.isOK());

		List packages = (List) cl.getParam1ObjVal("install");
		// "a.b_1.0.0,f1,f2" splits into id a.b, version 1.0.0 and features f1,f2.
		CmdParamPackage.IdVersionFeatures p = (CmdParamPackage.IdVersionFeatures) packages.get(0);
		assertEquals("a.b", p.id);
		assertEquals("1.0.0", p.version);
		assertEquals("f1,f2", p.features);
		CmdParamPackage.IdVersionFeatures q = (CmdParamPackage.IdVersionFeatures) packages.get(1);
		// "c.d" has no version and no features, so both stay null.
		assertNull(q.version);
		assertNull(q.features);

		// Commas split values, and separate arguments join the same list.
		assertEquals(List.of("r1", "r2", "r3"), cl.getParam1ObjVal("-repositories"));
		Map prefs = cl.getPreferences();
		assertEquals("v2", prefs.get("k2"));
		// The lookup uses the main name, although the command line used the alias -s.
		assertTrue(cl.containsCommand("-silent"));
		// The value is found under "input", although "-input" was typed.
		assertEquals("resp.xml", cl.getParam1StrVal("input"));
		// viewLog is followed by an option, so its optional value stays unset.
		assertNull(cl.getParam1ObjVal("viewLog"));
		assertEquals("x", cl.getParam1StrVal("-unknown"));
		assertFalse(cl.isInteractiveMode());
	}

	@Test
	public void reportsMissingParameterAndFiltersCommands() {
		ACmdLine cl = new TestCmdLine();
		// -repositories is followed by an option, and -input is the last argument, so both lack
		// the value they require.
		assertEquals(IStatus.ERROR, cl.loadCommandLineData(new String[] { "-repositories", "-silent" }).getSeverity());
		assertEquals(IStatus.ERROR, cl.loadCommandLineData(new String[] { "-input" }).getSeverity());

		// Each listed command is removed with its value, whichever name it was given under, so
		// "-s" goes as -silent.
		String[] filtered = cl.filterOutCommands(new String[] { "-input", "r.xml", "-s", "install", "a", "b" }, new String[] { "input", "-silent" });
		assertArrayEquals(new String[] { "install", "a", "b" }, filtered);
		assertTrue(cl.checkArrayForCommand(new String[] { "-s" }, "-silent"));
		// The lookup by "-input" finds the command written as "input" and its value r.xml.
		assertEquals("r.xml", cl.parseCommandFromArray(new String[] { "input", "r.xml" }, "-input").getParamStrVal(0));
	}

	@Test
	public void helpListsReportedCommandsOnly() {
		ACmdLine cl = new TestCmdLine();
		cl.loadCommandLineData(new String[] { "install", "x" });
		// Without -help there is no help status.
		assertNull(cl.processHelpCommand());
		cl.loadCommandLineData(new String[] { "-help" });
		String help = cl.processHelpCommand().getMessage();
		// Help joins a command's names with " | " and leaves out the hidden command.
		assertTrue(help.contains("-silent | -s"));
		assertFalse(help.contains("-hidden"));
	}
}
