package com.ibm.cic.agent.core.nativeInstallAdapter.desktopMenu;

import java.io.File;

import org.eclipse.core.runtime.CoreException;

/**
 * The operating system specific part of the desktop menu: where the menu and its elements live on
 * disk and how they are written and removed.
 */
public interface IOsSpecificPolicy {

	public File getDesktopMenuDir(DesktopMenuHandler handler);

	/**
	 * The directory that holds elem, a child of parent (null for the menu itself).
	 */
	public File calculateContainingDir(AbstractDesktopElement parent, AbstractDesktopElement elem);

	public boolean createDiskFiles(DesktopMenu menu) throws CoreException;

	public boolean deleteDiskFiles(DesktopMenu menu);

	public boolean createDiskFiles(DesktopDirectory dir) throws CoreException;

	public boolean deleteDiskFiles(DesktopDirectory dir);

	public boolean createDiskFiles(DesktopEntry entry) throws CoreException;

	public boolean deleteDiskFiles(DesktopEntry entry);
}
