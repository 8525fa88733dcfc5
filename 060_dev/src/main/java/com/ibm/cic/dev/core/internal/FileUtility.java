package com.ibm.cic.dev.core.internal;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;

public class FileUtility {
	
	private static final String	PERIOD	= ".";

	/**
	 * Names starting with a period are kept, so metadata from Eclipse or version control survives;
	 * such folders are skipped, not searched.
	 */
	public static final void safeClearFolder(IFolder folder) throws CoreException{
		//be careful not to delete invisible files or folders that are used by eclipse or version control systems
		folder.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
		IResource [] members = folder.members();
		if (members != null){
			for (int i=0; i<members.length; i++){
				if (members[i] instanceof IFolder){
					IFolder inner =(IFolder) members[i];
					if (inner.getName() != null && !inner.getName().startsWith(PERIOD)){
						safeClearFolder(inner);
						// delete folder if it is empty
						if (inner.members().length == 0){
							inner.delete(true, new NullProgressMonitor());
						}
					}
				}
				else if (members[i] instanceof IFile){
					IFile f = (IFile)members[i];
					if (!f.getName().startsWith(PERIOD))
						f.delete(true, new NullProgressMonitor());
				}
			}
		}
	}
}
