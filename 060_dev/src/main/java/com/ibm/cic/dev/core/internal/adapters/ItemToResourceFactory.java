/*
 * Maps author model items back to their workspace resources when IResource is requested. A source
 * file gives its core file, a folder gives its folder and an author project gives its project.
 */
package com.ibm.cic.dev.core.internal.adapters;

import com.ibm.cic.dev.core.model.IAuthorFolder;
import com.ibm.cic.dev.core.model.IAuthorItem;
import com.ibm.cic.dev.core.model.IAuthorProject;
import com.ibm.cic.dev.core.model.ISourceFile;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdapterFactory;

public class ItemToResourceFactory implements IAdapterFactory {

	private static final Class[] ADAPTERS = new Class[] { IResource.class };

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.core.runtime.IAdapterFactory#getAdapter(java.lang.Object,
	 * java.lang.Class)
	 */
	@SuppressWarnings("rawtypes")
	public Object getAdapter(Object adaptableObject, Class adapterType) {
		if (adaptableObject instanceof IAuthorItem && IResource.class.equals(adapterType)) {
			// Checks run in the order source file, folder, project, so an item that matched more
			// than one type would get the first match. An IAuthorItem that is none of the three
			// yields null.
			if( adaptableObject instanceof ISourceFile ) {
				ISourceFile sourceFile = (ISourceFile)adaptableObject;
				return sourceFile.getCoreFile();
			} else if( adaptableObject instanceof IAuthorFolder ) {
				IAuthorFolder folder = (IAuthorFolder)adaptableObject;
				return folder.getFolder();
			} else if(adaptableObject instanceof IAuthorProject) {
				IAuthorProject authorProject = (IAuthorProject)adaptableObject;
				return authorProject.getProject();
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
