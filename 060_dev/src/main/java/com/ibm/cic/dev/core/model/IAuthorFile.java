/*
 * Declares a workspace file item that collects problems, clears them and updates markers.
 */
package com.ibm.cic.dev.core.model;

import com.ibm.cic.common.xml.core.model.IProblem;

import org.eclipse.core.resources.IFile;

public interface IAuthorFile extends IAuthorItem {

	IFile getFile();

	void addProblem(IProblem problem);

	void clearProblems();

	void updateMarkers();

}
