/*
 * Abstract base for build-file generators. It gathers offerings, shareable entities and fixes as
 * OpId entries that carry a version tolerance, and holds a project name, an ANTFactory and the
 * project's Ant preferences. Subclasses read the gathered entries through the protected array
 * getters. Contents are written either through the workspace, as an IFile followed by a project
 * refresh, or straight to a java.io.File. The indent and delimiter setters are empty here, so
 * calls to them have no effect.
 */
package com.ibm.cic.dev.core.gen.internal;

import com.ibm.cic.author.core.internal.operations.OpId;
import com.ibm.cic.common.core.model.SimpleIdentity;
import com.ibm.cic.common.core.utils.Encodings;
import com.ibm.cic.common.core.utils.FileUtil;
import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.gen.IBuildFileGenerator;
import com.ibm.cic.dev.core.internal.Messages;
import com.ibm.cic.dev.core.model.IAuthorProject;
import com.ibm.cic.dev.core.model.ant.ANTFactory;
import com.ibm.cic.dev.core.preferences.IANTPreferences;
import com.ibm.cic.dev.core.utils.EclipseUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.Version;

public abstract class BaseBuildFileGenerator implements IBuildFileGenerator {

	protected ArrayList fOfferings;
	protected IAuthorProject fProject;
	protected ArrayList fSEs;
	protected ArrayList fFixes;
	protected String fName;
	protected ANTFactory fFactory;
	protected IANTPreferences fPrefs;

	public BaseBuildFileGenerator(IAuthorProject project) {
		fProject = project;
		fOfferings = new ArrayList();
		fSEs = new ArrayList();
		fFixes = new ArrayList();
		fFactory = new ANTFactory();
		// Preferences are looked up once for the wrapped Eclipse project, and addCustomProperties
		// forwards to this same object.
		fPrefs = CICDevCore.getDefault().getANTPreferences(project.getProject());
	}

	public void addOffering(String id) {
		// Uses the empty version and EclipseUtils.EMPTY_TOLERANCE as defaults, and
		// removeOffering(String) builds its key from the same defaults.
		addOffering(id, Version.emptyVersion.toString(), EclipseUtils.EMPTY_TOLERANCE.toString());
	}

	@Override
	public void addOffering(String id, String version, String tolerance) {
		// The strings are parsed here, so a malformed version makes the Version constructor throw
		// IllegalArgumentException before anything is added.
		OpId oid = new OpId(new SimpleIdentity(id), new Version(version));
		oid.setTolerance(new VersionRange(tolerance));
		fOfferings.add(oid);
	}

	public void removeOffering(String id) {
		removeOffering(id, Version.emptyVersion, EclipseUtils.EMPTY_TOLERANCE);
	}

	public void removeOffering(String id, Version version, VersionRange tolerance) {
		OpId oid = new OpId(new SimpleIdentity(id), version);
		oid.setTolerance(tolerance);
		// List.remove drops only the first entry equal to this key and does nothing when none
		// matches.
		fOfferings.remove(oid);
	}

	protected OpId[] getOfferings() {
		OpId[] ret = new OpId[fOfferings.size()];
		// The presized array is filled and returned, so an empty list yields an empty array, never
		// null.
		return (OpId[])fOfferings.toArray(ret);
	}

	protected OpId[] getSEs() {
		OpId[] ret = new OpId[fSEs.size()];
		return (OpId[])fSEs.toArray(ret);
	}

	@Override
	public void addShareableEntity(String id, String version, String tolerance) {
		OpId seid = new OpId(new SimpleIdentity(id), new Version(version));
		seid.setTolerance(new VersionRange(tolerance));
		fSEs.add(seid);
	}

	protected OpId[] getFixes() {
		OpId[] ret = new OpId[fFixes.size()];
		return (OpId[])fFixes.toArray(ret);
	}

	@Override
	public void addFix(String id, String version, String tolerance) {
		OpId fixid = new OpId(new SimpleIdentity(id), new Version(version));
		fixid.setTolerance(new VersionRange(tolerance));
		fFixes.add(fixid);
	}

	@Override
	public void setProjectName(String project) {
		fName = project;
	}

	protected ANTFactory getAntFactory() {
		return fFactory;
	}

	@Override
	public void setIndent(boolean tabs, int initialIndent) {
	}

	@Override
	public void setLineDelim(String delim) {
	}

	@Override
	public void addCustomProperties(File properties) throws CoreException {
		fPrefs.addCustomProperties(properties);
	}

	@Override
	public void write(IFile destination, String contents) throws CoreException {
		write(destination, contents, true);
	}

	/**
	 * A null contents or a null destination raises CoreException. When the file exists and
	 * overwrite is false, the method returns without writing.
	 */
	public void write(IFile destination, String contents, boolean overwrite) throws CoreException {
		if(contents == null)
			throw new CoreException(new Status(IStatus.ERROR, "com.ibm.cic.dev.core", Messages.BuildFileGen_null_contents)); //$NON-NLS-1$
		if(destination == null)
			throw new CoreException(new Status(IStatus.ERROR, "com.ibm.cic.dev.core", Messages.BuildFileGen_null_file)); //$NON-NLS-1$

		if(destination.exists() && !overwrite)
			return;

		InputStream in = null;
		InputStream _in = null;
		// Each stream can be read only once, so two are made. A missing file is first created from
		// one, then setContents writes the other over it; an existing file only gets setContents.
		try {
			in = Encodings.UTF8.toInputStream(contents);
			_in = Encodings.UTF8.toInputStream(contents);
			if(!destination.exists())
				destination.create(_in, true, new NullProgressMonitor());
			destination.setContents(in, true, true, new NullProgressMonitor());
			// Refreshing the whole project to infinite depth keeps the workspace view in step with
			// the new contents.
			fProject.getProject().refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
		}
		finally {
			// Both streams are closed here even when create or setContents throws.
			FileUtil.close(in);
			FileUtil.close(_in);
		}

	}

	@Override
	public void write(File destination, String contents) throws IOException {
		write(destination, contents, true);
	}

	public void write(File destination, String contents, boolean overwrite) throws IOException {
		FileUtil.writeFile(destination, contents, !overwrite);
	}

}
