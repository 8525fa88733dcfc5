package com.ibm.cic.agent.core.nativeInstallAdapter.desktopMenu;

import java.io.File;

import org.eclipse.core.runtime.CoreException;

/**
 * An element of the desktop menu tree (the menu, a directory or an entry). Its containing
 * directory is worked out once by the handler's policy.
 */
public abstract class AbstractDesktopElement {

	private final DesktopMenuHandler handler;
	private final AbstractDesktopElement parent;
	private File containingDir;
	private boolean removed = false;

	protected AbstractDesktopElement(DesktopMenuHandler handler, AbstractDesktopElement parent) {
		this.handler = handler;
		this.parent = parent;
	}

	public DesktopMenuHandler getHandler() {
		return handler;
	}

	public AbstractDesktopElement getParent() {
		return parent;
	}

	public File getContainingDir() {
		if (containingDir == null)
			containingDir = handler.getPolicy().calculateContainingDir(parent, this);
		return containingDir;
	}

	public boolean isRemoved() {
		return removed;
	}

	public void setRemoved(boolean removed) {
		this.removed = removed;
	}

	protected abstract boolean createDiskFiles() throws CoreException;

	protected abstract boolean deleteDiskFiles();
}
