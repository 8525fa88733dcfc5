/*
 * Command handler that, when its command executes, creates a new launch action and runs it with no
 * action or workbench window, returning null.
 */
package com.ibm.cic.ide.ui.actions;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.IHandler;

public class AcceleratorKeyHandler extends AbstractHandler implements
		IHandler {
	public Object execute(ExecutionEvent event) {
		LaunchInstallationManagerAction action = new LaunchInstallationManagerAction();
		action.run(null);
		return null;
	}
}
