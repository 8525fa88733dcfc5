/*
 * Minimal BuildLogger that ignores output streams, levels and target or task events. It only
 * collects logged message text line by line into LogOutput, clears that list when a build starts
 * and passes it to CICDevCore as the last test log when the build finishes.
 */
package com.ibm.cic.ant;

import com.ibm.cic.dev.core.CICDevCore;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.StringTokenizer;

import org.apache.tools.ant.BuildEvent;
import org.apache.tools.ant.BuildLogger;

public class TestANTLogger implements BuildLogger {

	public ArrayList<String> LogOutput = new ArrayList<String>();

	public void setEmacsMode(boolean emacsMode) {
	}

	public void setErrorPrintStream(PrintStream err) {
	}

	public void setMessageOutputLevel(int level) {
	}

	public void setOutputPrintStream(PrintStream output) {
	}

	public void buildFinished(BuildEvent event) {
		CICDevCore.getDefault().setLastTestLog(LogOutput);
	}

	public void buildStarted(BuildEvent event) {
		LogOutput.clear();
	}

	public void targetFinished(BuildEvent event) {
	}

	public void targetStarted(BuildEvent event) {
	}

	public void taskFinished(BuildEvent event) {
	}

	public void taskStarted(BuildEvent event) {
	}

	/**
	 * Drops two kinds of Ant bookkeeping messages, recognised by their leading text; subclasses
	 * override this to filter more.
	 */
	protected boolean shouldTrack(BuildEvent event) {
		if (event.getMessage().startsWith(" +Datatype")) //$NON-NLS-1$
			return false;
		if (event.getMessage().startsWith("Setting ro project property:")) //$NON-NLS-1$
			return false;
		return true;
	}

	public void messageLogged(BuildEvent event) {
		if (!shouldTrack(event))
			return;
		String msg = event.getMessage();
		// Splits on newline characters only; StringTokenizer skips empty tokens, so blank lines
		// are not recorded.
		StringTokenizer tok = new StringTokenizer(msg, "\n"); //$NON-NLS-1$
		while (tok.hasMoreTokens())
			LogOutput.add(tok.nextToken());
	}

}
