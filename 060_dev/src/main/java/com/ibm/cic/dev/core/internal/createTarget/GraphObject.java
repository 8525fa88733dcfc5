/*
 * Base for graph nodes. It holds the id, the version string, the resolved P2 unit, the version
 * ranges that requirers demanded of this node, and the child nodes created through
 * newFeatureDependency and newBundleDependency. acceptableRange intersects the ranges, and
 * meetsRequirements checks the node's version against that result.
 */
package com.ibm.cic.dev.core.internal.createTarget;

import com.ibm.cic.author.core.CoreNomenclature;
import com.ibm.cic.common.core.utils.Util;
import com.ibm.cic.dev.core.internal.createTarget.GeneratorGraph.IGraphObject;
import com.ibm.cic.p2.model.IP2InstallUnit;

import java.util.ArrayList;

import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.Version;

public abstract class GraphObject implements GeneratorGraph.IGraphObject {

	protected String fId;
	protected String fVersion;
	protected IP2InstallUnit fUnit;

	/**
	 * Ranges requested by the nodes that require this one; they are checked together, not one by
	 * one.
	 */
	protected ArrayList fRequirements = new ArrayList(2);
	protected ArrayList fDependencies = new ArrayList();
	
	public String getId() {
		return fId;
	}

	public String getVersionStr() {
		return fVersion;
	}

	public Version getVersion() {
		// Parsed again on each call, so fVersion must be a valid OSGi version string.
		return new Version(fVersion);
	}

	public IP2InstallUnit getUnit() {
		return fUnit;
	}

	public void setUnit(IP2InstallUnit unit) {
		this.fUnit = unit;
	}

	/**
	 * Returns the ID that should be used to query P2 for an IU
	 * matching this graph object.
	 */
	public abstract String getP2QueryId();

	/**
	 * Records a required version range; wildcard ranges and duplicates are ignored.
	 */
	public void addInclusionRequirement(VersionRange range) {
		if (CoreNomenclature.WILDCARD_VERSION_RANGE.equals(range))
			return;
		if (!fRequirements.contains(range))
			fRequirements.add(range);
	}

	public VersionRange[] getInclusionRequirements() {
		return (VersionRange[]) fRequirements.toArray(new VersionRange[fRequirements
				.size()]);
	}

	/**
	 * Returns the range built from the highest minimum and the lowest maximum
	 * of all recorded inclusion requirements.
	 */
	public VersionRange acceptableRange() {
		VersionRange[] ranges = getInclusionRequirements();
		if (ranges.length == 0)
			return CoreNomenclature.WILDCARD_VERSION_RANGE;

		if (ranges.length == 1) {
			return ranges[0];
		}

		Version highMin = null;
		Version lowMax = null;
		boolean incMin = false, incMax = false;
		for (int i = 0; i < ranges.length; i++) {
			Version min = ranges[i].getMinimum();
			Version max = ranges[i].getMaximum();
			// Keeps the largest minimum and the smallest maximum; on a tie, the inclusion flag of
			// the later range wins.
			if (highMin == null || highMin.compareTo(min) <= 0) {
				highMin = min;
				incMin = ranges[i].getIncludeMinimum();
			}

			if (lowMax == null || lowMax.compareTo(max) >= 0) {
				lowMax = max;
				incMax = ranges[i].getIncludeMaximum();
			}
		}

		// Example: [1.0,2.0) and [1.5,3.0] give highMin 1.5 inclusive from the second range and
		// lowMax 2.0 exclusive from the first, so the result is [1.5,2.0).
		return new VersionRange(highMin, incMin, lowMax, incMax);
	}

	/**
	 * With no ranges recorded, or with a combined range equal to the wildcard, any version passes.
	 */
	public boolean meetsRequirements() {
		if (fRequirements.size() == 0)
			return true;

		VersionRange acceptable = acceptableRange();
		if (CoreNomenclature.WILDCARD_VERSION_RANGE.equals(acceptable))
			return true;

		Version ver = getVersion();
		return acceptable.isIncluded(ver);
	}
	
	/**
	 * Only ids are compared, and hashCode likewise uses only the id.
	 */
	public boolean equals(Object other) {
		if (other instanceof GraphObject) {
			if (fId.equals(((GraphObject)other).fId)) {
				return true;
			}
		}
		return false;
	}
	
	public int hashCode() {
		return Util.hashCode(fId);
	}
	
	public IGraphObject[] getDependencies() {
		return (IGraphObject[])fDependencies.toArray(new IGraphObject[fDependencies.size()]);
	}
	
	/**
	 * Each call adds a new child, even when a child with the same id already exists.
	 */
	public FeatureGraph newFeatureDependency(String id, String version) {
		FeatureGraph ret = new FeatureGraph(id, version);
		fDependencies.add(ret);
		return ret;
	}
	
	public BundleGraph newBundleDependency(String id, String version) {
		BundleGraph bundle = new BundleGraph(id, version);
		fDependencies.add(bundle);
		return bundle;
	}

}
