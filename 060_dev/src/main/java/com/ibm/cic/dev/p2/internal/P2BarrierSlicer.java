package com.ibm.cic.dev.p2.internal;

import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.p2.ops.IP2MetadataLocator;
import com.ibm.cic.p2.model.IP2ArtifactKey;
import com.ibm.cic.p2.model.IP2InstallUnit;
import com.ibm.cic.p2.model.IP2Require;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;

/**
 * An implementation of a Slicing object for P2 metadata.
 */
public class P2BarrierSlicer {
	/**
	 * A locator for metadata.
	 */
	protected IP2MetadataLocator fLocator;

	/**
	 * The set of metadata resulting from slicing the catalog.
	 */
	protected HashSet fResults;

	/**
	 * The set of artifacts to go with the results
	 */
	protected ArrayList fArtifacts;

	/**
	 * An arraylist of barriers that set bounds on what to traverse past.
	 */
	protected ArrayList fUnitBarriers;

	/**
	 * The list of units that are always included.
	 */
	protected ArrayList fDefUnits;

	/**
	 * A guidance object for how the slicer should handle missing units.
	 * If a required piece is missing, its status comes from here.
	 * */
	protected IMissingUnitGuidance fGuidance;

	/**
	 * Constructor
	 * @param locator
	 */
	public P2BarrierSlicer(IP2MetadataLocator locator) {
		fLocator = locator;
		fResults = new HashSet();
		fArtifacts = new ArrayList();
		fUnitBarriers = new ArrayList();
		fDefUnits = new ArrayList();
	}

	/**
	 * Adds an install unit and its artifacts to the results set. Units
	 * already in the results are skipped.
	 * @param iu
	 */
	public void addToResults(IP2InstallUnit iu) {
		// Units already present are skipped entirely, so their artifacts are not re-added.
		// Artifacts are de-duplicated with a linear contains and keep first-seen order.
		if (!fResults.contains(iu)) {
			fResults.add(iu);
			IP2ArtifactKey[] arts = iu.getArtifacts();
			for (int i = 0; i < arts.length; i++) {
				if (!fArtifacts.contains(arts[i]))
					fArtifacts.add(arts[i]);
			}
		}
	}

	/**
	 * Determines from a set of install units which is the appropriate lineup
	 * for the RCP in question.
	 * @param rcp
	 * @return An install unit if the lineup is found.
	 */
	public IP2InstallUnit findLineupFor(IP2InstallUnit rcp, IP2InstallUnit[] test) {
		// Returns the first unit in test with a requirement named after rcp's id that rcp
		// satisfies. The array order decides ties; the result is null if none match.
		for (int i = 0; i < test.length; i++) {
			IP2Require[] reqs = test[i].getRequires();
			for (int j = 0; j < reqs.length; j++) {
				if (reqs[j].getName().equals(rcp.getId()) && rcp.satisfies(reqs[j]))
					return test[i];
			}
		}
		return null;
	}

	/**
	 * Returns the requirement for org.eclipse.rcp.configuration.feature.group
	 * from a given lineup.
	 * @param rcpLineup
	 * @return the configuration requirement, or null if there is none
	 */
	public IP2Require getRCPConfig(IP2InstallUnit rcpLineup) {
		IP2Require[] reqs = rcpLineup.getRequires();
		for (int i = 0; i < reqs.length; i++) {
			if (reqs[i].getName().equals(RCP_CONFIG))
				return reqs[i];
		}
		return null;
	}

	/**
	 * With a null rcp the default config unit is looked up at "0.0.0" and no error is recorded.
	 * Otherwise every failure adds an error to ms and returns null.
	 */
	private IP2InstallUnit resolveRCPComp(IP2InstallUnit rcp, MultiStatus ms) {
		if (rcp == null)
			return fLocator.findUnit(RCP_CONFIG, "0.0.0");
		IP2InstallUnit[] lineups = fLocator.findIU(RCP_ID_LINEUP);
		IP2InstallUnit rcpLineup = findLineupFor(rcp, lineups);
		if (rcpLineup == null) {
			ms.add(CICDevCore.getDefault().createErrorStatus("Unable to locate RCP lineup IU:" + RCP_ID_LINEUP, null));
			return null;
		}
		IP2Require rcpConfReq = getRCPConfig(rcpLineup);
		if (rcpConfReq == null) {
			ms.add(CICDevCore.getDefault().createErrorStatus("Unable to locate org.eclipse.rcp.configuration.feature.group requirement in lineup.", null));
			return null;
		}
		return fLocator.resolveRequire(rcpConfReq);
	}

	/**
	 * Adds the default units to the result set of the op and slices
	 * the RCP config feature group.
	 */
	public IStatus addDefaultUnits() {
		return addDefaultUnits(null);
	}

	/**
	 * Adds the default units to the result set of the op and slices
	 * the RCP config feature group.
	 * 
	 * this differs from <code>addDefaultUnits()</code> in that it allows you to specify the
	 * RCP whose RCP config iu you want to slice.  If you specified null, it will slice
	 * the default of org.eclipse.rcp.configuration.feature.group
	 */
	public IStatus addDefaultUnits(IP2InstallUnit rcp) {
		// Missing default units only produce warnings, but resolveRCPComp may add errors to the
		// same status.
		MultiStatus ms = OpUtils.newMultiStatus();
		IP2InstallUnit rcpConf = resolveRCPComp(rcp, ms);
		IP2InstallUnit defUpdate = fLocator.findUnit(TOOLING_UPDATE_FEATURE_DEFAULT, "0.0.0");
		IP2InstallUnit defBundle = fLocator.findUnit(TOOLING_OSGI_BUNDLE_DEFAULT, "0.0.0");
		IP2InstallUnit jreUnit = fLocator.findUnit(A_JRE, "0.0.0");
		IP2InstallUnit jreSEUnit = fLocator.findUnit(A_JRE_SE, "0.0.0");
		IStatus warn;
		if (defUpdate == null) {
			warn = CICDevCore.getDefault().createWarningStatus(
					com.ibm.cic.dev.core.internal.Messages.bind(com.ibm.cic.dev.core.internal.Messages.P2BarrierSlicer_errMissingDefIUFragment,
									TOOLING_UPDATE_FEATURE_DEFAULT), null);
			ms.add(warn);
		} else
			addToResults(defUpdate);
		if (defBundle == null) {
			warn = CICDevCore.getDefault().createWarningStatus(
					com.ibm.cic.dev.core.internal.Messages.bind(com.ibm.cic.dev.core.internal.Messages.P2BarrierSlicer_errMissingDefIUFragment,
									TOOLING_OSGI_BUNDLE_DEFAULT), null);
			ms.add(warn);
		} else
			addToResults(defBundle);
		// The warning is raised only when both JRE units are missing. At most one JRE unit is
		// added, and a.jre.javase is preferred over a.jre.
		if ((jreUnit == null) && (jreSEUnit == null)) {
			warn = CICDevCore.getDefault().createWarningStatus(
					com.ibm.cic.dev.core.internal.Messages.bind(com.ibm.cic.dev.core.internal.Messages.P2BarrierSlicer_errMissingDefIUFragment,
									A_JRE + " or " + A_JRE_SE), null); //$NON-NLS-1$
			ms.add(warn);
		}
		if (jreSEUnit != null)
			addToResults(jreSEUnit);
		else if (jreUnit != null)
			addToResults(jreUnit);
		if (rcpConf != null) {
			// Slicing must come before addToResults. sliceInstallUnit returns at once for a unit
			// already in the results, so reversing the order would skip its requirements. The
			// returned status is discarded here.
			sliceInstallUnit(rcpConf);
			addToResults(rcpConf);
		} else {
			// When resolveRCPComp already failed, ms can hold both its error and this warning.
			warn = CICDevCore.getDefault().createWarningStatus(
					com.ibm.cic.dev.core.internal.Messages.bind(com.ibm.cic.dev.core.internal.Messages.P2BarrierSlicer_errMissingDefIUFragment,
									RCP_CONFIG), null);
			ms.add(warn);
		}
		return ms;
	}

	/**
	 * Slices the fragments of the install unit.
	 * @param unit
	 */
	public void sliceFragments(IP2InstallUnit unit) {
		// The status of each fragment slice is discarded.
		IP2InstallUnit[] frags = fLocator.findFragmentsOf(unit);
		for (int i = 0; i < frags.length; i++) {
			sliceInstallUnit(frags[i]);
		}
	}

	/**
	 * This is the main call in this class. 
	 *     Start with what the unit contains artifact wise
	 *         Add the reqs for those artifacts 
	 *         Get units for those requests
	 *     Expand the units names to artifacts
	 * @param unit
	 * @return status in case it was important
	 */
	public IStatus sliceInstallUnit(IP2InstallUnit unit) {
		MultiStatus ms = OpUtils.newMultiStatus();
		// Units are marked as sliced before their requirements are followed. A cycle in the
		// requirements therefore ends here instead of recursing forever.
		if (fResults.contains(unit)) {
			return Status.OK_STATUS;
		}
		addToResults(unit);

		IP2Require[] iuReqs = unit.getRequires();
		for (int i = 0; i < iuReqs.length; i++) {
			checkRequirement(ms, unit, iuReqs[i]);
		}
		//Don't add fragments if there were problems with compiling this tree.
		//Everything seems okay add the fragments.
		if (!ms.matches(IStatus.ERROR)) {
			sliceFragments(unit);
		}
		return ms;
	}

	private void checkRequirement(MultiStatus ms, IP2InstallUnit unit, IP2Require iuReq) {
		// A requirement that hits a barrier is neither resolved, followed nor reported.
		if (checkUnitBarriers(unit, iuReq))
			return;
		IP2InstallUnit reqIU = resolveRequirement(fLocator, iuReq);
		if (reqIU == null) {
			// An unresolved optional requirement is ignored without any status.
			if (!iuReq.isOptional()) {
				IStatus err = null;
				// Guidance may return null or an OK status, and both are dropped.
				if (fGuidance != null)
					err = fGuidance.getStatus(unit, iuReq);
				else {
					err = new Status(IStatus.ERROR, "com.ibm.cic.dev.core", com.ibm.cic.dev.core.internal.Messages.bind(com.ibm.cic.dev.core.internal.Messages.IESSlicer_errMissingRequire2, new Object[] { iuReq.getName(), iuReq.getRangeStr(), unit.getId(), unit.getVersion() }), null); //$NON-NLS-1$
				}
				if (err != null && !err.isOK())
					OpUtils.addToStatus(ms, err);
			}
		} else {
			// Recursion depth grows with the length of the requirement chain.
			IStatus s = sliceInstallUnit(reqIU);
			if (!s.isOK())
				OpUtils.addToStatus(ms, s);
			// This adds nothing new, because sliceInstallUnit has already put reqIU in the
			// results.
			addToResults(reqIU);
		}
	}

	/**
	 * This is a public hook that subclasses can override to change how requirements resolve.
	 */
	public IP2InstallUnit resolveRequirement(IP2MetadataLocator locator, IP2Require require) {
		return locator.resolveRequire(require);
	}

	/**
	 * Gets the set of metadata that composes the sliced catalog.
	 * @return the set of metadata
	 */
	public IP2InstallUnit[] getUnits() {
		// The order is that of HashSet iteration, which is unspecified.
		return (IP2InstallUnit[]) fResults.toArray(new IP2InstallUnit[fResults.size()]);
	}

	/**
	 * Gets the set of artifacts that is associated with the units.
	 * @return a set of artifact keys.
	 */
	public IP2ArtifactKey[] getArtifacts() {
		return (IP2ArtifactKey[]) fArtifacts.toArray(new IP2ArtifactKey[fArtifacts.size()]);
	}

	/**
	 * CICDEV Check to see if a given unit and requirement match one of the
	 * unit barriers. Java package requirements always count as barriers.
	 * 
	 * @param unit
	 * @param required
	 * @return
	 * CICDEV true if it matches, false otherwise.
	 */
	public boolean checkUnitBarriers(IP2InstallUnit unit, IP2Require required) {
		// The java.package namespace is always a barrier, checked before any registered barrier.
		// The first barrier reporting true ends the search.
		if (required.getNamespace().equals("java.package"))
			return true;
		Iterator iter = fUnitBarriers.iterator();
		while (iter.hasNext()) {
			IUnitBarrier barrier = (IUnitBarrier) iter.next();
			if (barrier.isUnitBarrier(unit, required))
				return true;
		}
		return false;
	}

	/**
	 * CICDEV Adds an interface to the set of unit barriers. A barrier will
	 * prevent the slicer from traversing beyond a particular point.
	 * 
	 * @param barrier
	 * CICDEV an object with an implementation of
	 * <code>isUnitBarrier</code>
	 */
	public void addUnitBarrier(IUnitBarrier barrier) {
		fUnitBarriers.add(barrier);
	}

	/**
	 * Sets the guidance used when requirements aren't met.
	 * @param guidance
	 */
	public void setMissingUnitGuide(IMissingUnitGuidance guidance) {
		fGuidance = guidance;
	}

	/**
	 * Clears the sliced units and their artifacts.
	 */
	public void reset() {
		// Barriers, guidance and the locator are kept across resets.
		fArtifacts.clear();
		fResults.clear();
	}

	/**
	 * Sets the metadata locator.
	 * @param locator
	 */
	public void setLocator(IP2MetadataLocator locator) {
		fLocator = locator;
	}

	/**
	 * Clears only the output artifacts.
	 */
	public void clearArtifacts() {
		// The results are kept. Units already sliced will not add their artifacts again, because
		// addToResults skips units it already holds.
		fArtifacts.clear();
	}

	/**
	 * CICDEV Defines a test for a unit barrier. Will check to see if a
	 * particular IU and requirement would be marked as a barrier.
	 * 
	 * @return
	 * CICDEV true if it is a barrier, false otherwise.
	 */
	public interface IUnitBarrier {
		boolean isUnitBarrier(IP2InstallUnit unit, IP2Require required);
	}

	/** Default tooling IU for OSGi bundles. Added as a default always on.*/
	public static final String TOOLING_OSGI_BUNDLE_DEFAULT = "tooling.osgi.bundle.default";
	/** Default tooling IU for update features. Added as a default always on.*/
	public static final String TOOLING_UPDATE_FEATURE_DEFAULT = "tooling.org.eclipse.update.feature.default";
	/** Target platform IU */
	public static final String A_JRE = "a.jre"; //$NON-NLS-1$
	/** Target platform IU */
	public static final String A_JRE_SE = "a.jre.javase"; //$NON-NLS-1$
	/** The IU of interest*/
	public static final String IDE_IU = "org.eclipse.sdk.ide"; //$NON-NLS-1$
	/** The tooling form of IDE*/
	public static final String TOOLINGIDE_IU = "toolingorg.eclipse.sdk.ide";
	/** RCP configurator IU ID**/
	public static final String RCP_CONFIG = "org.eclipse.rcp.configuration.feature.group"; //$NON-NLS-1$

	private static final String RCP_ID_LINEUP = "org.eclipse.rcp.id"; //$NON-NLS-1$

}
