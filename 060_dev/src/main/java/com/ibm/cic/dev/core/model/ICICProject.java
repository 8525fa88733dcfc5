/*
 * Declares a project of the authoring model: the workspace project and its name, build state, IM
 * compatibility versions, property listeners registered by namespace, and its source files grouped
 * as offerings, assemblies, fixes and SUs, plus its artifacts.
 */
package com.ibm.cic.dev.core.model;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.osgi.framework.Version;

/**
 * 
 * A project of the authoring model
 * 
 */
public interface ICICProject extends IAuthorItem {

	// ----------- Properties
	String PROP_COMPATIBILITY = "prop.comp";

	IProject getProject();

	String getName();

	/**
	 * Compares against a workspace IProject; this overloads Object.equals and does not override
	 * it.
	 */
	boolean equals(IProject iProject);

	boolean isBuilding();

	void dispose();

	Version getIMCompatibility();

	Version getProjectIMCompatibility();

	void setProjectStoredIMTarget(Version gluedMVersion);

	void addPropertyListener(String propNS, ICICPropertyListener listener);

	void removePropertyListener(ICICPropertyListener listener);

	// ----------- Data

	ISourceFile[] getSourceFiles();

	ISourceFile[] getOfferings();

	ISourceFile[] getAssemblies();

	ISourceFile[] getFixes();

	ISourceFile[] getSus();

	ISourceFile getSourceFile(IFile propertiesOverride);

	IAuthorArtifact[] getArtifacts();
}
