/*
 * Keeps offerings, assemblies, shareable units, fixes and fragments in separate vectors that
 * subclasses fill, plus a map from each content object to the file it came from. The getters copy
 * a vector into a typed array and ignore the monitor, and openStream uses the map to reopen a
 * content's file.
 */
package com.ibm.cic.dev.core.simplified.api.internal;

import com.ibm.cic.common.core.model.IAssembly;
import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IShareableUnit;
import com.ibm.cic.common.core.model.ISuFragment;
import com.ibm.cic.dev.core.simplified.api.IMetadataSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import org.eclipse.core.runtime.IProgressMonitor;

public class MetadataSource implements IMetadataSource {

	/**
	 * Raw vectors filled by subclasses; an element of the wrong type makes toArray in the matching
	 * getter throw ArrayStoreException.
	 */
	protected Vector fOfferings;
	protected Vector fAssemblies;
	protected Vector fSUs;
	protected Vector fFixes;
	protected Vector fFragments;
	/**
	 * Maps content to its source file; read and written only in the synchronized methods.
	 */
	private HashMap fContentMap;

	public MetadataSource() {
		fOfferings = new Vector();
		fAssemblies = new Vector();
		fSUs = new Vector();
		fFixes = new Vector();
		fFragments = new Vector();
		fContentMap = new HashMap();
	}

	public IAssembly[] getAssemblies(IProgressMonitor monitor) {
		IAssembly[] ret = new IAssembly[fAssemblies.size()];
		return (IAssembly[]) fAssemblies.toArray(ret);
	}

	public IOffering[] getOfferings(IProgressMonitor monitor) {
		IOffering[] ret = new IOffering[fOfferings.size()];
		return (IOffering[]) fOfferings.toArray(ret);
	}

	public IShareableUnit[] getShareableUnits(IProgressMonitor monitor) {
		IShareableUnit[] ret = new IShareableUnit[fSUs.size()];
		return (IShareableUnit[]) fSUs.toArray(ret);
	}

	public ISuFragment[] getSuFragments(IProgressMonitor monitor) {
		return (ISuFragment[]) fFragments.toArray(new ISuFragment[fFragments.size()]);
	}

	/**
	 * Order of the result: offerings, assemblies, shareable units, fixes, then fragments.
	 */
	public IContent[] getAllContent(IProgressMonitor monitor) {
		ArrayList temp = new ArrayList();
		temp.addAll(fOfferings);
		temp.addAll(fAssemblies);
		temp.addAll(fSUs);
		temp.addAll(fFixes);
		temp.addAll(fFragments);
		IContent[] content = new IContent[temp.size()];
		content = (IContent[])temp.toArray(content);
		temp.clear();
		return content;
	}

	/**
	 * Mapping the same content again replaces its file.
	 */
	protected synchronized void mapContent(IContent content, File f) {
		fContentMap.put(content, f);
	}

	/**
	 * Returns null for unmapped content and throws FileNotFoundException if the mapped file cannot
	 * be opened; the caller must close the returned stream.
	 */
	public synchronized InputStream openStream(IContent content) throws FileNotFoundException {
		File f = (File) fContentMap.get(content);
		if (f != null) {
			FileInputStream fin = new FileInputStream(f);
			return fin;
		}

		return null;
	}
	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.core.simplified.api.IMetadataSource#getFixes(org.eclipse.core.runtime.IProgressMonitor)
	 */
	public IFix[] getFixes(IProgressMonitor monitor) {
		IFix[] ret = new IFix[fFixes.size()];
		ret = (IFix[]) fFixes.toArray(ret);
		return ret;
	}

	public boolean hasP2Content(IProgressMonitor monitor) {
		return false;
	}

}
