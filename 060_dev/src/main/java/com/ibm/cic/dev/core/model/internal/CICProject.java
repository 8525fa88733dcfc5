/*
 * Abstract model of one workspace project that keeps three lists: its source files, its artifacts,
 * and listeners registered for named properties. Subclasses fill the source and artifact lists
 * through the protected add, remove, set and clear methods. Callers read the lists back as new
 * arrays, or filtered by file type. Build problems surface here as problem markers rebuilt from an
 * array of statuses. The IM compatibility version is resolved here from preferences, and identity
 * rests on the wrapped IProject.
 */
package com.ibm.cic.dev.core.model.internal;

import com.ibm.cic.common.core.utils.Util;
import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.model.IAuthorArtifact;
import com.ibm.cic.dev.core.model.ICICProject;
import com.ibm.cic.dev.core.model.ICICPropertyListener;
import com.ibm.cic.dev.core.model.ISourceFile;
import com.ibm.cic.dev.core.preferences.ICompatibilityPreferences;
import com.ibm.cic.dev.core.simplified.api.ISimpleArtifact;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.osgi.framework.Version;

/**
 * Internal class used to model a CIC project
 *
 */
public abstract class CICProject extends AuthorItem implements ICICProject {

	protected CICWorkspace fRoot;
	protected IProject fCoreProject;
	protected boolean fBuilding;
	protected ArrayList fSourceFiles;

	private ArrayList fArtifacts;
	private ArrayList fPropListeners;

	public CICProject(CICWorkspace workspace, IProject project)
	{
		super(null,null,null);
		fCoreProject = project;
		fRoot = workspace;
		fPropListeners = new ArrayList(2);
		fSourceFiles = new ArrayList(2);
		fArtifacts = new ArrayList(2);
	}

	/**
	 * This overload is chosen only when the argument's static type is IProject; null on either
	 * side gives false.
	 */
	public boolean equals(IProject project) {
		if (project == null || fCoreProject == null) {
			return false;
		}
		return fCoreProject.equals(project);
	}

	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.core.model.ICICProject#getProject()
	 */
	public IProject getProject() {
		return fCoreProject;
	}

	public String getName() {
		if (fCoreProject != null) {
			return fCoreProject.getName();
		}
		return null;
	}

	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.core.model.ICICProject#isBuilding()
	 */
	public boolean isBuilding() {
		return fBuilding;
	}

	public void setBuilding(boolean value) {
		fBuilding = value;
	}

	public boolean equals(Object obj) {
		// Equal to the same IProject or to any project model wrapping it; hashCode uses the
		// wrapped project so it agrees.
		if (obj instanceof IProject) {
			return ((IProject)obj).equals(fCoreProject);
		}
		if (obj instanceof ICICProject) {
			ICICProject other = (ICICProject)obj;
			if (fCoreProject != null) {
				return fCoreProject.equals(other.getProject());
			}
		}
		return super.equals(obj);
	}

	public int hashCode() {
		return Util.hashCode(fCoreProject);
	}

	/**
	 * Pairs a property name with the listener to notify; one listener may be registered several
	 * times under different names.
	 */
	private static class PropListener {
		String Property;
		ICICPropertyListener Listener;
	}

	public void addPropertyListener(String property, ICICPropertyListener listener) {
		PropListener l = new PropListener();
		l.Property = property;
		l.Listener = listener;
		fPropListeners.add(l);
	}

	/**
	 * Removes every registration of the listener, whatever property it was added for; the iterator
	 * makes removal during the loop allowed.
	 */
	public void removePropertyListener(ICICPropertyListener listener) {
		for (Iterator iter = fPropListeners.iterator(); iter.hasNext();) {
			PropListener l = (PropListener)iter.next();
			if (listener.equals(l.Listener)) {
				iter.remove();
			}
		}
	}

	void firePropertyChanged(String prop, String value) {
		for (Iterator iter = fPropListeners.iterator(); iter.hasNext();) {
			PropListener l = (PropListener)iter.next();
			// Notifies only listeners registered under exactly this name, compared with equals and
			// so case-sensitive.
			if (l.Property.equals(prop)) {
				l.Listener.propertyChanged(this, prop, value);
			}
		}
	}

	protected void addSource(ISourceFile source) {
		// Duplicates are skipped by equals, unlike setSources, which adds the given array as is
		// after clearing.
		if (!fSourceFiles.contains(source)) {
			fSourceFiles.add(source);
		}
	}

	protected void removeSource(ISourceFile source) {
		fSourceFiles.remove(source);
	}

	protected void setSources(ISourceFile[] sources) {
		clearSources();
		for (int i = 0; i < sources.length; i++) {
			fSourceFiles.add(sources[i]);
		}
	}

	protected void clearSources() {
		fSourceFiles.clear();
	}

	protected void clearArtifacts() {
		fArtifacts.clear();
	}

	public IAuthorArtifact getArtifact(IFile f) {
		for (Iterator iter = fArtifacts.iterator(); iter.hasNext();) {
			IAuthorArtifact af = (IAuthorArtifact)iter.next();
			ISimpleArtifact simple = af.getArtifact();
			// Matching rests on the artifact's equals against the IFile; the first match wins, and
			// null means none.
			if ( simple.equals(f)) {
				return af;
			}
		}
		return null;
	}

	protected void addArtifact(IAuthorArtifact art) {
		if (!fArtifacts.contains(art)) {
			fArtifacts.add(art);
		}
	}

	protected void removeArtifact(IAuthorArtifact art) {
		fArtifacts.remove(art);
	}

	public IAuthorArtifact[] getArtifacts() {
		// Each call builds a new array, so callers can't change the internal list through it.
		IAuthorArtifact[] ret = new IAuthorArtifact[fArtifacts.size()];
		ret = (IAuthorArtifact[])fArtifacts.toArray(ret);
		return ret;
	}

	public byte getType() {
		return 0;
	}

	public ISourceFile[] getAssemblies() {
		return ModelUtility.getSourceFilesbyType(fSourceFiles, TYPE_ASSEMBLY_FILE);
	}

	public ISourceFile[] getFixes() {
		return ModelUtility.getSourceFilesbyType(fSourceFiles, TYPE_FIX_FILE);
	}

	public ISourceFile[] getOfferings() {
		return ModelUtility.getSourceFilesbyType(fSourceFiles, TYPE_OFFERING_FILE);
	}

	public ISourceFile[] getSourceFiles() {
		ISourceFile[] ret = new ISourceFile[fSourceFiles.size()];
		ret = (ISourceFile[])fSourceFiles.toArray(ret);
		return ret;
	}

	public ISourceFile[] getSus() {
		return ModelUtility.getSourceFilesbyType(fSourceFiles, TYPE_SU_FILE);
	}

	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.core.model.ICICProject#getSourceFile(org.eclipse.core.resources.IFile)
	 */
	public ISourceFile getSourceFile(IFile coreFile) {
				
		File f = coreFile.getLocation().toFile();
		for (Iterator iter = fSourceFiles.iterator(); iter.hasNext();) {
			ISourceFile next = (ISourceFile)iter.next();
			// A source with a workspace IFile is matched on that alone; only a source without one
			// is matched on its local file location.
			if (next.getCoreFile() != null) {
				if (next.getCoreFile().equals(coreFile)) {
					return next;
				}
			} else if (f != null && next.getFile() != null && f.equals(next.getFile())) {
				return next;
			}			
		}
		return null;
	}

	protected ISourceFile getSourceFile(File f) {
		for (Iterator iter = fSourceFiles.iterator(); iter.hasNext();) {
			ISourceFile next = (ISourceFile)iter.next();
			if (next.getFile() != null && next.getFile().equals(f)) {
				return next;
			}
		}
		return null;
	}

	protected void updateStatus(IStatus[] stats) {
		try {
			// Old problem markers on the project and its direct members are removed first, so the
			// markers always mirror the latest array; an empty array just clears them.
			fCoreProject.deleteMarkers(IMarker.PROBLEM, true, IResource.DEPTH_ONE);
			for (int i = 0; i < stats.length; i++) {
				IMarker marker = fCoreProject.createMarker(IMarker.PROBLEM);
				// Only ERROR and WARNING set a severity; any other status gets a marker with just
				// its message.
				if (stats[i].getSeverity() == IStatus.ERROR) {
					marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_ERROR);
				}
				else if (stats[i].getSeverity() == IStatus.WARNING) {
					marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_WARNING);
				}
				marker.setAttribute(IMarker.MESSAGE, stats[i].getMessage());
			}
		} catch (CoreException e) {
			// A marker failure is logged and ends the loop, so later statuses get no marker.
			CICDevCore.getDefault().logException(e);
		}
	}

	/**
	 * Get the version of IM we're compatible with
	 */
	public Version getIMCompatibility() {
		ICompatibilityPreferences prefs = CICDevCore.getDefault().getCompatibilityPreferences();
		Version imTargetVersion = prefs.getCompatibilityVersion();

		// The global preference version is kept unless global compatibility is off and the project
		// stores its own version; with global off and nothing stored, the global one is still
		// returned.
		if (!prefs.useGlobalCompatibility()) {
			Version projectStoredVersion = getProjectIMCompatibility();
			if ( projectStoredVersion != null) {
				imTargetVersion = projectStoredVersion;
			}
		}
		return imTargetVersion;
	}
}
