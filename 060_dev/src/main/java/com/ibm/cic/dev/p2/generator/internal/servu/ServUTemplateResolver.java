/*
 * Binds the feature and plugin templates of service units to p2 installable units found through a
 * metadata locator, recording every referenced unit and any content produced by generator
 * providers. resolve drives the work unit by unit. It resolves features first, so each gets its
 * root p2 reference. It then matches feature includes against the requirements of the including
 * feature's group unit, and finally resolves the unit's stand-alone plugins. Requirements that
 * resolve to something other than a bundle or feature are added to the service unit as raw units.
 * After resolve, getReferencedUnits and getExtGeneratorContent expose what was collected.
 */
package com.ibm.cic.dev.p2.generator.internal.servu;

import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.ies.internal.EclipseFoundationMesses;
import com.ibm.cic.dev.core.internal.Messages;
import com.ibm.cic.dev.core.internal.ext.GeneratorProviderExtension;
import com.ibm.cic.dev.core.model.IAuthorContent;
import com.ibm.cic.dev.p2.generator.IGeneratedContentProvider;
import com.ibm.cic.dev.p2.generator.internal.template.EclipseEntityT;
import com.ibm.cic.dev.p2.generator.internal.template.FeatureT;
import com.ibm.cic.dev.p2.generator.internal.template.P2ReferenceT;
import com.ibm.cic.dev.p2.generator.internal.template.PluginT;
import com.ibm.cic.dev.p2.generator.internal.template.RawIUT;
import com.ibm.cic.dev.p2.generator.internal.template.ServiceUnitT;
import com.ibm.cic.dev.p2.internal.OpUtils;
import com.ibm.cic.dev.p2.ops.IP2ArtifactLocator;
import com.ibm.cic.dev.p2.ops.IP2MetadataLocator;
import com.ibm.cic.p2.model.IP2InstallUnit;
import com.ibm.cic.p2.model.IP2Require;
import com.ibm.cic.p2.model.P2Tools;

import java.util.ArrayList;
import java.util.HashSet;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;

public class ServUTemplateResolver {
	/**
	 * Installable units referenced during resolve, kept without duplicates by addP2IU, in
	 * first-seen order.
	 */
	private ArrayList fP2IUs = new ArrayList();
	private ArrayList fGeneratedContent;
	/**
	 * Features whose generator providers were already invoked; lets checkForFeatureGenerators run
	 * once per feature although both resolveFeature and resolveIncludedFeatures reach it.
	 */
	private HashSet fGeneratorsRun = new HashSet();
	private GeneratorProviderExtension fProviderExt = new GeneratorProviderExtension();

	/**
	 * Set by resolve and passed on to generator providers by checkForFeatureGenerators.
	 */
	private IP2MetadataLocator fMetadata;
	private IP2ArtifactLocator fArtifacts;

	public ServUTemplateResolver() {
		fGeneratedContent = new ArrayList(2);

	}

	public IStatus resolve(ServiceUnitT[] units, IP2MetadataLocator locator,
			IP2ArtifactLocator artifacts) {
		MultiStatus ms = OpUtils.newMultiStatus();
		fArtifacts = artifacts;
		fMetadata = locator;
		// The referenced units and the run-once set start empty on each call.
		fP2IUs.clear();
		fGeneratorsRun.clear();
		for (int i = 0; i < units.length; i++) {
			FeatureT[] f = units[i].getFeatures();
			// first pass, resolve all features
			for (int j = 0; j < f.length; j++) {
				// Any failing feature ends resolve at once, skipping later features, later units
				// and the remaining passes; the include pass calls getRootP2Reference on every
				// feature, and a missing group unit leaves that reference unset.
				IStatus s = resolveFeature(f[j], locator);
				if (!s.isOK()) {
					OpUtils.addToStatus(ms, s);
					return ms;
				}
			}

			// second pass, features are there to resolve against
			for (int j = 0; j < f.length; j++) {
				// Errors here and in the plugin pass are collected but do not stop the loops.
				IStatus rs = resolveIncludedFeatures(f[j]);
				if (!rs.isOK()) {
					OpUtils.addToStatus(ms, rs);
				}
			}

			PluginT[] p = units[i].getPlugins();
			for (int j = 0; j < p.length; j++) {
				IStatus s = resolvePlugin(p[j], units[i], locator);
				if (!s.isOK()) {
					OpUtils.addToStatus(ms, s);
				}
			}

			units[i].updateNonSingletonState();

		}
		return ms;
	}

	/**
	 * Links each included feature to the first p2.iu requirement of the including feature's group
	 * unit that the included feature's group unit satisfies, and records that requirement on the
	 * include.
	 */
	private IStatus resolveIncludedFeatures(FeatureT feature) {
		IP2Require[] reqs = feature.getRootP2Reference().getP2Unit()
				.getRequires("org.eclipse.equinox.p2.iu"); //$NON-NLS-1$

		FeatureT[] incs = feature.getIncludedFeatures();
		MultiStatus ms = OpUtils.newMultiStatus();
		boolean found = false;

		for (int i = 0; i < incs.length; i++) {
			found = false;

			for (int j = 0; j < reqs.length; j++) {
				// An ignored include is never matched, so found stays false for it.
				if (!incs[i].getIgnore()) {
					if (incs[i].getRootP2Reference().getP2Unit().satisfies(
							reqs[j])) {
						incs[i].addIncludingFeature(feature, reqs[j]);
						found = true;
						break;
					}
				}
			}

			// Ignored includes also reach the else branch; generators already run for the including
			// feature in resolveFeature are not run again.
			if (!found && !incs[i].getIgnore()) {
				// A non-ignored include with no satisfying requirement is reported as an error.
				IStatus err = CICDevCore
						.getDefault()
						.createErrorStatus(
								Messages
										.bind(
												Messages.ServUTemplateResolver_errMissingFeatureRequire,
												new Object[] {
														incs[i].getId(),
														incs[i]
																.getVersionStr(),
														feature.getId(),
														feature.getVersionStr() }),
								null);
				ms.add(err);
			} else {

				IStatus genStat = checkForFeatureGenerators(feature);
				if (!genStat.isOK()) {
					OpUtils.addToStatus(ms, genStat);
				}
			}

		}
		return ms;

	}

	private IStatus checkForFeatureGenerators(FeatureT feature) {
		// HashSet.add returns false for a feature already seen, so providers never run twice for
		// one feature within a resolve.
		if (!fGeneratorsRun.add(feature)) {
			return Status.OK_STATUS;
		}
		try {
			IGeneratedContentProvider[] triggeredProviders = fProviderExt
					.getProvidersForFeature(feature.getId(), feature
							.getVersionStr());
			for (int i = 0; i < triggeredProviders.length; i++) {

				IAuthorContent[] gen = fProviderExt.invokeForFeature(
						triggeredProviders[i], feature.getId(), feature
								.getVersionStr(), fMetadata, fArtifacts);
				// A null result from a provider also skips that provider's required units.
				if (gen != null) {
					for (int j = 0; j < gen.length; j++) {
						fGeneratedContent.add(gen[j]);
					}
					IP2InstallUnit[] p2 = triggeredProviders[i]
							.getRequiredUnits();
					if (p2 != null) {
						for (int j = 0; j < p2.length; j++) {
							addP2IU(p2[j]);
						}
					}
				}
			}
			return Status.OK_STATUS;
		} catch (CoreException ex) {
			// A provider failure stops the remaining providers for this feature and returns the
			// exception's status; the feature stays marked as run, so it is not retried.
			ex.printStackTrace();
			return ex.getStatus();

		}
	}

	private IStatus resolveFeature(FeatureT feature, IP2MetadataLocator locator) {
		MultiStatus ms = OpUtils.newMultiStatus();

		// Features are looked up by their feature-group id and exact version string.
		String id = P2Tools.toFeatureGroupId(feature.getId());
		IP2InstallUnit unit = locator.findUnit(id, feature.getVersionStr());
		if (unit != null) {
			P2ReferenceT ref = p2Ref(unit);
			// The root reference must be set before addNestedFeatureDependencies and
			// resolveFeaturePlugin, because both read it.
			feature.setRootP2Reference(ref);

			// findJarUnit can return null; addNestedFeatureDependencies then skips the jar unit.
			IP2InstallUnit jarUnit = findJarUnit(unit, locator);
			IStatus nested = addNestedFeatureDependencies(feature, jarUnit,
					locator);
			if (!nested.isOK()) {
				OpUtils.addToStatus(ms, nested);
			}
			addP2IU(unit);
			PluginT[] plugs = feature.getPlugins();
			for (int i = 0; i < plugs.length; i++) {

				IStatus s = resolveFeaturePlugin(feature, plugs[i], locator);
				if (!s.isOK()) {
					OpUtils.addToStatus(ms, s);
				}
			}
			// Generators run even when some plugins failed; the returned MultiStatus then carries
			// those plugin errors.
			IStatus genStat = checkForFeatureGenerators(feature);
			if (!genStat.isOK()) {
				OpUtils.addToStatus(ms, genStat);
			}
			return ms;
		}
		// The error names the group id, not the plain feature id.
		return CICDevCore.getDefault().createErrorStatus(
				Messages.bind(Messages.ServUTemplateResolver_errMissingFeatureIU, id,
						feature.getVersionStr()), null);
	}

	/**
	 * Returns the first p2.iu requirement of the group unit that resolves to a feature jar.
	 */
	private IP2InstallUnit findJarUnit(IP2InstallUnit groupUnit,
			IP2MetadataLocator locator) {

		IP2Require[] requires = groupUnit
				.getRequires("org.eclipse.equinox.p2.iu"); //$NON-NLS-1$
		for (int i = 0; i < requires.length; i++) {
			IP2InstallUnit resolved = locator.resolveRequire(requires[i]);
			if (resolved != null && P2Tools.isFeatureJar(resolved)) {
				return resolved;
			}

		}
		return null;
	}

	/**
	 * Unlike included features, every satisfying requirement of the feature's group unit is
	 * recorded here, not just the first.
	 */
	private IStatus resolveFeaturePlugin(FeatureT feature, PluginT plug,
			IP2MetadataLocator locator) {

		IP2InstallUnit unit = locator.findUnit(plug.getId(), plug
				.getVersionStr());
		if (unit != null) {
			addP2IU(unit);
			P2ReferenceT ref = p2Ref(unit);
			plug.setRootP2Reference(ref);

			IP2InstallUnit featureUnit = feature.getRootP2Reference()
					.getP2Unit();
			IP2Require[] reqs = featureUnit
					.getRequires("org.eclipse.equinox.p2.iu"); //$NON-NLS-1$
			boolean found = false;
			for (int i = 0; i < reqs.length; i++) {
				if (unit.satisfies(reqs[i])) {

					plug.addFeatureInclude(feature, reqs[i]);
					found = true;

				}
			}

			// Known missing bundles are excused from the link check; a failed check returns before
			// nested dependencies are collected.
			if (!found && !EclipseFoundationMesses.isKnownMissingBundle(plug.getId())) {
				return CICDevCore.getDefault().createErrorStatus(
						Messages
								.bind(
										Messages.ServUTemplateResolver_errMissingPluginRequire,
										new Object[] { plug.getId(),
												plug.getVersionStr(),
												feature.getId(),
												feature.getVersionStr() }),
						null);
			}
			// Nested dependencies are added to the service unit that owns the feature.
			return addNestedBundleDependencies(plug, feature.getUnit(), locator);
		} else if (!EclipseFoundationMesses.isKnownMissingBundle(plug.getId())) {
			return CICDevCore.getDefault().createErrorStatus(
					Messages.bind(Messages.ServUTemplateResolver_errMissingPlugin, plug.getId(),
							plug.getVersionStr()), null);
		}
		return Status.OK_STATUS;
	}

	private IStatus resolvePlugin(PluginT plug, ServiceUnitT servUnit,
			IP2MetadataLocator locator) {

		// known missing bundles are marked as ignored

		if (EclipseFoundationMesses.isKnownMissingBundle(plug.getId())) {
			plug.setIgnore(true);
			return Status.OK_STATUS;
		}
		IP2InstallUnit unit = locator.findUnit(plug.getId(), plug
				.getVersionStr());
		if (unit != null) {
			addP2IU(unit);
			P2ReferenceT ref = p2Ref(unit);
			plug.setRootP2Reference(ref);
			// need to get all its reqs to be referenced too
			return addNestedBundleDependencies(plug, servUnit, locator);
		}
		return CICDevCore.getDefault().createErrorStatus(
				Messages.bind(Messages.ServUTemplateResolver_errMissingPlugin, plug.getId(),
						plug.getVersionStr()), null);
	}

	/**
	 * Wraps the unit in a new reference on each call.
	 */
	private P2ReferenceT p2Ref(IP2InstallUnit unit) {
		P2ReferenceT ret = new P2ReferenceT(unit);
		return ret;
	}

	private void addP2IU(IP2InstallUnit unit) {
		// List.contains compares with equals and scans the whole list on each add.
		if (!fP2IUs.contains(unit)) {
			fP2IUs.add(unit);
		}
	}

	public IP2InstallUnit[] getReferencedUnits() {
		return (IP2InstallUnit[]) fP2IUs.toArray(new IP2InstallUnit[fP2IUs
				.size()]);
	}

	/**
	 * The feature jar, when found, becomes an extra reference on the feature, and the requirements
	 * of both the group unit and the jar are searched for dependents. Always returns OK.
	 */
	private IStatus addNestedFeatureDependencies(FeatureT feature,
			IP2InstallUnit featureJarIU, IP2MetadataLocator locator) {
		P2ReferenceT ref = feature.getRootP2Reference();

		IP2InstallUnit rootIU = ref.getP2Unit();
		if (featureJarIU != null) {
			feature.addP2Reference(new P2ReferenceT(featureJarIU));
		}

		getNecessaryDependents(rootIU.getRequires(), locator, feature, feature
				.getUnit());
		if (featureJarIU != null) {
			getNecessaryDependents(featureJarIU.getRequires(), locator, feature,
					feature.getUnit());
		}
		return Status.OK_STATUS;
	}

	private void getNecessaryDependents(IP2Require[] reqs,
			IP2MetadataLocator locator, EclipseEntityT entity, ServiceUnitT unit) {
		for (int i = 0; i < reqs.length; i++) {
			// Of all units meeting a requirement only the highest is considered. It becomes a raw
			// unit only if it is not a bundle, feature group, feature jar or default unit, so a
			// requirement met by a bundle adds nothing here; a null highest is skipped silently.
			IP2InstallUnit[] resolved = locator.findRequire(reqs[i]);

			IP2InstallUnit highest = P2Tools.highest(resolved);
			if (highest != null && !P2Tools.isBundleIU(highest)
					&& !P2Tools.isFeatureGroup(highest)
					&& !P2Tools.isFeatureJar(highest)
					&& !P2Tools.isDefaultIU(highest.getId())) {
				RawIUT raw = new RawIUT(highest, reqs[i], entity);
				unit.addRawIU(raw);

			}

		}

	}

	private IStatus addNestedBundleDependencies(PluginT bundle,
			ServiceUnitT unit, IP2MetadataLocator locator) {
		// Reads the plugin's root reference, so callers set it first with setRootP2Reference.
		getNecessaryDependents(bundle.getRootP2Reference().getP2Unit()
				.getRequires(), locator, bundle, unit);
		return Status.OK_STATUS;

	}


	/**
	 * Returns an array copy in the order the providers produced the content.
	 */
	public IAuthorContent[] getExtGeneratorContent() {
		return (IAuthorContent[]) fGeneratedContent
				.toArray(new IAuthorContent[fGeneratedContent.size()]);
	}

}
