/*
 * Computes the dependency closure of a set of install units over one or more metadata sources. The
 * constructor fixes the sources, a context dictionary and the slicing flags. compute adapts each
 * unit and each source to the p2 types, slices all sources together with a permissive slicer and,
 * if the status allows, stores the sliced queryable for getResults. setSourceRepositories replaces
 * the sources used by the next compute.
 */
package com.ibm.cic.p2.model.internal;

import com.ibm.cic.p2.model.IP2Closure;
import com.ibm.cic.p2.model.IP2ClosureSet;
import com.ibm.cic.p2.model.IP2InstallUnit;
import com.ibm.cic.p2.model.IP2MetadataSource;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.equinox.internal.p2.director.PermissiveSlicer;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.query.CompoundQueryable;
import org.eclipse.equinox.p2.query.IQueryable;

@SuppressWarnings("restriction")
public class P2Closure implements IP2Closure {
	/**
	 * Set only by a compute call whose status is not an error; a later failing call leaves any
	 * earlier value in place.
	 */
	private IP2ClosureSet fResult;
	private IP2MetadataSource[] fMetadata;
	private Dictionary fContext;
	private boolean fOptionalDeps;
	private boolean fGreedy;
	private boolean fEvalFilterTo;
	private boolean fStrictDeps;
	private boolean fFilteredRequirements;
	private boolean fFullClosure;

	/**
	 * The five slicer flags reach PermissiveSlicer unchanged and in this order; fullClosure is
	 * read only by compute, to turn slicer warnings into a failure.
	 */
	public P2Closure(IP2MetadataSource[] sources, Dictionary p2Context, boolean includeOptionalDeps, boolean everythingGreedy, boolean evalFilterTo, boolean considerOnlyStrictDeps, boolean onlyFilteredRequirements,  boolean fullClosure){
		fMetadata = sources;
		fFullClosure = fullClosure;
		fContext = p2Context;
		fOptionalDeps = includeOptionalDeps;
		fGreedy = everythingGreedy;
		fEvalFilterTo = evalFilterTo;
		fStrictDeps = considerOnlyStrictDeps;
		fFilteredRequirements = onlyFilteredRequirements;
	}

	/*(non-Javadoc)
	 * @see com.ibm.cic.p2.model.IP2Closure#setSourceRepositories(com.ibm.cic.p2.model.IP2MetadataSource[])
	 */
	public void setSourceRepositories(IP2MetadataSource[] sources) {
		fMetadata = sources;
	}

	
	/**
	 * Shared by all instances and filled on first use by compute, so later calls skip the
	 * Class.forName lookup.
	 */
	static Class iInstallableUnitClass = null;
	static Class metadataRepositoryClass = null;
	/*(non-Javadoc)
	 * @see com.ibm.cic.p2.model.IP2Closure#compute(com.ibm.cic.p2.model.IP2InstallUnit[], org.eclipse.core.runtime.IProgressMonitor)
	 */

	public IStatus compute(IP2InstallUnit[] units, IProgressMonitor monitor) {
		// A null monitor is replaced so that slice and the finally block can use it without
		// checks.
		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}
		try {
			IInstallableUnit[] ius = new IInstallableUnit[units.length];
			for (int i = 0; i < ius.length; i++) {
				IP2InstallUnit unit = units[i];
				Class adapterClass = iInstallableUnitClass;
				if (adapterClass == null) {
					// resolve the adapter class lazily and cache it
					try {
						adapterClass = Class.forName("org.eclipse.equinox.p2.metadata.IInstallableUnit");
					} catch (ClassNotFoundException e) {
						// A missing p2 class surfaces as an Error, not as a returned status.
						throw new NoClassDefFoundError(e.getMessage());
					}
					iInstallableUnitClass = adapterClass;
				}
				ius[i] = (IInstallableUnit) unit.getAdapter(adapterClass);
			}
	
			IQueryable[] query = new IQueryable[fMetadata.length];
	
			for (int i = 0; i < fMetadata.length; i++) {
				IP2MetadataSource source = fMetadata[i];
				Class adapterClass = metadataRepositoryClass;
				if (adapterClass == null) {
					// resolve the adapter class lazily and cache it
					try {
						adapterClass = Class.forName("org.eclipse.equinox.p2.repository.metadata.IMetadataRepository");
					} catch (ClassNotFoundException e) {
						throw new NoClassDefFoundError(e.getMessage());
					}
					metadataRepositoryClass = adapterClass;
				}
				query[i] = ((IQueryable) source.getAdapter(adapterClass));
			}
	
			// The compound queryable lets the slicer search every source as one, following the
			// order of fMetadata.
			CompoundQueryable quearyable = new CompoundQueryable(query);
			PermissiveSlicer slicer = new PermissiveSlicer(quearyable, toMap(fContext), fOptionalDeps, fGreedy, fEvalFilterTo, fStrictDeps,
					fFilteredRequirements);
			  IQueryable q = slicer.slice(ius, monitor);
			  MultiStatus ms = slicer.getStatus();
			  // Any error from slicing ends compute at once, without storing a result.
			  if(ms.matches(IStatus.ERROR)){
				  return ms;
			  }else if(fFullClosure){
				  if(ms.matches(IStatus.WARNING)){					  
					  IStatus[] children = ms.getChildren();
					  for (int i = 0; i < children.length; i++) {
						// Each child is copied as an ERROR, whatever its own severity, keeping its
						// message and exception. Adding these raises the multi-status to ERROR, so
						// the caller sees a failure and no result is stored.
						Status err = new Status(IStatus.ERROR, "com.ibm.cic.p2.model", children[i].getMessage(), children[i].getException());
						ms.add(err);
					  }
					  return ms;
				  }
			  }
			  fResult = new P2ClosureSet(q);
			  return ms;
		}finally{
			monitor.done();
		}
	}

	/**
	 * A null context stays null. Otherwise each key and value becomes a string through
	 * String.valueOf, so an Integer key 1 with Boolean value true is stored as "1" mapped to
	 * "true".
	 */
	private static Map<String, String> toMap(Dictionary context) {
		if (context == null) {
			return null;
		}
		Map<String, String> map = new HashMap<String, String>();
		for (Enumeration keys = context.keys(); keys.hasMoreElements();) {
			Object key = keys.nextElement();
			map.put(String.valueOf(key), String.valueOf(context.get(key)));
		}
		return map;
	}

	/*(non-Javadoc)
	 * @see com.ibm.cic.p2.model.IP2Closure#getResults()
	 */
	public IP2ClosureSet getResults() {
		// Null until a compute call succeeds.
		return fResult;
	}
}
