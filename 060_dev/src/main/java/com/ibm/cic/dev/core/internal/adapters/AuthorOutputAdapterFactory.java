/*
 * Adapts a workspace folder to IAuthorOutput, but only when the folder is the output folder of the
 * author project that contains it. Any other folder, a folder outside an author project, or any
 * other requested type yields null.
 */
package com.ibm.cic.dev.core.internal.adapters;

import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.model.IAuthorOutput;
import com.ibm.cic.dev.core.model.IAuthorProject;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdapterFactory;

public class AuthorOutputAdapterFactory implements IAdapterFactory {

	private static final Class[] ADAPTERS = new Class[] { IAuthorOutput.class };

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.core.runtime.IAdapterFactory#getAdapter(java.lang.Object,
	 * java.lang.Class)
	 */
	@SuppressWarnings("rawtypes")
	public Object getAdapter(Object adaptableObject, Class adapterType) {
		if (ADAPTERS[0].equals(adapterType) && adaptableObject instanceof IFolder) {
			IFolder folder = (IFolder) adaptableObject;
			IProject project = folder.getProject();
			IAuthorProject ap = CICDevCore.getDefault().getWorkspace().getAuthorProject(project);
			// A null author project means the folder's project is not an author project.
			if (ap != null && ap.isOutputFolder(folder)) {
				return ap.getOutput();
			}
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.IAdapterFactory#getAdapterList()
	 */
	@SuppressWarnings("rawtypes")
	public Class[] getAdapterList() {
		return ADAPTERS;
	}
}
