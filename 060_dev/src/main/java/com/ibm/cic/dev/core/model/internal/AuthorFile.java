/*
 * Base for model items backed by one workspace file: problems are collected with addProblem,
 * emptied with clearProblems and written out by updateMarkers, which deletes the file's old
 * problem markers and makes one marker per collected problem through createMarker. hasErrors joins
 * the children's state from AuthorItem with these problems. equals matches any item or IFile that
 * refers to the same file.
 */
package com.ibm.cic.dev.core.model.internal;

import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.model.IAuthorFile;
import com.ibm.cic.dev.core.model.IAuthorItem;
import com.ibm.cic.common.xml.core.model.IProblem;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public abstract class AuthorFile extends AuthorItem implements IAuthorFile {

	protected IFile fFile;

	private static final String[] MARKER_ATTRS = { IMarker.SEVERITY, IMarker.LINE_NUMBER, IMarker.MESSAGE,
			IMarker.CHAR_START, IMarker.CHAR_END, };

	/**
	 * Duplicates are kept, so clearProblems is needed before a new pass or earlier problems are
	 * written again.
	 */
	private ArrayList fProblems; // IProblems reported for this file

	public AuthorFile(IAuthorItem parent, IFile file, Comparator childComparator) {
		super(parent.getCICProject(), parent, childComparator);
		fFile = file;
		fProblems = new ArrayList();
	}

	// IAuthorFile

	public void addProblem(IProblem problem) {
		fProblems.add(problem);
	}

	public IFile getFile() {
		return fFile;
	}

	public void clearProblems() {
		fProblems.clear();
	}

	public void updateMarkers() {
		try {
			// When the file is missing or its project is closed nothing is written and the list
			// stays as it is.
			if (fFile.isAccessible()) {
				// replace the problem markers with the current problems
				fFile.deleteMarkers(IMarker.PROBLEM, true, IResource.DEPTH_ONE);
				// Syncs the file with the file system after deleting; null means no progress
				// monitor.
				fFile.refreshLocal(IResource.DEPTH_ONE, null);
				Iterator iter = fProblems.iterator();
				while (iter.hasNext()) {
					createMarker((IProblem) iter.next());
				}
			}
		} catch (CoreException e) {
			CICDevCore.getDefault().logException(e);
		}
	}

	public boolean hasErrors() {
		boolean ret = super.hasErrors();
		// Children are asked first; the file's own problems are scanned only when no child has an
		// error.
		if (!ret) {
			Iterator iter = fProblems.iterator();
			while (iter.hasNext()) {
				IProblem p = (IProblem) iter.next();
				if (p.getSeverity() == IMarker.SEVERITY_ERROR) {
					return true;
				}
			}
		}
		return ret;
	}

	public void createMarker(IProblem problem) throws CoreException {
		IMarker marker = fFile.createMarker(IMarker.PROBLEM);
		// Values line up by index with MARKER_ATTRS; the end is offset plus length, e.g. offset 40
		// and length 6 give a range from 40 to 46.
		Object[] values = { new Integer(problem.getSeverity()), new Integer(problem.getLineNumber()),
				problem.getMessage(), new Integer(problem.getOffset()),
				new Integer(problem.getOffset() + problem.getLength()), };
		marker.setAttributes(MARKER_ATTRS, values);
	}

	public void delete(IProgressMonitor monitor) throws CoreException {
		fFile.delete(true, monitor);
	}

	public IFile[] getForceCloseFiles() {
		return new IFile[] { fFile, };
	}

	public IFile[] getRequiredSaveFiles() {
		return new IFile[] {};
	}

	// Object

	public boolean equals(Object obj) {
		// An item whose getFile is null falls through to the IFile check and then to the inherited
		// equals.
		if (obj instanceof IAuthorFile) {
			IFile f = ((IAuthorFile) obj).getFile();
			if (f != null) {
				return f.equals(fFile);
			}
		}
		if (obj instanceof IFile) {
			return ((IFile) obj).equals(fFile);
		}
		return super.equals(obj);
	}

}
