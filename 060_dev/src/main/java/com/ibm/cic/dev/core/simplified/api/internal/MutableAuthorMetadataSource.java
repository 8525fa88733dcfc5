/*
 * Holds authoring content in memory, sorting each item passed to addContent into one of five lists
 * by kind. The getters return each list as a typed array, and getAllContent joins all five into
 * one array. The P2 metadata source is not derived from the content; it is whatever was last
 * passed to setP2MetadataSource.
 */
package com.ibm.cic.dev.core.simplified.api.internal;

import com.ibm.cic.dev.core.model.IAuthorAssembly;
import com.ibm.cic.dev.core.model.IAuthorContent;
import com.ibm.cic.dev.core.model.IAuthorFix;
import com.ibm.cic.dev.core.model.IAuthorOffering;
import com.ibm.cic.dev.core.model.IAuthorSU;
import com.ibm.cic.dev.core.model.IAuthorSUFragment;
import com.ibm.cic.dev.core.simplified.api.IAuthorMetadataSource;
import com.ibm.cic.p2.model.IP2MetadataSource;
import com.ibm.cic.p2.model.IP2Session;

import java.util.ArrayList;
import java.util.Vector;

import org.eclipse.core.runtime.IProgressMonitor;

public class MutableAuthorMetadataSource implements IAuthorMetadataSource {
	
	/**
	 * Each list only holds items whose kind matched it in addContent, which is what lets the typed
	 * toArray casts in the getters succeed.
	 */
	private Vector fOfferings = new Vector(2);
	private Vector fAssemblies = new Vector();
	private Vector fSUs = new Vector();
	private Vector fFixes ;
	private Vector fFragments = new Vector();
	private IP2MetadataSource fP2Source;
	
	public MutableAuthorMetadataSource() {
		super();
		fFixes = new Vector(0);
	}

	/**
	 * The result lists offerings, assemblies, SUs, fixes, then fragments; an empty source yields
	 * an empty array, not null.
	 */
	public IAuthorContent[] getAllContent(IProgressMonitor monitor) {
		ArrayList temp = new ArrayList();
		temp.addAll(fOfferings);
		temp.addAll(fAssemblies);
		temp.addAll(fSUs);
		temp.addAll(fFixes);
		temp.addAll(fFragments);
		IAuthorContent[] ret = new IAuthorContent[temp.size()];
		ret = (IAuthorContent[]) temp.toArray(ret);
		return ret;
		
	}
	
	public void setP2MetadataSource(IP2MetadataSource source) {
		fP2Source = source;
	}

	/**
	 * Session and monitor are ignored; the result is null until setP2MetadataSource has been
	 * called.
	 */
	public IP2MetadataSource getP2MetadataSource(IP2Session session,
			IProgressMonitor monitor) {
		return fP2Source;
	}

	public IAuthorAssembly[] getAssemblies(IProgressMonitor monitor) {
		IAuthorAssembly[] ret = new IAuthorAssembly[fAssemblies.size()];
		ret = (IAuthorAssembly[]) fAssemblies.toArray(ret);
		return ret;
	}
	public IAuthorFix[] getFixes(IProgressMonitor monitor) {
		IAuthorFix[] ret = new IAuthorFix[fFixes.size()];
		ret = (IAuthorFix[]) fFixes.toArray(ret);
		return ret;
	}

	public IAuthorSU[] getSUs(IProgressMonitor monitor) {
		IAuthorSU[] ret = new IAuthorSU[fSUs.size()];
		ret = (IAuthorSU[]) fSUs.toArray(ret);
		return ret;
	}

	public IAuthorSUFragment[] getSuFragments(IProgressMonitor monitor) {
		return (IAuthorSUFragment[]) fFragments.toArray(new IAuthorSUFragment[fFragments.size()]);
	}

	/**
	 * The first matching check wins, so an item that is both an offering and a fix goes only to
	 * offerings; null or any other kind is silently dropped.
	 */
	public void addContent(IAuthorContent content) {
		if (content instanceof IAuthorOffering) {
			fOfferings.add(content);
		} else if (content instanceof IAuthorFix) {
			fFixes.add(content);
		} else if (content instanceof IAuthorAssembly) {
			fAssemblies.add(content);
		} else if (content instanceof IAuthorSU) {
			fSUs.add(content);
		} else if (content instanceof IAuthorSUFragment) {
			fFragments.add(content);
		}
	}

	
}
