/*
 * Ant logger that captures the lines DefaultLogger would print instead of printing them. It clears
 * them when a build starts and hands the list to CICDevCore as the last test log when the build
 * finishes.
 */
package com.ibm.cic.ant;

import com.ibm.cic.common.core.definitions.CommonDef;
import com.ibm.cic.dev.core.CICDevCore;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.tools.ant.BuildEvent;
import org.apache.tools.ant.DefaultLogger;

public class StringArrayAntLogger extends DefaultLogger {

	List<String> messages = new ArrayList<String>();

	@Override
	protected void printMessage(String message, PrintStream stream, int priority) {
		// Splitting on CommonDef.EOL turns a multi-line message into several entries; stream and
		// priority are not used.
		String split[] = message.split(CommonDef.EOL);
		for (String line : split) {
			messages.add(line);
		}
	}

	public List<String> getMessages() {
		return messages;
	}

	@Override
	public void buildStarted(BuildEvent event) {
		messages.clear();
		super.buildStarted(event);
	}

	@Override
	public void buildFinished(BuildEvent event) {
		super.buildFinished(event);
		CICDevCore.getDefault().setLastTestLog(messages);
	}
}
