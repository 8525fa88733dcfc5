package com.ibm.cic.dev.core.model;

import com.ibm.cic.dev.core.index.IContentIndex;
import com.ibm.cic.common.xml.core.model.IProblem;
import com.ibm.cic.common.xml.core.model.IXMLModel;
import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;

/**
 * Represents a CIC source file which may contribute to the global model
 * 
 */
public interface ISourceFile extends IAuthorItem {

	/**
	 * domRequired asks for the DOM to be built while reading; read failures throw CoreException.
	 */
	void read(boolean domRequired) throws CoreException;

	IXMLModel getXMLModel();

	/**
	 * Part of the XML text where an error was reported.
	 */
	IXMLTextModelItem getErrorPart();

	IFile getCoreFile();

	File getFile();

	IAuthorContent getContent();

	/**
	 * Id of the workspace variable model file this source refers to.
	 */
	String getWorkspaceVariableModelFileId();

	IContentIndex getIndex();

	/**
	 * Get all problems detected on this source file.
	 */
	IProblem[] getProblems();

	/**
	 * Name used when other files refer to this source.
	 */
	String getReferenceFileName();

	/**
	 * Rebuilds the model from the current file contents.
	 */
	void refreshModel();
}
