package com.ibm.cic.agent.core.nativeInstallAdapter.desktopMenu;

import org.eclipse.core.runtime.CoreException;

/**
 * A folder of the desktop menu, named by one segment of the icon's folder path.
 */
public class DesktopDirectory extends AbstractDesktopElement {

	private final String name;

	public DesktopDirectory(DesktopMenuHandler handler, AbstractDesktopElement parent, String name) {
		super(handler, parent);
		this.name = name;
	}

	public String getName() {
		return name;
	}

	protected boolean createDiskFiles() throws CoreException {
		return getHandler().getPolicy().createDiskFiles(this);
	}

	protected boolean deleteDiskFiles() {
		return getHandler().getPolicy().deleteDiskFiles(this);
	}
}
