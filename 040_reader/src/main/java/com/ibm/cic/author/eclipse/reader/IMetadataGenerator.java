package com.ibm.cic.author.eclipse.reader;

import java.io.IOException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * Interface for a generator used to generate IM metadata from one or more eclipse install sites.
 * 
 */
public interface IMetadataGenerator {
	
	/**
	 * Reads the input eclipse installation and the metadata repository which
	 * the generator has been configured with.
	 * @param monitor an optional progress monitor used for cancellation.
	 * @throws CoreException
	 * @throws IOException
	 */
	public void read(IProgressMonitor monitor) throws CoreException, IOException;
	
	/**
	 * Optional processing step that validates whether the metadata generation
	 * can complete.
	 * @param monitor a progress monitor used for cancellation.
	 * @return status containing problem information.
	 */
	public IStatus validateMetaData(IProgressMonitor monitor) throws CoreException;
	
	/**
	 * Generate and write the metadata to the metadata repository configured with this generator.
	 * @param monitor an optional progress monitor used for cancellation.
	 * @throws CoreException
	 * @throws IOException
	 */
	public void writeMetaData(IProgressMonitor monitor) throws CoreException, IOException;
	
	/**
	 * Lock the internal data object structures and prevent attempts to write metadata
	 * or update data that could influence the write process.
	 */
	public void lock();
	
	/**
	 * Unlock the internal data objects & allow attempts to write metadata or modify the content
	 * that would influence the write process.
	 */
	public void unlock();
	
	/**
	 * Add a status listener which will be notified whenever the process fails from a known failure.
	 * @param statusListener a listener that when applied to this IMetadataGenerator
	 * will be notified of a problem status.
	 */
	public void addStatusListener(IStatusListener statusListener);
	
	/**
	 * Remove a status listener.
	 * @param statusListener the listener to be removed.
	 */
	public void removeStatusListener(IStatusListener statusListener);
}
