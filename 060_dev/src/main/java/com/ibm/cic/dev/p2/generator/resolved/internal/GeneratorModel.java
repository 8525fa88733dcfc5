/*
 * Resolves the configured serviceable units against p2 metadata and artifacts into
 * ResolvedServiceUnit models. resolve runs fixed phases. First it resolves each unit's listed
 * bundles and features, and then their non-optional included features. Next it resolves
 * dependencies between features across all units. Then it links NL features to their host features
 * and NL fragment bundles to their host bundles, and finally it links feature patches to the
 * features they patch. Two lookup caches are recreated on each resolve call and shared by the
 * dependency lookups. The NL and patch phases collect warnings into a multi-status, which is
 * logged when not OK and thrown as a CoreException when it carries an error.
 */
package com.ibm.cic.dev.p2.generator.resolved.internal;

import com.ibm.cic.author.core.internal.operations.IOpLogger;
import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.ies.internal.EclipseFoundationMesses;
import com.ibm.cic.dev.core.internal.Messages;
import com.ibm.cic.dev.p2.generator.internal.servu.FeatureDescription;
import com.ibm.cic.dev.p2.generator.internal.servu.IncludedFeature;
import com.ibm.cic.dev.p2.generator.internal.servu.PluginDescription;
import com.ibm.cic.dev.p2.generator.internal.servu.ServiceableUnit;
import com.ibm.cic.dev.p2.generator.internal.servu.ServiceableUnitConfig;
import com.ibm.cic.dev.p2.internal.BundleUnit;
import com.ibm.cic.dev.p2.internal.FeatureGroup;
import com.ibm.cic.dev.p2.internal.OpUtils;
import com.ibm.cic.dev.p2.nl.INLMatcher;
import com.ibm.cic.dev.p2.nl.NLConfigHandler;
import com.ibm.cic.dev.p2.ops.IP2ArtifactLocator;
import com.ibm.cic.dev.p2.ops.IP2MetadataLocator;
import com.ibm.cic.p2.model.IP2InstallUnit;
import com.ibm.cic.p2.model.IP2Provide;
import com.ibm.cic.p2.model.IP2Require;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;

public class GeneratorModel {
	
	/**
	 * Selector used for every SE dependency, since getSEDependencySelector returns it whatever its
	 * arguments are.
	 */
	private static final String MAIN = "main"; //$NON-NLS-1$

	
	private ServiceableUnitConfig fConfig;
	/**
	 * Version given to a unit whose own version string is null or empty.
	 */
	private String fDefUnitVer;
	private IOpLogger fLog;
	/**
	 * Maps a bundle install unit to the feature chosen as its owner. It is cleared at the start of
	 * each unit's pass in resolveDependencies, so a hit only reuses a choice made with the same
	 * preferred unit.
	 */
	private HashMap fBundleToFeatureCache;
	/**
	 * Bundle install units for which no owning feature was found in any unit. It is not cleared
	 * between units, so the "unable to resolve" warning for a bundle is logged at most once per
	 * resolve call.
	 */
	private HashSet fNoFeatureBundles;
	
	public GeneratorModel(ServiceableUnitConfig config, String defVersion, IOpLogger log) {
		fConfig = config;
		fLog = log;
		fDefUnitVer = defVersion;
	}
	
	/**
	 * The caches are created here, so findBundleFeatureDep and resolveDependencies can only run
	 * inside a resolve call.
	 */
	public ResolvedServiceUnit[] resolve(IP2MetadataLocator metadata, IP2ArtifactLocator artifacts, NLConfigHandler nlHandler) throws CoreException {
		fBundleToFeatureCache = new HashMap();
		fNoFeatureBundles = new HashSet();
		
		GeneratorResolver resolver = new GeneratorResolver(artifacts, metadata);
		ServiceableUnit[] units = fConfig.getUnits();
		ResolvedServiceUnit[] ret = new ResolvedServiceUnit[units.length];
		// Dependencies are resolved in a separate loop after all units exist, because a feature
		// may depend on a bundle owned by a unit that comes later in the array.
		for(int i=0; i<units.length; i++) {
			ret[i] = processUnit(units[i], resolver, nlHandler);
			// Only features present after processUnit start the include walk; deeper levels are
			// reached by the recursion inside processIncludedFeatures.
			ResolvedFeature[] processed = ret[i].getFeatures();
			for(int j=0; j<processed.length; j++) {
				processIncludedFeatures(processed[j], ret[i], resolver, nlHandler);
			}
		}
		for(int i=0; i<ret.length; i++) {
			resolveDependencies(ret[i], ret, resolver);
		}
		IStatus s = resolveNLContent(ret, nlHandler);
		if (!s.isOK()) {
			fLog.logStatus(s);
		}
		// Warning-only statuses are logged but do not stop resolution; only an ERROR severity
		// aborts before the patch phase.
		if (s.matches(IStatus.ERROR))
			throw new CoreException(s);
		
		s = resolveFeaturePatches(ret);
		if (!s.isOK()) {
			fLog.logStatus(s);
		}
		if (s.matches(IStatus.ERROR))
			throw new CoreException(s);
		
		return ret;
	}
	
	/**
	 * Add included features to the given feature model 
	 */
	private void processIncludedFeatures(ResolvedFeature feature, ResolvedServiceUnit owner, GeneratorResolver resolver, NLConfigHandler nlHandler) throws CoreException {
		// Optional includes are skipped entirely, so they get no ResolvedFeature and no dependency
		// entry.
		IncludedFeature[] included = feature.getGroup().getFeatureJar().getIncludedFeatures();
		for(int i=0; i<included.length; i++) {
			//only process non-optional features
			if (!included[i].isOptional()) {
				// resolveFeature adds the new feature to owner before the recursive call, so a
				// feature included twice, or in a cycle, is found here and is not resolved again.
				ResolvedFeature rf = owner.getFeature(included[i].getId(), included[i].getVersion());
				if (rf == null) {
					// A null description means an included feature gets no SE dependencies from
					// the configuration.
					rf = resolveFeature(included[i].getId(), included[i].getVersion(), null, owner, resolver, nlHandler);
					//process the features included by the newly resolved feature as well
					processIncludedFeatures(rf, owner, resolver, nlHandler);
				}
				feature.addIncludedFeature(rf);
			}
		}
	}
	
	/**
	 * Resolve the bundles and features listed by the given serviceable unit.
	 */
	private ResolvedServiceUnit processUnit(ServiceableUnit unit, GeneratorResolver resolver, NLConfigHandler nlHandler) throws CoreException {
		// A null or empty unit version falls back to fDefUnitVer.
		String ver = unit.getVersionStr();
		if (ver == null || ver.length() == 0)
			ver = fDefUnitVer;
		ResolvedServiceUnit ret = new ResolvedServiceUnit(unit.getId(), ver);
		PluginDescription[] plugins = unit.getPlugins();
		for(int i=0; i<plugins.length; i++) {
			
			// Skip known missing bundles.
			if (EclipseFoundationMesses.isKnownMissingBundle(plugins[i]))
				continue;
			
			// Bundles listed directly by the unit are added with a null owning feature.
			BundleUnit bu = resolver.getBundleUnit(plugins[i].getId(), plugins[i].getVersionStr());
			ResolvedBundle resBu = new ResolvedBundle(bu);
			ret.addBundle(null, resBu);
		}
		FeatureDescription[] features = unit.getFeatures();
		for(int i=0; i<features.length; i++) {
			resolveFeature(features[i].getId(), features[i].getVersionStr(), features[i], ret, resolver, nlHandler);
		}
		return ret;
	}
	
	/**
	 * Resolves a feature and its bundles into unit. A bundle already in unit is reused rather than
	 * copied, so one ResolvedBundle can gather several owner features, and
	 * pickBestMatchForBundleFeature later has to choose among them.
	 */
	private ResolvedFeature resolveFeature(String id, String version, FeatureDescription desc, ResolvedServiceUnit unit, GeneratorResolver resolver, NLConfigHandler nlHandler) throws CoreException {
		IP2InstallUnit groupUnit = resolver.getFeatureUnit(id, version);
		FeatureGroup group = resolver.getResolvedGroup(groupUnit);
		ResolvedFeature resFeature = new ResolvedFeature(group);
		
		INLMatcher matcher = nlHandler.getMatcher();
		// The NL matcher decides by feature id whether this is an NL feature and which locales it
		// carries. resolveNLContent later uses that mark to find its host.
		if (matcher.isNLFeature(resFeature.fId))
		{
			resFeature.setIsNLFeature(true);
			String[] locs = matcher.getLocales(resFeature.fId);
			resFeature.setLocales(locs);
		}
		BundleUnit[] featureBundle = group.getBundleUnits();
		for (int i = 0; i < featureBundle.length; i++) {
			
			// Skip known missing bundles.
			if (EclipseFoundationMesses.isKnownMissingBundle(featureBundle[i]))
				continue;
			
			// Looks the bundle up by id and version in the unit, so features that share a bundle
			// share one object.
			ResolvedBundle resBun = unit.getBundle(featureBundle[i].getId(), featureBundle[i].getVersion());
			if (resBun == null) {
				resBun = new ResolvedBundle(featureBundle[i]);
			}
			resFeature.addBundle(resBun);
			unit.addBundle(resFeature, resBun);
			// Records this feature as an owner, together with the p2 requirement that pulled the
			// bundle in.
			resBun.addOwner(resFeature, featureBundle[i].getRequire());
		}
		
		// Only features listed in the configuration carry a description. For each SE id, every
		// selector becomes one dependency.
		if (desc != null) {
			String[] ses = desc.getSEDependencies();
			for(int i=0; i<ses.length; i++) {
				String[] sels = desc.getSelectorDependencies(ses[i]);
				for(int j=0; j<sels.length; j++) {
					resFeature.addDependency(ses[i], sels[j]);
				}
			}
		}
		unit.addFeature(resFeature);
		return resFeature;
	}

	/**
	 * Figure out the dependencies of all the features in the unit.
	 * @param unit
	 * @param all - list all of all resolved service units, used to resolve bundle deps to
	 * other units
	 * @param resolver
	 */
	private void resolveDependencies(ResolvedServiceUnit unit, ResolvedServiceUnit[] all, GeneratorResolver resolver) {
		
		// findBundleFeatureDep searches the current unit first, so an owner cached while another
		// unit was preferred could differ; the cache is therefore reset for each unit.
		fBundleToFeatureCache.clear();
		
		ResolvedFeature[] features = unit.getFeatures();
		for(int i=0; i<features.length; i++) {
			FeatureDescription[] fd = features[i].getGroup().getRequiredFeatures();
			for(int j=0; j<fd.length; j++) {
				// A required feature becomes a dependency on its own id with the selector "main".
				String se = getSEDependencyId(fd[j].getId());
				String selector = getSEDependencySelector(se, fd[j].getId());
				features[i].addDependency(se, selector);
			}
			PluginDescription[] reqBundles = features[i].getGroup().getRequiredBundles();
			for(int j=0; j<reqBundles.length; j++) {
				// A required bundle with no matching p2 requirement is logged as an error and
				// skipped, not thrown.
				IP2Require req = findBundleRequire(features[i].getGroup(), reqBundles[j]);
				if (req == null) {
					fLog.logError("Unable to locate P2 requirement for bundle "+reqBundles[j].getId()+" for feature " + features[i].fId);
				} else {
					handleBundleDependencies(new IP2Require[]{req}, features[i], unit, all, resolver);
				}
			}
			// Included features are also turned into dependencies, the same way as required
			// features.
			ResolvedFeature[] rf = features[i].getIncludedFeatures();
			for(int j=0; j<rf.length; j++) {
				String se = getSEDependencyId(rf[j].fId);
				String selector = getSEDependencySelector(se, rf[j].fId);
				features[i].addDependency(se, selector);
			}
			ResolvedBundle[] bundles = features[i].getOwnedBundles();
			for(int j=0; j<bundles.length; j++) {
				// Every requirement of every owned bundle is sent to the resolver, so the
				// dependencies of a feature's bundles become feature dependencies.
				IP2Require[] bundleReqs = bundles[j].getBundleUnit().getUnit().getRequires();
				handleBundleDependencies(bundleReqs, features[i], unit, all, resolver);
			}
		}
	}
	
	
	private void handleBundleDependencies(IP2Require[] reqs, ResolvedFeature bundleFeature, ResolvedServiceUnit owner, ResolvedServiceUnit[] all, GeneratorResolver resolver)
	{
		IP2InstallUnit[] dependencyBundles = resolver.getBundleDependencies(reqs);
		for(int i=0; i<dependencyBundles.length; i++) {
			//is the dependency owned by us
			if (bundleFeature.getBundle(dependencyBundles[i].getId(), dependencyBundles[i].getVersionStr()) == null) {
				//find the feature that owns this particular dependency bundle
				ResolvedFeature featureDep = findBundleFeatureDep(dependencyBundles[i], all, owner);
				// A null owner has already been warned about and recorded in findBundleFeatureDep.
				if (featureDep != null) {
					String seId = getSEDependencyId(featureDep.fId);
					String sel = getSEDependencySelector(seId, featureDep.fId);
					bundleFeature.addDependency(seId, sel);
				}
			}
		}

	}
	/**
	 * Return the corresponding p2 IP2Require statement for the given feature and its listed plugin
	 * @param group
	 * @param pd
	 * @return
	 */
	private IP2Require findBundleRequire(FeatureGroup group, PluginDescription pd) {
		IP2Require[] reqs = group.getUnit().getRequires();
		for(int i=0; i<reqs.length; i++) {
			// Only requirements in the installable-unit and bundle namespaces are considered. They
			// are matched by name alone, with the version ignored, and the first match is
			// returned.
			if (reqs[i].getNamespace().equals("org.eclipse.equinox.p2.iu") || reqs[i].getNamespace().equals("osgi.bundle")) {
				String name = reqs[i].getName();
				if (name.equals(pd.getId()))
					return reqs[i];
			}
		}
		return null;
	}

	private ResolvedFeature findBundleFeatureDep(IP2InstallUnit bundleIU, ResolvedServiceUnit[] all, ResolvedServiceUnit preferred) {
		
		// A negative hit returns null at once, without searching or warning again.
		if (fNoFeatureBundles.contains(bundleIU))
			return null;
		
		
		ResolvedFeature res = (ResolvedFeature) fBundleToFeatureCache.get(bundleIU);
		if (res != null)
			return res;
		
		//first check the unit that this feature belongs to
		ResolvedBundle bundle = preferred.getBundle(bundleIU.getId(), bundleIU.getVersionStr());
		if (bundle != null) {
			ResolvedFeature[] owners = bundle.getOwners();
			res = pickBestMatchForBundleFeature(owners, bundle);
			if (res != null) {
				fBundleToFeatureCache.put(bundleIU, res);
				return res;
			}
		}
	
		// Other units are searched in array order, and the first unit whose bundle has an owner
		// supplies the result.
		for(int i=0; i<all.length; i++) {
			if (all[i] != preferred) {
				bundle = all[i].getBundle(bundleIU.getId(), bundleIU.getVersionStr());
				if (bundle != null) {
					ResolvedFeature[] owners = bundle.getOwners();
					res = pickBestMatchForBundleFeature(owners, bundle);
					if (res != null) {
						fBundleToFeatureCache.put(bundleIU, res);
						return res;
					}
				}
			}
		}
		
		// Reached only when no unit has the bundle with an owner; the bundle is remembered so
		// later lookups stop at the negative cache.
		fLog.logStatus(CICDevCore.getDefault().createWarningStatus("Unable to resolve bundle dependency for "+bundleIU.toString(), null)); 
		fNoFeatureBundles.add(bundleIU);
		
		return null;
	}
	
	/**
	 * Return the first owning feature; warn when there is more than one.
	 * 
	 * @param owners
	 * @param bundle
	 * @return
	 */
	private ResolvedFeature pickBestMatchForBundleFeature(ResolvedFeature[] owners, ResolvedBundle bundle)
	{
		// Returns the single owner, returns null when there are no owners, and with several owners
		// logs them all and returns the first in getOwners order. For example, owners [A, B]
		// produce four warnings and return A.
		if (owners.length == 1)
			return owners[0];
		else if (owners.length > 1) {
			fLog.logStatus(CICDevCore.getDefault().createWarningStatus("[WARNING] Multiple features found as owner of bundle "+bundle.fId, null)); 
			for(int i=0; i<owners.length; i++) {
				fLog.logStatus(CICDevCore.getDefault().createWarningStatus("\tFeature "+owners[i].fId, null)); 
			}
			fLog.logStatus(CICDevCore.getDefault().createWarningStatus("\tUsing feature "+owners[0].fId, null)); 
			return owners[0];
		} else { 
			return null;
		}
	}
	
	/**
	 * Feature ids are used unchanged as SE dependency ids.
	 */
	private String getSEDependencyId(String featureId) {
		return featureId;
	}
	
	private String getSEDependencySelector(String seId, String featureId) {
		return MAIN;
	}
	
	/**
	 * Gathers the NL features of every unit first, then looks up each host by the matcher's host
	 * id across all units. On success, the host and the NL feature both get the matcher's set id,
	 * and the NL feature records its host.
	 */
	private IStatus resolveNLContent(ResolvedServiceUnit[] units, NLConfigHandler nlhandler) {
		MultiStatus ret = OpUtils.newMultiStatus();
		ArrayList nlfeatures = new ArrayList();
		INLMatcher matcher = nlhandler.getMatcher();
		for(int i=0; i<units.length; i++) {
			ResolvedFeature[] nl = units[i].getNLFeatures();
			for(int j=0; j<nl.length; j++) {
				nlfeatures.add(nl[j]);
			}
		}
		for (Iterator iter = nlfeatures.iterator(); iter.hasNext();) {
			ResolvedFeature nlFeature = (ResolvedFeature) iter.next();
			String hostId = matcher.getHostFeatureId(nlFeature.fId);
			ResolvedFeature host = findFeatureInUnits(hostId, units);
			if (host == null) {
				IStatus err = CICDevCore.getDefault().createWarningStatus(Messages.bind("Unable to locate NL feature host: {0} for NL feature {1}.", hostId, nlFeature.fId), null);
				OpUtils.addToStatus(ret,  err);
			} else { 
				String set = matcher.getSetId(nlFeature.fId);
				host.addNLSet(set);
				nlFeature.setNLHost(host);
				nlFeature.addNLSet(set);
			}
			// Bundle resolution needs getNLHost, so it only runs when a host was found.
			if (host != null) {
				IStatus s = resolveNLBundles(nlFeature);
				if (!s.isOK()) {
					OpUtils.addToStatus(ret,  s);					
				}
			}
		}
		return ret;
	}
	
	/**
	 * Each NL bundle must provide exactly one fragment capability and require a unit of the same
	 * name, which gives the host version range. The host bundle is searched in the host feature,
	 * then in any feature of the host's unit. Any failure adds a warning and removes the bundle
	 * from the NL feature.
	 */
	private IStatus resolveNLBundles(ResolvedFeature nlFeature) {
		MultiStatus ms = OpUtils.newMultiStatus();
		
		ResolvedFeature hostFeature = nlFeature.getNLHost();
		ResolvedBundle[] nlBundles = nlFeature.getOwnedBundles();
		for(int i=0; i<nlBundles.length; i++) {
			BundleUnit nlUnit = nlBundles[i].getBundleUnit();
			IP2Provide[] frag = nlUnit.getProvidesFragment();
			// A null fragment provide, or more than one, makes the host ambiguous, so the bundle
			// is dropped.
			if (frag != null && frag.length == 1) {
				IP2Require requirement = findRequireForFragment(nlUnit.getUnit(), frag[0]);
				if (requirement != null) {
					// The host bundle is looked up by the fragment's name within the required
					// version range.
					ResolvedBundle hostBundle = hostFeature.getBundle(frag[0].getName(), requirement.getRange());
					if (hostBundle != null) {
						nlBundles[i].setFragmentHost(hostBundle);
					} else {
						//the host bundle may be provided by another feature of the service unit
						hostBundle = findInServiceUnit(nlBundles[i], hostFeature, requirement);
						
						if (hostBundle == null) {
							IStatus err = CICDevCore.getDefault().createWarningStatus(Messages.bind("Unable to locate host bundle {0}:{1} for nl fragment {2} in feature {3}", new Object[] {frag[0].getName(), requirement.getRangeStr(), nlBundles[i].fId, hostFeature.fId, }), null);
							OpUtils.addToStatus(ms,  err);
							nlFeature.removeBundle(nlBundles[i]);
						}
					}
				} else {
					IStatus err = CICDevCore.getDefault().createWarningStatus(Messages.bind("Unable to locate host P2 require statement for NL bundle {0}", nlBundles[i].fId), null);
					OpUtils.addToStatus(ms,  err);					
					nlFeature.removeBundle(nlBundles[i]);
				}
				
			} else {
				IStatus err = CICDevCore.getDefault().createWarningStatus(Messages.bind("Unable to locate osgi.fragment provide statement for NL bundle {0}", nlBundles[i].fId), null);
				OpUtils.addToStatus(ms,  err);
				nlFeature.removeBundle(nlBundles[i]);
			}
		}
		
		return ms;
	}
	
	private ResolvedBundle findInServiceUnit(ResolvedBundle nlBundle, ResolvedFeature hostFeature, IP2Require fragmentRequire) {
		// Features of the host's unit are tried in order; the first with a matching bundle becomes
		// the fragment host and is returned.
		ResolvedServiceUnit unit = hostFeature.getOwner();
		ResolvedFeature[] features = unit.getFeatures();
		for(int i=0; i<features.length; i++) {
			ResolvedBundle b = features[i].getBundle(fragmentRequire.getName(), fragmentRequire.getRange());
			if (b != null) {
				nlBundle.setFragmentHost(b);
				return b;
			}
		}
		
		return null;
	}
	
	/**
	 * Matches by name only, across any namespace, and returns the first requirement found.
	 */
	private IP2Require findRequireForFragment(IP2InstallUnit owner, IP2Provide fragment) {
		IP2Require[] reqs = owner.getRequires();
		for(int i=0; i<reqs.length; i++) {
			if (reqs[i].getName().equals(fragment.getName()))
				return reqs[i];
		}
		return null;
	}
	
	/**
	 * Each patch's first required feature marked as a patch names its target, which is looked up
	 * by id across all units. When the target is missing, NL features are checked only to choose
	 * the wording of the warning, because NL targets are never linked.
	 */
	private IStatus resolveFeaturePatches(ResolvedServiceUnit[] units) {
		MultiStatus ret = OpUtils.newMultiStatus();
		ArrayList featurePatches = new ArrayList();
		for(int i=0; i<units.length; i++) {
			ResolvedFeature[] fps = units[i].getFeaturePatches();
			for(int j=0; j<fps.length; j++) {
				featurePatches.add(fps[j]);
			}
		}
		for (Iterator iter = featurePatches.iterator(); iter.hasNext();) {
			ResolvedFeature featurePatch = (ResolvedFeature) iter.next();
			FeatureDescription fdRequired = null;
			// Only the first required feature marked as a patch is used; any later ones are
			// ignored.
			for (FeatureDescription fd : featurePatch.getGroup().getRequiredFeatures()) {
				if (fd.getPatch()){
					fdRequired = fd;
					break;
				}
			}
			if (fdRequired == null) {
				IStatus err = CICDevCore.getDefault().createWarningStatus(Messages.bind("Bad feature patch which has no required feature marked as patch: {0}_{1}.", featurePatch.fId, featurePatch.fVersion), null);
				OpUtils.addToStatus(ret,  err);
			} else { 
				ResolvedFeature patchedFeature = findFeatureInUnits(fdRequired.getId(), units);
				if (patchedFeature == null) {
					ResolvedFeature patchedNLFeature = findNLFeatureInUnits(fdRequired.getId(), units);
					if (patchedNLFeature != null) {
						IStatus err = CICDevCore.getDefault().createWarningStatus(Messages.bind("Patching NL content is not supported. Ignoring patched feature: {0} for feature patch {1}_{2}.", new Object[]{fdRequired.getId(), featurePatch.fId, featurePatch.fVersion}), null);
						OpUtils.addToStatus(ret,  err);
					} else {
						IStatus err = CICDevCore.getDefault().createWarningStatus(Messages.bind("Patched feature not found. {0} for feature patch {1}_{2}. Expected cause: feature is not included.", new Object[]{fdRequired.getId(), featurePatch.fId, featurePatch.fVersion}), null);
						OpUtils.addToStatus(ret,  err);
					}
				} else { 
					featurePatch.setFeaturePatchTargetFeature(patchedFeature);
				}
			}
		}
		return ret;
	}
	
	/**
	 * Searches by id with a null version, in array order, and returns the first unit's match.
	 */
	private ResolvedFeature findFeatureInUnits(String id, ResolvedServiceUnit[] units) {
		for(int i=0; i<units.length; i++) {
			ResolvedFeature feature = units[i].getFeature(id, null);
			if (feature != null)
				return feature;
		}
		return null;
	}
	
	/**
	 * Same search as findFeatureInUnits, but over each unit's NL features.
	 */
	private ResolvedFeature findNLFeatureInUnits(String id, ResolvedServiceUnit[] units) {
		for(int i=0; i<units.length; i++) {
			ResolvedFeature feature = units[i].getNLFeature(id, null);
			if (feature != null)
				return feature;
		}
		return null;
	}
	
}
