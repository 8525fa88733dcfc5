package com.ibm.cic.dev.core.model;

import com.ibm.cic.dev.core.AuthorProjectOptions;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * Authoring project: output location, filters, qualifier, artifact path and supplier settings.
 */
public interface IAuthorProject extends IAdaptable, ICICProject, IAuthorItem {

	boolean isOpen();

	IPath getOutputLocation();

	/**
	 * Filters are stored as paths; addFilter takes a container while the check and remove methods
	 * take relative paths.
	 */
	IPath[] getFilters();

	void addFilter(IContainer container);

	boolean containsFilter(IPath relPath);

	void removeFilter(IPath relPath);

	boolean isFiltered(IResource resource);

	/**
	 * When true, the output path is relative to the project.
	 */
	boolean isOutputRelative();

	/**
	 * The relative flag controls how newPath is interpreted.
	 */
	void setOutputPath(IPath newPath, boolean relative) throws CoreException;

	/**
	 * The committ flag is passed through unchanged to the implementation.
	 */
	void save(boolean committ) throws CoreException;

	/**
	 * Qualifier applied to versions in place of a generated one.
	 */
	String getFixedQualifier();

	void setFixedQualifier(String qual);

	IPath getArtifactPath();
	
	void setArtifactPath(IPath path);

	/**
	 * When simulate is true, reports what would be cleaned; the result is returned as a status.
	 */
	IStatus cleanOutput(IProgressMonitor monitor, boolean simulate);

	IVariableModel getVariableModel();

	boolean isOutputFolder(IFolder folder);

	/**
	 * Returns the project output
	 */
	IAuthorOutput getOutput();

	/**
	 * Returns true if the source file is part of the output folder
	 * @param sourceFile
	 */
	boolean isOutputSourceFile(ISourceFile sourceFile);

	/**
	 * return all source files found in the output folder
	 */
	ISourceFile[] getOutputSourceFiles();

	/**
	 * return all artifacts found in the output folder
	 */
	IAuthorArtifact[] getOutputArtifacts();

	IAuthorPropertiesFile getPropertiesFile(IFile file);

	/** The property file of the project with the simple name (for example messages.properties). */
	IAuthorPropertiesFile getOfferingPropertiesFile(String name);

	/** The assembly files of the project's output. */
	ISourceFile[] getOutputAssemblies();

	/** The options the project was configured with. */
	AuthorProjectOptions getOptions();

	IAuthorNLPropertyFileSet getNLSet(ISourceFile sourceFile);

	/**
	 * Chooses whether all artifacts are copied to the output.
	 */
	void setCopyAllArtifacts(boolean allArtifacts);

	boolean getCopyAllArtifacts();

	/**
	 * True if resource is a member of the output folder
	 * @param comp
	 */
	boolean isOutputResource(IResource comp);

	/**
	 * Looks up the output copy of a source file by its workspace file.
	 */
	ISourceFile getOutputSourceFile(IFile comp);

	/**
	 * Maps an output source file back to its authored source.
	 */
	ISourceFile getAuthoredSource(ISourceFile key);

	/**
	 * Supplier settings, read from the supplier and override files below.
	 */
	boolean useSupplier();

	void setUseSupplier(boolean set);

	IFile getSupplierFile();

	IFile getSupplierOverrideFile();

	boolean ignoreProjectsWithSupplier();

	void setIgnoreProjectWithSupplier(boolean set);

	/**
	 * Turns off the prerequisite check named by this method.
	 */
	boolean disable130PreReqCheck();

	void setDisable130PreReqCheck(boolean set);

}
