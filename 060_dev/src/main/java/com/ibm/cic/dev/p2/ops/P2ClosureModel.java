package com.ibm.cic.dev.p2.ops;

import com.ibm.cic.dev.p2.internal.BundleModel;
import com.ibm.cic.dev.p2.internal.FeatureGroupModel;
import com.ibm.cic.dev.p2.internal.FragmentModel;
import com.ibm.cic.dev.p2.internal.Messages;
import com.ibm.cic.dev.p2.internal.OpUtils;
import com.ibm.cic.p2.model.IP2Closure;
import com.ibm.cic.p2.model.IP2ClosureSet;
import com.ibm.cic.p2.model.IP2InstallUnit;
import com.ibm.cic.p2.model.IP2MetadataSource;
import com.ibm.cic.p2.model.IP2Provide;
import com.ibm.cic.p2.model.IP2Require;
import com.ibm.cic.p2.model.P2ClosureFactory;
import com.ibm.cic.p2.model.P2Consts;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * 
 * Builds a model of some metadata taken from a p2 repository.
 * <p>
 * Allows you to call add multiple metadata sources to a model, and compute all
 * the installable units in all the metadata.
 * 
 * <br>
 * <i>This interface is not intended to be implemented by clients.</i>
 */
public class P2ClosureModel {

	private static final String TRANSLATED_HOST_PROPERTIES = ".translated_host_properties"; //$NON-NLS-1$
	/*
	 * All the fragments found
	 */
	private ArrayList fFragments = new ArrayList();
	/*
	 * All the bundles found
	 */
	private ArrayList fBundles = new ArrayList();
	/*
	 * All the groups found
	 */
	private ArrayList fGroups = new ArrayList();
	/*
	 * All the "top" IUs
	 */
	private ArrayList fTopIUs = new ArrayList();

	/*
	 * The closure of all IUs -- all IUs are reachable from the fragments,
	 * bundles, and groups lists.
	 */
	private IP2ClosureSet fP2Closure;

	/*
	 * Sources we look in
	 */
	private ArrayList fSources = new ArrayList(1);

	private boolean fAllowMissingBundles;

	public P2ClosureModel(boolean allowMissingBundles) {
		fAllowMissingBundles= allowMissingBundles;
	}
	
	public void addMetadataSource(IP2MetadataSource source) {
		fSources.add(source);
	}

	public IStatus processModel(IProgressMonitor monitor) {
		// Three ticks per source, one for each pass below.
		monitor.beginTask("Resolving P2 model.", fSources.size() * 3); //$NON-NLS-1$
		MultiStatus ms = OpUtils.newMultiStatus();
		try {

			/*
			 * First pass -- we process all bundle IUs, associated with a
			 * metadata source. The metadata source holds the infrastructure to
			 * allow this processing
			 */
			IP2MetadataSource[] sources = new IP2MetadataSource[fSources.size()];
			sources = (IP2MetadataSource[]) fSources.toArray(sources);
			for (int z = 0; z < sources.length; z++) {
				IP2MetadataSource source = sources[z];
				IP2InstallUnit[] bundles = source.getBundleIUs();
				SubProgressMonitor bundleMon = new SubProgressMonitor(monitor,
						1);
				bundleMon.beginTask(Messages.bind(
						"Resolving bundles for {0}", source.getLocationStr()), //$NON-NLS-1$
						bundles.length);
				for (int i = 0; i < bundles.length; i++) {
					if (monitor.isCanceled())
						return Status.CANCEL_STATUS;
					// Fragments are skipped here because resolving a fragment needs every host
					// bundle to exist first.
					if (!bundles[i].isEclipseFragment()) {
						addBundle(bundles[i], source);
					}
					bundleMon.worked(1);
				}
				bundleMon.done();
			}

			/*
			 * Second pass, process all fragment IUs. Note by this point we
			 * should have a list of all the bundles.
			 */
			for (int z = 0; z < sources.length; z++) {
				IP2MetadataSource source = sources[z];
				IP2InstallUnit[] bundles = source.getBundleIUs();
				SubProgressMonitor fragMon = new SubProgressMonitor(monitor, 1);
				fragMon.beginTask(Messages.bind("Resolving fragments for {0}",
						source.getLocationStr()), bundles.length); //$NON-NLS-1$
				for (int i = 0; i < bundles.length; i++) {
					if (monitor.isCanceled())
						return Status.CANCEL_STATUS;
					if (bundles[i].isEclipseFragment()) {						
						// All sources are passed, so a fragment may find its host in a different
						// repository.
						IStatus fStat = addFragment(bundles[i], sources);
						if (!fStat.isOK()) {
							OpUtils.addToStatus(ms,fStat);
						}
					}
					fragMon.worked(1);
				}
				fragMon.done();
			}
			
			/*
			 * Third pass, process the group IUs. We do this after all the
			 * bundles have been defined, so we can correlate the group with the
			 * bundles its using. Group IUs may be spread out across different
			 * repositories, so we need to look into all of them.
			 */
			for (int z = 0; z < sources.length; z++) {
				IP2MetadataSource source = sources[z];
				IP2InstallUnit[] groups = source.getGroupIUs();				
				SubProgressMonitor gMon = new SubProgressMonitor(monitor, 1);
				gMon.beginTask(Messages.bind("Resolving groups for {0}", source.getLocationStr()), groups.length); //$NON-NLS-1$
				for (int i = 0; i < groups.length; i++) {
					// The sub-monitor is created before the cancel check, so a cancel leaves it
					// undone; the outer finally still closes the parent.
					SubProgressMonitor addGMon = new SubProgressMonitor(gMon, 1);
					if (monitor.isCanceled())
						return Status.CANCEL_STATUS;
					IStatus gs = addGroup(groups[i], sources, addGMon);
					// Stops at the first group whose status pushes the overall result to error;
					// warnings let processing continue.
					if (!check(gs, ms)) return ms;
					
					addGMon.done();
				}
				gMon.done();
			}
			
			/*
			 * Finally, compute the closure of all IUs that we added.
			 * When it has no errors, IP2Closure#getResults() holds the result.
			 */
			P2ClosureFactory cfactory = new P2ClosureFactory();
			// When missing bundles are allowed the closure is built in a lenient mode.
			IP2Closure closure = cfactory.createBuildClosure(sources, !fAllowMissingBundles);
			IP2InstallUnit[] top = new IP2InstallUnit[fTopIUs.size()];
			top = (IP2InstallUnit[]) fTopIUs.toArray(top);
			IStatus cs = closure.compute(top, monitor);
			if (!cs.isOK()) {
				OpUtils.addToStatus(ms, cs);
			}

			// On an error the closure is left null, which getClosure reports to callers.
			if (!cs.matches(IStatus.ERROR)) {
				fP2Closure = closure.getResults();
			}
			
			return ms;
		} finally {
			monitor.done();
		}
	}

	/**
	 * @return defined groups
	 */
	public IFeatureGroupModel[] getFeatureGroups() {
		IFeatureGroupModel[] ret = new IFeatureGroupModel[fGroups.size()];
		return (IFeatureGroupModel[]) fGroups.toArray(ret);
	}

	private boolean check(IStatus s, MultiStatus ms) {
		if (!s.isOK()) {
			OpUtils.addToStatus(ms, s);
		}		
		// Returns false once anything merged so far, not only s, is an error.
		return !ms.matches(IStatus.ERROR);
	}
	
	private IStatus addGroup(IP2InstallUnit group, IP2MetadataSource[] source, IProgressMonitor monitor) {		
		try {
			MultiStatus ms = OpUtils.newMultiStatus();
			
			// Need to resolve here  ...
			IStatus s = group.resolveRequirements(source, new NullProgressMonitor());
			if (!check(s,ms)) return ms;
			
			FeatureGroupModel model = new FeatureGroupModel(group);
			IP2Require[] requirements = group.getRequiredIUs();
			for (int i = 0; i < requirements.length; i++) {
				// A null result means the requirement did not resolve; it is skipped silently.
				IP2InstallUnit[] resolved = group.getResolvedUnits(requirements[i]);
				if (resolved != null) {
					for (int j = 0; j < resolved.length; j++) {
						if (resolved[j].getType() == P2Consts.TYPE_FEATURE_JAR) {
							//It must match 
							model.setFeatureJarIu(resolved[j]);
						} else if (resolved[j].getType() == P2Consts.TYPE_BUNDLE) {
							BundleModel bm = findBundleModel(resolved[j]);
							if (bm != null) {
								model.addRequiredBundle(bm,requirements[i]);
								bm.setAssociatedFeature(model);
								bm.setRequirement(requirements[i]);								
							} else {
								// A bundle resolved by p2 but unknown to this model is an error,
								// or only a warning when missing bundles are allowed.
								int sev= IStatus.ERROR;
								if (fAllowMissingBundles) {
									sev= IStatus.WARNING;
								}
								Status missing = new Status(sev,
										"com.ibm.cic.dev.core", //$NON-NLS-1$
										Messages.bind(
												Messages.P2ClosureModel_missingReqBundle,
														resolved[j].getId(),
														resolved[j].getVersionStr()));
								ms.add(missing);
							}
						}
					}
				}
			}
			// A group without a feature jar is rejected and never added to the groups or the
			// closure roots.
			if (model.getFeatureJarIU() == null) {
				Status missing = new Status(
						IStatus.ERROR,
						"com.ibm.cic.dev.core", //$NON-NLS-1$
						Messages.bind(
								Messages.P2ClosureModel_missingFeatureJar,
										model.getGroupIU().getId(),
										model.getGroupIU().getVersionStr()));
				ms.add(missing);				
				return ms;
			}
		
			addP2IUToClosure(group);
			addP2IUToClosure(model.getFeatureJarIU());
			fGroups.add(model);		
			
			return ms;
		} finally {
			monitor.done();
		}
	}
	private BundleModel findBundleModel(IP2InstallUnit iu) {
		Iterator iter = fBundles.iterator();
		while (iter.hasNext()) {
			BundleModel bm = (BundleModel)iter.next();
			// Linear search over bundles, then fragments, so each lookup costs the size of both
			// lists.
			if (bm.getP2Unit().equals(iu)) 
				return bm;
		}
		iter = fFragments.iterator();
		while (iter.hasNext()) {
			BundleModel fm = (BundleModel)iter.next();
			if (fm.getP2Unit().equals(iu)) return fm;
		}
		return null;
	}

	private IStatus resolveFragmentsToBundleHost(FragmentModel fragment,IP2MetadataSource[] source) {
		IP2Provide[] prov = fragment.getP2Unit().getProvides(
				"osgi.fragment"); //$NON-NLS-1$
		MultiStatus ms = OpUtils.newMultiStatus();
		// There can only be one
		if (prov.length > 1) {
			// Bad data -- I have one bundle host fragment by definition
			return new Status(
					IStatus.ERROR,
					"com.ibm.cic.dev.core", //$NON-NLS-1$
					Messages
							.bind("Multiple bundle hosts found for fragment {0}:{1}; Expected only one.", //$NON-NLS-1$ 
									fragment.getP2Unit().getId(),
											fragment.getP2Unit().getVersionStr())); 
		}
		// Throws if the unit provides nothing in the osgi.fragment namespace; callers only pass
		// fragment IUs.
		String id = prov[0].getName();
		// Now find the IU that matches this hosting property

		IP2Require[] reqBundle = fragment.getP2Unit().getRequiredBundles();
		for (int i = 0; i < reqBundle.length; i++) {
			// Only the required bundle whose name matches the host id is used; other bundle
			// requirements are ignored.
			if (reqBundle[i].getName().equals(id)) {
				// Got it
				IP2InstallUnit[] matches = findRequire(reqBundle[i],source);
				if (matches.length == 0) {
					// BAD, no bundle!
					Status warn = new Status(
							IStatus.WARNING,
							"com.ibm.cic.dev.core", //$NON-NLS-1$
							Messages
									.bind("Unable to locate bundle host for fragment {0}:{1}. Host: {2}:{3}", //$NON-NLS-1$
											new Object[] { fragment.getP2Unit().getId(),
													fragment.getP2Unit().getVersionStr(),
													reqBundle[i].getName(),reqBundle[i].getRange().toString() }));
					ms.add(warn);
				}

				// Every matching version becomes a host, so one fragment may attach to several
				// bundles.
				for (int j = 0; j < matches.length; j++) {
					BundleModel _bm = findBundleModel(matches[j]);
					if (_bm != null ) {
						fragment.addBundleHost(_bm);
						_bm.associateFragment(fragment);
					} else {
						System.err.println(Messages.P2ClosureModel_MissingModel); 
					}
				}
			}
		}

		return ms;
	}

	private IP2InstallUnit[] findRequire(IP2Require req,IP2MetadataSource[] sources) {
		// A set so a unit found in several sources is returned once.
		HashSet set = new HashSet(1);
		for (int i = 0; i < sources.length; i++) {
			IP2InstallUnit[] units = sources[i].findRequired(req);
			if (units != null) {
				for (int j = 0; j < units.length; j++) {
					set.add(units[j]);
				}
			}
		}
		IP2InstallUnit[] ret = new IP2InstallUnit[set.size()];
		ret = (IP2InstallUnit[]) set.toArray(ret);
		set.clear();
		return ret;
	}
	
	private IP2InstallUnit findTranslationIU(IP2InstallUnit nlFragmentIu, IP2MetadataSource[] source) {
		// For example a fragment with id "a.nl1" looks for an IU with id
		// "a.nl1.translated_host_properties"; the first match across sources wins.
		String id = new StringBuffer().append(nlFragmentIu.getId()).append(TRANSLATED_HOST_PROPERTIES).toString();
		for (int i = 0; i < source.length; i++) {
			IP2MetadataSource src = source[i];
			IP2InstallUnit[] other = src.getOtherIUs();
			for (int j = 0; j < other.length; j++) {
				if (other[j].getId().equals(id)) {
					return other[j];
				}
			}
		}	
		return null;
	}

	private IStatus addFragment(IP2InstallUnit fragment, IP2MetadataSource[] source) {
		MultiStatus ms = OpUtils.newMultiStatus();
		FragmentModel fm = new FragmentModel(fragment);
		if (fragment.isNLFragment()) {
			IP2InstallUnit xlation = findTranslationIU(fragment,source);
			if (xlation != null) {
				fm.setTranslationIU(xlation);
			}
		}
		IStatus s = resolveFragmentsToBundleHost(fm, source);
		if (!s.isOK()) {
			OpUtils.addToStatus(ms, s);
		}		
		// The fragment is kept even when host resolution only produced warnings.
		fFragments.add(fm);
		addP2IUToClosure(fragment);
		
		return ms;
	}

	
	/**
	 * @return defined bundles.
	 */
	public IBundleModel[] getBundles() {
		IBundleModel[] ret = new IBundleModel[fBundles.size()];
		return (IBundleModel[]) fBundles.toArray(ret);
	}

	/**
	 * @return defined fragments
	 */
	public IFragmentModel[] getFragments() {
		IFragmentModel[] ret = new IFragmentModel[fFragments.size()];
		return (IFragmentModel[]) fFragments.toArray(ret);
	}

	
	private IBundleModel addBundle(IP2InstallUnit bundle, IP2MetadataSource source) {
		IBundleModel _bm = new BundleModel(bundle);
		fBundles.add(_bm);
		addP2IUToClosure(bundle);
		return _bm;
	}

	private void addP2IUToClosure(IP2InstallUnit iu) {
		// Duplicates are not filtered; every added bundle, fragment, group and feature jar becomes
		// a root of the closure.
		fTopIUs.add(iu);
	}

	/** 
	 * Returns the closure of all the IUs in the repositories
	 * @return closure set or null
	 */
	public IP2ClosureSet getClosure() {
		return fP2Closure;
	}
}
