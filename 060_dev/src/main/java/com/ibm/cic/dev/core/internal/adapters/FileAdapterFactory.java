/*
 * Adapts a workspace file to its model object: ISourceFile for a file in any CIC project, and
 * IAuthorPropertiesFile only when that project is an author project. Files outside CIC projects
 * and unlisted types yield null.
 */
package com.ibm.cic.dev.core.internal.adapters;

import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.model.IAuthorProject;
import com.ibm.cic.dev.core.model.IAuthorPropertiesFile;
import com.ibm.cic.dev.core.model.ICICProject;
import com.ibm.cic.dev.core.model.ISourceFile;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdapterFactory;

public class FileAdapterFactory implements IAdapterFactory {

	private static final Class[] ADAPTERS = new Class[] {ISourceFile.class, IAuthorPropertiesFile.class};
	
	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.IAdapterFactory#getAdapter(java.lang.Object, java.lang.Class)
	 */
	@SuppressWarnings("rawtypes")
	public Object getAdapter(Object adaptableObject, Class adapterType) {
		if( adaptableObject instanceof IFile ) {
			IFile file = (IFile) adaptableObject;
			IProject proj = file.getProject();
			ICICProject cicProject = CICDevCore.getDefault().getWorkspace().getCICProject(proj);
			if( cicProject != null ) {
				// Source files come from the shared model manager, not from the project itself, so
				// any CIC project type qualifies.
				if( adapterType.equals(ADAPTERS[0])) {
					return CICDevCore.getDefault().getModelManager().getSourceFile(file);
				}
				// A plain CIC project that is not an author project falls through to null for a
				// properties-file request.
				if( adapterType.equals(ADAPTERS[1]) && cicProject instanceof IAuthorProject ) {
					IAuthorProject authorProject = (IAuthorProject)cicProject;
					return authorProject.getPropertiesFile(file);
				}
			}
		}
		return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.IAdapterFactory#getAdapterList()
	 */
	@SuppressWarnings("rawtypes")
	public Class[] getAdapterList() {
		return ADAPTERS;
	}
}
