package com.ibm.cic.common.core.repository;

import com.ibm.cic.common.core.model.IContent;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * Interface for publishing a repository of contents
 *  
 */
public interface IContentRepository extends IRepository {

	/**
	 * This function returns the one of model in this repository.
	 * 
	 * @return IContent null, if not found, otherwise, returns the found model
	 */
	IContent getElement();

	/**
	 * Add a new content element to this repository
	 * 
	 * <b>NOTE</b>: This API MUST save the state of the model object being
	 * added
	 * 
	 * @param content
	 *            model content to be added
	 */
	IStatus addElement(IContent content) throws IOException;

	/**
	 * Saves the state of a content element into a repository
	 * 
	 * @param content
	 *            The model object to be saved
	 */
	IStatus saveElement(IContent content) throws IOException;

	/**
	 * This function copies the models from the input repository to this one
	 * 
	 * @param source
	 *            The source repository contains the model(s) to be copied to
	 *            this repository
	 * @param monitor
	 *            A progress monitor used for progress report, can be null
	 *            call
	 */
	IStatus copyFrom(IContentRepository source, IProgressMonitor monitor);

	/**
	 * Lists the node nls files already present in the artifact. They are
	 * relative to the location of the model. The returned Strings
	 * corresponding to <file#1>, <file#2>, ..., <file#n> from
	 * <installableUnitRootLocation>/nls/<file#i>
	 *  
	 */
	String[] getNLSFileList();

	/**
	 * Returns true if a p2 repository is stored in this repository.
	 * 
	 * @param monitor
	 *            A progress monitor used for progress report, can be null
	 */
	boolean containsP2Repository(IProgressMonitor monitor);

	/**
	 * Deletes the p2 repository (its metadata and artifact index files) stored in this repository.
	 */
	IStatus deleteP2Repository(IProgressMonitor monitor);

	/**
	 * Gets an input stream for the nls file corresponding to tagName
	 * 
	 * @param nlsFileName
	 * @return InputStream
	 */
	InputStream openNLSFileStream(String nlsFileName) throws IOException;

	// /////////////////////////////////////////////////////////////////////
	// The following are those APIs for repository writers.
	// /////////////////////////////////////////////////////////////////////

	/**
	 * Adds a language snippet with name nlsFileName to artifact.
	 */
	IStatus addNLSFile(String nlsFileName, InputStream stream)
			throws IOException;

	/**
	 * Applies the NLS data of the updated content to this repository.
	 */
	IStatus performNLSupdate(IContent updatedIContent);

	/**
	 * Tells whether this repository holds no content.
	 */
	boolean isEmpty();

	/**
	 * The files stored beside the element's own file, by simple file name, with their content
	 * info; empty when there are none.
	 */
	java.util.HashMap getSecondaryContentInfoMap();

	// /////////////////////////////////////////////////////////////////////
}
