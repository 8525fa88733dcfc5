/*
 * Declares lookups of shareable entities, assemblies, offerings and fixes by id and version, where
 * every find method takes a progress monitor and reports failure through CoreException, plus an
 * existence check for assemblies that takes no monitor.
 */
package com.ibm.cic.author.core;

import com.ibm.cic.common.core.model.IAssembly;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IIncludedShareableEntity;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IShareableEntity;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.Version;

public interface IRepositorySearchProvider {
	/**
	 * Resolves the entity that an include reference points at.
	 */
	public IShareableEntity findShareableEntity(IIncludedShareableEntity include, IProgressMonitor monitor) throws CoreException;
	
	/**
	 * Takes both a version range and a single version, and leaves it to the implementation how the
	 * two are combined.
	 */
	public IShareableEntity findShareableEntity(String id, VersionRange range, Version version, IProgressMonitor monitor) throws CoreException;

	/**
	 * May throw an exception if multiple choices. 
	 */
	public IAssembly findAssembly(String id, Version version, IProgressMonitor monitor) throws CoreException;

	/**
	 * May throw an exception if multiple choices. 
	 */
	public IOffering findOffering(String id, VersionRange range, Version version, IProgressMonitor monitor) throws CoreException;
	
	/**
	 * May throw an exception if multiple choices. 
	 */
	public IFix findFix(String id, VersionRange range, Version version, IProgressMonitor monitor) throws CoreException;


	/**
	 * Unlike the find methods, this check declares no exception and takes no monitor.
	 */
	public boolean assemblyExists(String id, Version version);
	
}
