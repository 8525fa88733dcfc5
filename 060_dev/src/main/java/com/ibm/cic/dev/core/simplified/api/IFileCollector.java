package com.ibm.cic.dev.core.simplified.api;

import com.ibm.cic.dev.core.build.internal.Exclusion;

import java.io.File;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Simple utility for collecting different artifact and metadata files for use in processing.
 * 
 */
public interface IFileCollector {

	/**
	 * Adds a metadata file to be scanned into the metadata repository
	 * 
	 * @param f
	 */
	public void addMetadataFile(File f);

	/**
	 * Adds a metadata file resource. 
	 * 
	 * @param f
	 */
	public void addMetadataFile(IFile f);

	/**
	 * Adds a metadata directory.
	 * Returns a 0 length list if the dir is unknown.
	 * 
	 * @param dir
	 * @param includeSubDirs
	 */
	public List<File> addMetadataDirectory(File dir, boolean includeSubDirs);

	/**
	 * Adds a metadata directory.
	 * Returns a 0 length list if the dir is unknown.
	 * 
	 * @param dir
	 * @param includeSubDirs
	 * @param exclude files to leave out.
	 */
	public List<File> addMetadataDirectory(File dir, boolean includeSubDirs, Exclusion exclude);

	/**
	 * Adds a metadata directory (Folder) resource.
	 * Returns <code>null</code> if the resource does not have an actual location.
	 * 
	 * @param container
	 * @param includeSubDirs
	 */
	public List<File> addMetadataDirectory(IContainer container, boolean includeSubDirs);

	/**
	 * Adds an artifact from a directory. All artifacts within the directory specified will be recognized according to the naming nomenclature and added as artifacts.
	 * 
	 * @param dir
	 * @param recursive indicates if sub-directories should be scanned.
	 */
	public void addArtifactFolder(File dir, boolean recursive);

	/**
	 * Adds an artifact from a directory. All artifacts within the directory specified will be recognized according to the naming nomenclature and added as artifacts.
	 * 
	 * @param dir
	 * @param recursive indicates if sub-directories should be scanned.
	 */
	public void addArtifactFolder(File dir, boolean recursive, Exclusion excludes);

	/**
	 * Adds an artifact from a directory resource. All artifacts within the directory specified will be recognized according to the naming nomenclature and added as artifacts.
	 * It is ignored if a resource does not have an actual location.
	 * 
	 * @param container
	 * @param recursive indicates if sub-directories should be scanned.
	 */
	public void addArtifactFolder(IContainer container, boolean recursive);

	/**
	 * Adds an artifact
	 * 
	 * @param f
	 */
	public void addArtifact(File f);

	/**
	 * Adds an artifact resource, ignored if it has no actual location
	 * 
	 * @param f
	 */
	public void addArtifact(IFile f);

	/**
	 * Returns all added metadata files
	 * 
	 * @param monitor
	 * @return
	 */
	public File[] getMetadataFiles(IProgressMonitor monitor);

	/**
	 * Returns all added artifact files.
	 * 
	 * @param monitor
	 * @return
	 */
	public File[] getArtifactFiles(IProgressMonitor monitor);

	/**
	 * True once any metadata file has been added, either directly or found in a directory. The
	 * files are not checked for existence, so getMetadataFiles may return files that cannot be
	 * read. In BaseFileCollector, a directory with no metadata files leaves this false.
	 */
	public boolean containsMetadata();
}
