/*
 * Expands a serviceable-unit configuration in place from p2 metadata. For each feature listed in
 * each unit, it resolves the feature group, adds plugin descriptions for the group's bundles, adds
 * descriptions for included features to the same unit and reads them recursively. It then links
 * each include and attaches NL bindings. New entries take their restricted flags from the
 * constructor, and versions are written as found or as 0.0.0 when fNoVersions is set. A bundle or
 * included feature already present under another version stops expansion with a CoreException.
 */
package com.ibm.cic.dev.p2.generator.internal.servu;

import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.ies.internal.EclipseFoundationMesses;
import com.ibm.cic.dev.core.internal.Messages;
import com.ibm.cic.dev.p2.internal.BundleUnit;
import com.ibm.cic.dev.p2.internal.FeatureGroup;
import com.ibm.cic.dev.p2.nl.INLMatcher;
import com.ibm.cic.dev.p2.nl.IP2NLInfo;
import com.ibm.cic.dev.p2.nl.NLConfigHandler;
import com.ibm.cic.dev.p2.ops.IP2ArtifactLocator;
import com.ibm.cic.dev.p2.ops.IP2MetadataLocator;
import com.ibm.cic.p2.model.IP2InstallUnit;
import com.ibm.cic.p2.model.P2Tools;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;

public class ServiceUnitConfigExpander {

	private ServiceableUnitConfig fConfig;
	/**
	 * Restricted flags given to newly created plugin and feature descriptions; entries already in
	 * the configuration keep their own.
	 */
	private boolean fPluginRestricted;
	private boolean fFeatureRestricted;
	private NLConfigHandler fNL;
	private boolean fNoVersions;

	/**
	 * Argument order matters: restrictFeature comes before restrictPlugs.
	 */
	public ServiceUnitConfigExpander(ServiceableUnitConfig conf,
			NLConfigHandler nlHandler, boolean restrictFeature,
			boolean restrictPlugs, boolean noVersions) {
		fConfig = conf;
		fPluginRestricted = restrictPlugs;
		fFeatureRestricted = restrictFeature;
		fNL = nlHandler;
		fNoVersions = noVersions;
	}

	public void expand(IP2MetadataLocator locator, IP2ArtifactLocator artLocator)
			throws CoreException {
		// Features are taken in unit order; includes found along the way are read depth first by
		// readFeature.
		ServiceableUnit[] units = fConfig.getUnits();
		for (int i = 0; i < units.length; i++) {
			FeatureDescription[] features = units[i].getFeatures();
			for (int j = 0; j < features.length; j++) {
				readFeature(units[i], features[j], locator, artLocator);
			}

		}

	}

	/**
	 * A feature whose group unit is not found is left unchanged, with no plugins, includes or NL
	 * bindings added, and no error is raised.
	 */
	private void readFeature(ServiceableUnit unit, FeatureDescription desc,
			IP2MetadataLocator meta, IP2ArtifactLocator arts)
			throws CoreException {
		String id = desc.getId();
		String ver = desc.getVersionStr();
		String grpId = P2Tools.toFeatureGroupId(id);
		IP2InstallUnit iu = meta.findUnit(grpId, ver);
		if (iu != null) {
			FeatureGroup grp = new FeatureGroup(iu, null);
			grp.resolve(meta, arts, new NullProgressMonitor());
			BundleUnit[] bundles = grp.getBundleUnits();
			for (int i = 0; i < bundles.length; i++) {
				// Known missing bundles get no description at all.
				if (!EclipseFoundationMesses.isKnownMissingBundle(bundles[i])) {
				PluginDescription existing = getExistingBundleDef(unit, desc,
						bundles[i]);
				// Only bundles the unit does not already know by id get a new description, added
				// to this feature; a description already present is left where it is.
				if (existing == null) {
					existing = new PluginDescription();
					existing.setId(bundles[i].getId());
					existing
							.setVersion(getVersionForConfig(bundles[i]
									.getVersion()));
					existing.setRestricted(fPluginRestricted);

					desc.addPlugin(existing);

				}
				}

			}
			IncludedFeature[] incF = grp.getFeatureJar().getIncludedFeatures();

			for (int i = 0; i < incF.length; i++) {
				FeatureDescription existing = getExistingDef(desc, incF[i],
						unit);
				// Only newly created features are read recursively, so a feature already in the
				// unit is not read again; if A includes B and B includes A, reading B finds A
				// already present and stops.
				if (existing == null) {
					FeatureDescription incD = new FeatureDescription();
					incD.setId(incF[i].getId());
					incD.setVersion(getVersionForConfig(incF[i].getVersion()));
					incD.setRestricted(fFeatureRestricted);

					unit.addFeature(incD);
					existing = incD;
					// recurse for included features
					readFeature(unit, existing, meta, arts);
				}

				// The link is added after any recursion and copies the included description's
				// ignore flag; its version passes through getVersionForConfig again, giving 0.0.0
				// when fNoVersions is set.
				IncludedFeatureDescription inc = new IncludedFeatureDescription();
				inc.setId(existing.getId());
				inc.setVersion(getVersionForConfig(existing.getVersionStr()));
				inc.setIgnore(existing.getIgnore());
				desc.addIncludedFeature(inc);

			}
			// NL bindings are looked up from the group unit after plugins and includes are
			// handled.
			checkFeatureNL(desc, iu, meta);

		}

	}

	/**
	 * Compares against the mapped version: with fNoVersions set, an existing entry of 0.0.0
	 * matches any bundle version, while one written as 1.0.0 conflicts and throws.
	 */
	private PluginDescription getExistingBundleDef(ServiceableUnit unit,
			FeatureDescription feature, BundleUnit bundle) throws CoreException {
		PluginDescription pd = unit.getPlugin(bundle
				.getId());
		if (pd != null) {
			if (!pd.getVersionStr()
					.equals(getVersionForConfig(bundle.getVersion()))) {
				throw new CoreException(
						CICDevCore
								.getDefault()
								.createErrorStatus(
										Messages
												.bind(
														Messages.ServiceUnitConfigExpander_errBundleInWrongFeature,
														new Object[] {
																bundle.getId(),
																bundle
																		.getVersion(),
																feature.getId(),
																feature
																		.getVersionStr(),
																pd.getId(),
																pd
																		.getVersionStr() }),
										null));

			}
			return pd;
		}
		return null;

	}

	/**
	 * Same rule as getExistingBundleDef, applied to included features: a same-id feature in the
	 * unit with a different mapped version throws.
	 */
	private FeatureDescription getExistingDef(FeatureDescription owner,
			IncludedFeature f, ServiceableUnit unit) throws CoreException {

		FeatureDescription d = unit.getFeature(f.getId());
		if (d != null) {
			if (!d.getVersionStr().equals(getVersionForConfig(f.getVersion()))) {
				throw new CoreException(
						CICDevCore
								.getDefault()
								.createErrorStatus(
										Messages
												.bind(
														Messages.ServiceUnitConfigExpander_errFeatureIncludeWrong,
														new Object[] {
																f.getId(),
																f.getVersion(),
																owner.getId(),
																owner
																		.getVersionStr(),
																d.getId(),
																d
																		.getVersionStr() }),
										null));

			}
			return d;

		}
		return null;
	}

	private void checkFeatureNL(FeatureDescription desc,
			IP2InstallUnit groupUnit, IP2MetadataLocator locator) {
		INLMatcher matcher = fNL.getMatcher();
		IP2NLInfo[] nlUnits = matcher.getFeatureNLInfo(groupUnit, locator);
		// A null result adds no bindings; each binding keeps the NL unit's real version even when
		// fNoVersions is set.
		if (nlUnits != null) {
			for (int i = 0; i < nlUnits.length; i++) {
				NLBinding b = new NLBinding();
				b.setId(nlUnits[i].getNLP2Unit().getId());
				b.setLocales(nlUnits[i].getLocales());
				b.setVersion(nlUnits[i].getNLP2Unit().getVersionStr());
				desc.addNLBinding(b);
			}

		}

	}

	public String getVersionForConfig(String version) {

		// For example, 3.4.1 becomes 0.0.0 when fNoVersions is set and is returned unchanged
		// otherwise.
		return fNoVersions ? "0.0.0" : version; //$NON-NLS-1$

	}

	public String getVersionForConfig(IP2InstallUnit unit) {

		return getVersionForConfig(unit.getVersionStr());
	}
}
