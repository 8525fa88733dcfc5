package com.ibm.cic.agent.core.nativeInstallAdapter.desktopMenu;

import org.eclipse.core.runtime.CoreException;

/**
 * The root of the desktop menu tree: the start menu or applications directory of the system.
 */
public class DesktopMenu extends AbstractDesktopElement {

	public DesktopMenu(DesktopMenuHandler handler) {
		super(handler, null);
	}

	protected boolean createDiskFiles() throws CoreException {
		return getHandler().getPolicy().createDiskFiles(this);
	}

	protected boolean deleteDiskFiles() {
		return getHandler().getPolicy().deleteDiskFiles(this);
	}
}
