package com.ibm.cic.dev.core.simplified.api;

import java.io.File;

/**
 * A native artifact built from files when its location is first asked for.
 */
public interface IGeneratedArtifact extends ISimpleArtifact {

	public void setOutputDir(File dir);

	public void setOverwrite(boolean value);

	public void setId(String id);

	public void setVersion(String version);

	/** Adds the file under its path relative to the folder; returns the entry name. */
	public String addFile(File f, File relative);
}
