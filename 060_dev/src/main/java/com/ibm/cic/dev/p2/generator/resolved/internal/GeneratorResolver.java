package com.ibm.cic.dev.p2.generator.resolved.internal;

import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.internal.Messages;
import com.ibm.cic.dev.p2.generator.internal.template.EclipseContainerT;
import com.ibm.cic.dev.p2.generator.internal.template.EclipseEntityT;
import com.ibm.cic.dev.p2.generator.internal.template.P2ReferenceT;
import com.ibm.cic.dev.p2.generator.internal.template.RawIUT;
import com.ibm.cic.dev.p2.internal.BundleUnit;
import com.ibm.cic.dev.p2.internal.FeatureGroup;
import com.ibm.cic.dev.p2.internal.P2SizeUpdate;
import com.ibm.cic.dev.p2.ops.IP2ArtifactLocator;
import com.ibm.cic.dev.p2.ops.IP2MetadataLocator;
import com.ibm.cic.p2.model.IP2InstallUnit;
import com.ibm.cic.p2.model.IP2Require;
import com.ibm.cic.p2.model.P2Tools;

import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;

/**
 * Looks up the p2 units of the generator's features and bundles in the metadata, resolves feature
 * groups (once per unit) with their feature jars from the artifacts, and finds the units a unit
 * depends on.
 */
public class GeneratorResolver {
	private IP2ArtifactLocator fArtifacts;
	private IP2MetadataLocator fMetadata;
	private HashMap<IP2InstallUnit, FeatureGroup> fGroups = new HashMap<IP2InstallUnit, FeatureGroup>();
	private P2SizeUpdate fSizes;

	public GeneratorResolver(IP2ArtifactLocator artifacts, IP2MetadataLocator metadata) {
		fArtifacts = artifacts;
		fMetadata = metadata;
	}

	public BundleUnit getBundleUnit(String id, String version) throws CoreException {
		IP2InstallUnit unit = fMetadata.findUnit(id, version);
		if (unit == null) {
			throw new CoreException(CICDevCore.getDefault().createErrorStatus(
					Messages.bind(Messages.GeneratorResolver_errResolveBundle, id, version), null));
		}
		return new BundleUnit(unit);
	}

	/**
	 * The feature group unit of a feature id (without the feature group segments).
	 */
	public IP2InstallUnit getFeatureUnit(String id, String version) throws CoreException {
		IP2InstallUnit unit = fMetadata.findUnit(P2Tools.toFeatureGroupId(id), version);
		if (unit == null) {
			throw new CoreException(CICDevCore.getDefault().createErrorStatus(
					Messages.bind(Messages.GeneratorResolver_errResolveFeature, id, version), null));
		}
		return unit;
	}

	public FeatureGroup getResolvedGroup(IP2InstallUnit groupUnit) throws CoreException {
		FeatureGroup group = fGroups.get(groupUnit);
		if (group == null) {
			group = new FeatureGroup(groupUnit, null);
			IStatus s = group.resolve(fMetadata, fArtifacts, null);
			if (s.matches(IStatus.ERROR)) {
				throw new CoreException(s);
			}
			fGroups.put(groupUnit, group);
		}
		return group;
	}

	/**
	 * The bundle units (highest match of each requirement) that the requirements resolve to.
	 */
	public IP2InstallUnit[] getBundleDependencies(IP2Require[] reqs) {
		ArrayList<IP2InstallUnit> ret = new ArrayList<IP2InstallUnit>();
		for (int i = 0; i < reqs.length; i++) {
			IP2InstallUnit highest = P2Tools.highest(fMetadata.findRequire(reqs[i]));
			if (highest != null && P2Tools.isBundleIU(highest) && !ret.contains(highest)) {
				ret.add(highest);
			}
		}
		return ret.toArray(new IP2InstallUnit[ret.size()]);
	}

	/**
	 * Adds to the container a raw unit for the highest match of each requirement that is not a
	 * bundle, feature group, feature jar or default unit (those are handled elsewhere or implicit),
	 * referenced by the entity; returns the units added.
	 */
	public IP2InstallUnit[] addNecessaryDependents(IP2Require[] reqs, EclipseEntityT entity, EclipseContainerT container) {
		ArrayList<IP2InstallUnit> ret = new ArrayList<IP2InstallUnit>();
		for (int i = 0; i < reqs.length; i++) {
			IP2InstallUnit highest = P2Tools.highest(fMetadata.findRequire(reqs[i]));
			if (highest != null && !P2Tools.isBundleIU(highest) && !P2Tools.isFeatureGroup(highest)
					&& !P2Tools.isFeatureJar(highest) && !P2Tools.isDefaultIU(highest.getId())) {
				container.addRawIU(new RawIUT(highest, reqs[i], entity));
				ret.add(highest);
			}
		}
		return ret.toArray(new IP2InstallUnit[ret.size()]);
	}

	public void updateReferenceSizeInfo(P2ReferenceT ref) {
		if (fSizes == null) {
			fSizes = new P2SizeUpdate(fArtifacts);
		}
		fSizes.updateSizes(ref);
	}
}
