package com.ibm.cic.dev.core.gen;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;

/**
 * Generates the Ant build file of an authoring project for the offerings, shareable entities and
 * fixes added to it.
 */
public interface IBuildFileGenerator {

	public void addOffering(String id, String version, String tolerance);

	public void addShareableEntity(String id, String version, String tolerance);

	public void addFix(String id, String version, String tolerance);

	public void setProjectName(String project);

	public void setIndent(boolean tabs, int initialIndent);

	public void setLineDelim(String delim);

	public void addCustomProperties(File properties) throws CoreException;

	/** The text of the build file. */
	public String generate() throws CoreException;

	public void write(IFile destination, String contents) throws CoreException;

	public void write(File destination, String contents) throws IOException;
}
