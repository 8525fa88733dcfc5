/*
 * Wraps a simple artifact as a node of the authoring model: setArtifact copies its id, version,
 * extension and type into fields, builds the display text and creates an index entry that points
 * back at this node. Problems are collected with addProblem and removeProblem. updateProblems then
 * turns them into problem markers on the workspace file at the artifact's location, so the list
 * should be complete before that call.
 */
package com.ibm.cic.dev.core.model.internal;

import com.ibm.cic.common.xml.core.TextProblem;
import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.index.IArtifactEntry;
import com.ibm.cic.dev.core.internal.index.ArtifactEntry;
import com.ibm.cic.dev.core.model.IAuthorArtifact;
import com.ibm.cic.dev.core.model.IAuthorItem;
import com.ibm.cic.dev.core.model.ICICProject;
import com.ibm.cic.dev.core.simplified.api.ISimpleArtifact;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;

import org.osgi.framework.Version;

public class AuthorArtifact extends AuthorItem implements IAuthorArtifact {

	private static final String DISPLAY_W_EXT = "{0}_{1}(.{2})"; //$NON-NLS-1$
	private static final String DISPLAY_NO_EXT = "{0}_{1}"; //$NON-NLS-1$

	private String fId;
	private Version fVer;
	private byte fType;
	private ISimpleArtifact fArt;
	private ArtifactEntry fEntry;
	/**
	 * Holds TextProblem objects; membership is decided by their equals.
	 */
	private final ArrayList fProblems = new ArrayList();

	/**
	 * Passes null as the child comparator; the project and parent are kept by AuthorItem.
	 */
	public AuthorArtifact(ICICProject project, IAuthorItem parent) {
		super(project, parent, null);

	}

	public String getId() {
		return fId;
	}

	public Version getVersion() {
		return fVer;
	}

	public byte getType() {
		return fType;
	}

	/**
	 * Null until setArtifact has been called.
	 */
	public String getKey() {
		if (fArt != null) {
			return fArt.getKey();
		}
		return null;
	}

	public ISimpleArtifact getArtifact() {
		return fArt;
	}

	/**
	 * Needs a non-null artifact, since fArt is dereferenced at once.
	 */
	public void setArtifact(ISimpleArtifact simpleArtifact) {
		this.fArt = simpleArtifact;
		fId = fArt.getId();
		// A missing id becomes empty and a missing version 0.0.0, so the display never shows null;
		// e.g. id core, version 1.2.0 and extension jar give core_1.2.0(.jar), and with no
		// extension core_1.2.0.
		if (fId == null) {
			fId = ""; //$NON-NLS-1$
		}
		fVer = fArt.getVersion();
		if (fVer == null) {
			fVer = new Version(0, 0, 0);
		}
		String ext = getExtension();
		if (ext == null) {
			setDisplayString(MessageFormat.format(DISPLAY_NO_EXT, fId, fVer.toString()));
		} else {
			setDisplayString(MessageFormat.format(DISPLAY_W_EXT, fId, fVer.toString(), ext));
		}

		// map the simple artifact type to the model item type
		switch (simpleArtifact.getType()) {
		// Codes other than 1 to 4 leave fType as it was, 0 on a new object.
		case 1:
			fType = IAuthorItem.TYPE_PLUGIN_ARTIFACT;
			break;
		case 2:
			fType = IAuthorItem.TYPE_FEATURE_ARTIFACT;
			break;
		case 3:
			fType = IAuthorItem.TYPE_NATIVE_ARTIFACT;
			break;
		case 4:
			fType = IAuthorItem.TYPE_FILE_ARTIFACT;
			break;
		}
		// A fresh entry is made on each call, so getIndexEntry returns null before the first
		// setArtifact.
		fEntry = new ArtifactEntry();
		fEntry.setArtifact(this);
	}

	public IArtifactEntry getIndexEntry() {
		return (fEntry);
	}

	public String getExtension() {
		if (fArt != null) {
			return fArt.getExt();
		}
		return null;
	}

	/** Records a problem of the artifact (once); updateProblems writes the recorded ones. */
	public void addProblem(TextProblem problem) {
		if (!fProblems.contains(problem))
			fProblems.add(problem);
	}

	public void removeProblem(TextProblem problem) {
		fProblems.remove(problem);
	}

	/** Replaces the problem markers of the artifact's workspace file by the recorded problems. */
	public void updateProblems() {
		if (fArt == null)
			return;
		// The location is a file-system path; getFileForLocation gives null when it lies outside
		// the workspace, and then no markers are touched.
		IFile file = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(new Path(fArt.getLocationStr()));
		if (file == null || !file.exists())
			return;
		try {
			// Only markers of exactly the PROBLEM type directly on this file are removed before
			// the recorded ones are recreated, so repeated calls do not pile up markers.
			file.deleteMarkers(IMarker.PROBLEM, false, IResource.DEPTH_ZERO);
			for (int i = 0; i < fProblems.size(); i++) {
				TextProblem p = (TextProblem) fProblems.get(i);
				IMarker marker = file.createMarker(IMarker.PROBLEM);
				// Only severity and message are set, so the markers carry no line or character
				// range.
				marker.setAttribute(IMarker.SEVERITY, p.getSeverity());
				marker.setAttribute(IMarker.MESSAGE, p.getMessage());
			}
		} catch (CoreException e) {
			CICDevCore.getDefault().logException(e);
		}
	}
}
