package com.ibm.cic.dev.core.utils;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;

public class FileUtil extends com.ibm.cic.common.core.utils.FileUtil {
	
	
	
	// ======================================================================
	// Public Methods
	// ======================================================================
	
	/**
	 * Delete all subfolders and files in the given folder, but not the
	 * folder itself. Members whose names start with "." are kept.
	 * 
	 * @param folder
	 *            the folder to clear
	 * @throws CoreException
	 *             if there is an error deleting a subfolder or file
	 */
	public static final void safeClearFolder(IFolder folder) throws CoreException{
		// Refreshes first so that members() also lists files that were added on disk outside the
		// workspace.
		folder.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());

		IResource[] members = folder.members();
		if (members != null) {
			for (int i = 0; i < members.length; i++) {
				if (members[i] instanceof IFolder) {
					IFolder inner = (IFolder) members[i];
					if (inner.getName() != null && 
							!inner.getName().startsWith(".")) { //$NON-NLS-1$ 
						
						// Children are cleared first. The folder is then deleted only if nothing
						// is left in it, so a folder holding dot-named entries survives. Dot-named
						// folders are skipped entirely, contents included.
						safeClearFolder(inner);
						IResource[] tmpMembers = inner.members(); // do a lookup
																	// again to
																	// ensure
																	// actually
																	// in sync
																	// with file
																	// system
						if (tmpMembers.length == 0) {
							// force=true deletes even when the resource is out of sync with the
							// file system.
							inner
									.delete(true,
											new NullProgressMonitor());
						}
					}
				} else if (members[i] instanceof IFile) {
					IFile f = (IFile) members[i];
					if (!f.getName().startsWith(".")) { //$NON-NLS-1$
						f
								.delete(true,
										new NullProgressMonitor());
					}
				}
			}
		}
		
	}
}
