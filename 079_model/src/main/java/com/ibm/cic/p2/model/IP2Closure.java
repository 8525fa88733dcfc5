package com.ibm.cic.p2.model;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * Computes the dependency closure of a set of install units. setSourceRepositories fixes which
 * metadata sources are in scope. getResults returns null until compute has run, and compute's
 * status leaves detailed errors to those results.
 */
public interface IP2Closure {

	
	/**
	 * Returns the results of this closure computation after it has been
	 * run.
	 * @return The dependency results or <code>null</code> if the computation
	 * has not been run yet.
	 */
	public IP2ClosureSet getResults();
	
	
	/**
	 * Computes the closure for the given set of units.
	 * 
	 * @param units Array of units to compute a closure for.
	 * @param monitor Progress monitor for the operation.
	 * @return Top level status for the operation. Detailed errors are not going to be
	 * added to this status. See {@link #getResults()}.
	 */
	public IStatus compute(IP2InstallUnit[] units, IProgressMonitor monitor);
	
	
	/**
	 * Explicitly sets the list of sites that are included in the scope of the closure to compute.
	 * @param sources an array of metadata sources. No further interaction with the metadata sources
	 * is guaranteed.
	 */
	public void setSourceRepositories(IP2MetadataSource[] sources);
	
}
