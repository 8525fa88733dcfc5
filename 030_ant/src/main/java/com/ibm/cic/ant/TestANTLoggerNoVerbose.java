/*
 * Test logger that keeps the base message filters and also drops messages with verbose or debug
 * priority.
 */
package com.ibm.cic.ant;

import org.apache.tools.ant.BuildEvent;
import org.apache.tools.ant.Project;

public class TestANTLoggerNoVerbose extends TestANTLogger {
	@Override
	protected boolean shouldTrack(BuildEvent event) {
		if (!super.shouldTrack(event))
			return false;
		else if(event.getPriority() == Project.MSG_VERBOSE)
			return false;
		else if(event.getPriority() == Project.MSG_DEBUG)
			return false;
		
		return true;
	}
}
