/*
 * Answers authoring-repository lookups by scanning the source files of a project and of the
 * projects it references. Each typed find method delegates to findContent, which filters files by
 * content type and by contentMatchesIdVersionAndRange and then keeps the highest version among the
 * matches. The getAll methods apply only a type filter and return every match. No state is kept
 * besides the project, so every call rescans the workspace.
 */
package com.ibm.cic.dev.core.internal;

import com.ibm.cic.author.core.tools.VersionHolder;
import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.model.IAuthorAssembly;
import com.ibm.cic.dev.core.model.IAuthorContent;
import com.ibm.cic.dev.core.model.IAuthorFix;
import com.ibm.cic.dev.core.model.IAuthorOffering;
import com.ibm.cic.dev.core.model.IAuthorP2Reference;
import com.ibm.cic.dev.core.model.IAuthorProject;
import com.ibm.cic.dev.core.model.IAuthorRepositorySearch;
import com.ibm.cic.dev.core.model.IAuthorSU;
import com.ibm.cic.dev.core.model.IAuthorSUFragment;
import com.ibm.cic.dev.core.model.IAuthorShareableEntity;
import com.ibm.cic.dev.core.model.ISourceFile;
import com.ibm.cic.dev.core.utils.WorkspaceUtil;
import com.ibm.cic.p2.model.IP2InstallUnit;
import com.ibm.cic.p2.model.IP2MetadataSource;
import com.ibm.cic.p2.model.IP2Require;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.Version;

public class AuthorProjectSearch implements IAuthorRepositorySearch {

	/**
	 * Root of every search; referenced projects are pulled in by WorkspaceUtil.
	 */
	IAuthorProject project;

	public AuthorProjectSearch(IAuthorProject project) {
		this.project = project;
	}
	/**
	 * Returns the highest-versioned content of the given type whose id matches and whose version
	 * equals ver or lies in range, or null when nothing matches. Example: with files holding X 1.0
	 * and X 1.2, a query for X with ver 1.1 and range [1.0,2.0) accepts both files and returns X
	 * 1.2.
	 */
	private Object findContent(
			final Class type, 
			final String id, 
			final VersionRange range, 
			final Version ver) throws CoreException {
		ISourceFile[] files = WorkspaceUtil.findSourceInProjectAndReferences(
				project, new WorkspaceUtil.IAuthorContentFilter() {
					public boolean accept(IAuthorContent content) {
						if (!type.isInstance(content))
							return false;
						if (!contentMatchesIdVersionAndRange(
								content, id, ver, range))
							return false;
						return true;
					}
				});

		IAuthorContent content = processContent(files);
		// Callers cast the result to the requested type, so content of any other type is turned
		// into null here.
		if (content != null) {
			if (type.isInstance(content))
				return content;
		}
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	public IAuthorShareableEntity findShareableEntity(
			String id, 
			VersionRange tolerance, 
			Version ver, 
			IProgressMonitor monitor) throws CoreException {
		// The tolerance range lets a content version other than ver match.
		Object obj = findContent(IAuthorShareableEntity.class, id, tolerance, ver);
		if (obj != null)
			return (IAuthorShareableEntity)obj;
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	public IAuthorAssembly findAssembly(
			String id, Version ver, IProgressMonitor monitor) throws CoreException {
		// With no range, only an equal version matches, unless ver is null or empty, in which case
		// any version of the id does.
		Object obj = findContent(IAuthorAssembly.class, id, null, ver);
		if (obj != null)
			return (IAuthorAssembly)obj;
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	public IAuthorOffering findOffering(
			String id, 
			VersionRange tolerance, 
			Version ver, 
			IProgressMonitor monitor) throws CoreException {
		Object obj = findContent(IAuthorOffering.class, id, null, ver);
		if (obj != null)
			return (IAuthorOffering)obj;
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	public IAuthorFix findFix(
			String id, 
			VersionRange tolerance, 
			Version ver, 
			IProgressMonitor monitor) {
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	public IAuthorSUFragment findSuFragment(
			String id, 
			VersionRange tolerance, 
			Version ver, 
			IProgressMonitor monitor) {
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	public IAuthorSU findShareableUnit(
			String id, 
			VersionRange tolerance, 
			Version ver, 
			IProgressMonitor monitor) throws CoreException {
		Object obj = findContent(IAuthorSU.class, id, null, ver);
		if (obj != null)
			return (IAuthorSU)obj;
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	public IP2InstallUnit findP2Unit(IAuthorP2Reference ref) {
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	public IP2InstallUnit findP2Unit(IP2Require require) {
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean assemblyExists(String id, Version ver) {
		try {
			if (findAssembly(id, ver, new NullProgressMonitor()) != null)
				return true;
		} catch (CoreException ex) {
			// A failed search is logged and reported as "does not exist" rather than thrown.
			CICDevCore.getDefault().logException(ex);
		}
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	public void addContent(IAuthorContent content) {
	}

	/**
	 * {@inheritDoc}
	 */
	public IP2MetadataSource[] getAllP2Sources() {
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	public IP2InstallUnit findP2Unit(String id,
			String version) {
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	public IAuthorSUFragment[] getAllSUFragments() throws CoreException {
		ISourceFile[] files = WorkspaceUtil.findSourceInProjectAndReferences(
				project, new WorkspaceUtil.IAuthorContentFilter() {
					public boolean accept(IAuthorContent content) {
						if (content instanceof IAuthorSUFragment) {
							return true;
						}
						return false;
					}
				});
		// The filter admitted only files whose content is an IAuthorSUFragment, which the cast
		// below relies on; the array keeps the order that WorkspaceUtil returns.
		IAuthorSUFragment[] entities = new IAuthorSUFragment[files.length];
		for (int i = 0; i < entities.length; i++) {
			entities[i] = (IAuthorSUFragment)files[i].getContent();
		}
		return entities;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public IAuthorShareableEntity[] getAllSEs() throws CoreException {
		ISourceFile[] files = WorkspaceUtil.findSourceInProjectAndReferences(
				project, new WorkspaceUtil.IAuthorContentFilter() {
					public boolean accept(IAuthorContent content) {
						if (content instanceof IAuthorShareableEntity) {
							return true;
						}
						return false;
					}
				});
		// Same scheme as getAllSUFragments, with the filter admitting IAuthorShareableEntity
		// content.
		IAuthorShareableEntity[] entities = new IAuthorShareableEntity[files.length];
		for (int i = 0; i < entities.length; i++) {
			entities[i] = (IAuthorShareableEntity)files[i].getContent();
		}
		return entities;
	}

	/**
	 * The ids must be equal. A null or empty requested version matches any content version;
	 * otherwise an equal version matches. Failing that, a non-null range matches when it is the
	 * empty range or includes the content's version.
	 */
	private boolean contentMatchesIdVersionAndRange(IAuthorContent content, String id, Version version, VersionRange range) {
		String contentId = content.getId();
		Version contentVersion = content.getVersion();
		
		// Because the content's id is the receiver, a null requested id matches nothing.
		if (!contentId.equals(id))
			return false;
		
		// Example: content 1.2.0 with requested 1.2.0 returns true here; with requested 1.1.0 it
		// falls through to the range check.
		if (version == null
				|| version.equals(Version.emptyVersion)
				|| contentVersion.compareTo(version) == 0)
			return true;
		
		// Example: requested 1.1.0 with range [1.0.0,2.0.0) accepts content 1.2.0 but rejects
		// 2.0.0, because the upper bound is exclusive.
		if (range != null && version != null) {
			if (range.equals(VersionRange.emptyRange)) {
				return true;
			} else if (range.isIncluded(contentVersion)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns the content with the highest version among the given files.
	 */
	private IAuthorContent processContent(ISourceFile[] files) {
		VersionHolder holder = new VersionHolder();
		for (ISourceFile file : files) {
			holder.addVersion(file.getContent());
		}
		// The cast assumes the holder returns one of the IAuthorContent objects added above.
		return (IAuthorContent) holder.getHighest();
	}
}
