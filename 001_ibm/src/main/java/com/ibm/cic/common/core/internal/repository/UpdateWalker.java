/*
 * Pairs a target content with a modified content and carries the modified data into the target.
 * updateIncludes first copies identity, version and information through updateUnit. It then
 * dispatches by type to one of four hooks, which are empty here and are overridden by
 * UpdateOffering, UpdateIU, UpdateAssembly and UpdateSU. Each walker keeps a set of the objects it
 * has seen, so one instance processes a given object at most once. Exceptions from the hooks are
 * rethrown wrapped in InvocationTargetException.
 */
package com.ibm.cic.common.core.internal.repository;

import com.ibm.cic.common.core.model.IAssembly;
import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IShareableUnit;
import com.ibm.cic.common.core.model.Information;
import com.ibm.cic.common.core.model.SimpleIdentity;

import java.lang.reflect.InvocationTargetException;
import java.util.HashSet;
import java.util.Set;

import org.osgi.framework.Version;

/**
 * This class walks the include hierarchy in parallel and transfers data from
 * modified unit to target units across the tree.
 * 
 */
public class UpdateWalker {

	/**
	 * Update the target offering with information in modified
	 * 
	 * @param target
	 * @param modified
	 * @throws Exception
	 */
	public void updateOffering(IOffering target, IOffering modified)
			throws Exception {

	}

	/**
	 * Update the target assembly with information in modified
	 * 
	 * @param target
	 * @param modified
	 * @throws Exception
	 */
	public void updateAssembly(IAssembly target, IAssembly modified)
			throws Exception {

	}

	/**
	 * Update the target shareable unit with information in modified
	 * 
	 * @param target
	 * @param modified
	 * @throws Exception
	 */
	public void updateShareableUnit(IShareableUnit target,
			IShareableUnit modified) throws Exception {

	}

	/**
	 * Update the target iu with information in modified
	 * 
	 * @param target
	 * @param modified
	 * @throws Exception
	 */
	public void updateInstallableUnit(IInstallableUnit target,
			IInstallableUnit modified) throws Exception {

	}

	/**
	 * Update the target unit with information in modified
	 * 
	 * @param target
	 * @param modified
	 */
	public void updateUnit(IContent target, IContent modified) {
		IIdentity tid = target.getIdentity();
		IIdentity mid = modified.getIdentity();
		if (tid == null && mid != null) {
			// The identity is rebuilt from mid.getId(), so the target gets its own SimpleIdentity
			// instead of sharing modified's.
			target.setIdentity(new SimpleIdentity(mid.getId()));
		} else if (tid != null && mid == null) {
			target.setIdentity(null);
		} else if (tid != null && mid != null) {
			if (!tid.equals(mid)) {
				target.setIdentity(new SimpleIdentity(mid.getId()));
			}

		}
		// version
		Version tver = target.getVersion();
		Version mver = modified.getVersion();
		if (tver == null && mver != null) {
			target.setVersion(new Version(mver.toString()));
		} else if (tver != null && mver == null) {
			target.setVersion(null);
		} else if (tver != null && mver != null) {
			if (!tver.equals(mver)) {
				target.setVersion(new Version(mver.toString()));
			}
		}

		// information

		Information tinfo = target.getInformation();
		Information minfo = modified.getInformation();

		// A missing target Information is replaced by a new object built from modified's name and
		// description. An existing one that differs is edited in place by updateInformation.
		if (tinfo == null && minfo != null) {
			target.setInformation(new Information(minfo.getName(), minfo
					.getDescription()));
		} else if (tinfo != null && minfo == null) {
			target.setInformation(null);
		} else if (tinfo != null && minfo != null) {
			if (!tinfo.equals(minfo)) {
				updateInformation(tinfo, minfo);
			}
		}

	}

	/**
	 * Makes tinfo's name and description match minfo's, nulls included. Both arguments must be
	 * non-null, which updateUnit ensures before calling.
	 */
	protected void updateInformation(Information tinfo, Information minfo) {
		String tn = tinfo.getName();
		String mn = minfo.getName();
		if (tn == null && mn != null) {
			tinfo.setName(mn);
		} else if (tn != null && mn == null) {
			tinfo.setName(null);
		} else if (tn != null && mn != null) {
			if (!tn.equals(mn)) {
				tinfo.setName(mn);
			}
		}
		String td = tinfo.getDescription();
		String md = minfo.getDescription();
		if (td == null && md != null) {
			tinfo.setDescription(md);
		} else if (td != null && md == null) {
			tinfo.setDescription(null);
		} else if (td != null && md != null) {
			if (!td.equals(md)) {
				tinfo.setDescription(md);
			}
		}
	}

	/**
	 * Grows with every updateIncludes call and is never cleared, so it lasts as long as the
	 * walker. Membership relies on the contents' equals and hashCode.
	 */
	final private Set visitedContent = new HashSet();

	public final void updateIncludes(IContent target, IContent modified)
			throws InvocationTargetException {
		// Returns silently if either side was seen before. Examples are a repeated call with the
		// same pair, or a modified unit already paired with another target.
		if (visitedContent.contains(target) || visitedContent.contains(modified)) {
			
			return;
		}
		// Both sides are marked before any update runs, so if an update throws, a retry on the
		// same walker returns early without doing anything.
		visitedContent.add(target);
		visitedContent.add(modified);
		try {
			updateUnit(target, modified);
			// Branch order matters: an object implementing several of these interfaces takes the
			// first check that both sides pass. If no check passes for both sides, the else branch
			// throws.
			if (target instanceof IOffering && modified instanceof IOffering) {
				IOffering tO = (IOffering) target;
				IOffering mO = (IOffering) modified;
				updateOffering(tO, mO);
			} else if (target instanceof IInstallableUnit
					&& modified instanceof IInstallableUnit) {
				updateInstallableUnit((IInstallableUnit) target,
						(IInstallableUnit) modified);
			} else if (target instanceof IAssembly
					&& modified instanceof IAssembly) {
				IAssembly tA = (IAssembly) target;
				IAssembly mA = (IAssembly) modified;
				updateAssembly(tA, mA);
			} else if (target instanceof IShareableUnit
					&& modified instanceof IShareableUnit) {
				IShareableUnit tSU = (IShareableUnit) target;
				IShareableUnit mSU = (IShareableUnit) modified;
				updateShareableUnit(tSU, mSU);
			} else {
				// AssertionError is an Error, not an Exception, so the catch below does not wrap
				// it and it propagates unchanged.
				throw new AssertionError("unexpected unit type: " + target
						+ modified);
			}
		} catch (Exception e) {
			throw new InvocationTargetException(e);
		}
	}
}
