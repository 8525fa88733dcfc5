/*
 * Adapts in both directions between workspace projects and CIC model projects. An IProject is
 * looked up in the CIC workspace as an author, repository or generic CIC project; a CIC project
 * gives back its underlying IProject.
 */
package com.ibm.cic.dev.core.internal.adapters;

import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.model.IAuthorProject;
import com.ibm.cic.dev.core.model.ICICProject;
import com.ibm.cic.dev.core.model.IRepositoryProject;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdapterFactory;

public class ProjectAdapterFactory implements IAdapterFactory {

	/**
	 * Entries are compared by identity with the requested type, so the index used for each branch
	 * must match this order.
	 */
	private Class[] fAdapters = new Class[]{IAuthorProject.class, IRepositoryProject.class, ICICProject.class, IProject.class}; 
	
	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.IAdapterFactory#getAdapter(java.lang.Object, java.lang.Class)
	 */
	@SuppressWarnings("rawtypes")
	public Object getAdapter(Object adaptableObject, Class adapterType) {
		if( adaptableObject instanceof IProject ) {
			if( adapterType == fAdapters[0] ) {
				return CICDevCore.getDefault().getWorkspace().getAuthorProject((IProject)adaptableObject);
			}
			if( adapterType == fAdapters[1]) {
				return CICDevCore.getDefault().getWorkspace().getRepositoryProject((IProject)adaptableObject);
			}
			if( adapterType == fAdapters[2]) {
				return CICDevCore.getDefault().getWorkspace().getCICProject((IProject)adaptableObject);
			}
		} else if( adaptableObject instanceof ICICProject ) {
			if( adapterType == fAdapters[3]) {
				return ((ICICProject)adaptableObject).getProject();
			}
		}
		return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.IAdapterFactory#getAdapterList()
	 */
	@SuppressWarnings("rawtypes")
	public Class[] getAdapterList() {
		return fAdapters;
	}

}
