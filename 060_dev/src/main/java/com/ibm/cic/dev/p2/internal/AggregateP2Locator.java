/*
 * Presents an array of metadata sources as a single metadata locator. The array-returning queries
 * ask every source in array order and merge the units, keeping one copy of units that are equal.
 * resolveRequire picks one unit by combining each source's best candidate through P2Tools, while
 * findUnit returns the first hit in source order. The sources array is fixed at construction, and
 * every method indexes it without a null check.
 */
package com.ibm.cic.dev.p2.internal;

import com.ibm.cic.dev.core.index.IndexUtils;
import com.ibm.cic.dev.p2.ops.IP2MetadataLocator;
import com.ibm.cic.p2.model.IP2InstallUnit;
import com.ibm.cic.p2.model.IP2MetadataSource;
import com.ibm.cic.p2.model.IP2Require;
import com.ibm.cic.p2.model.P2Tools;

import java.util.ArrayList;

import org.osgi.framework.Version;

public class AggregateP2Locator implements IP2MetadataLocator {

	private IP2MetadataSource[] fSources;

	public AggregateP2Locator(IP2MetadataSource[] sources) {
		fSources = sources;
	}

	@Override
	public IP2InstallUnit resolveRequire(IP2Require req) {
		IP2InstallUnit ret = null;
		for (int i = 0; i < fSources.length; i++) {
			IP2InstallUnit[] ius = fSources[i].findRequired(req);
			// A source that returns null is skipped. So is one whose candidates give no highest
			// unit, through the continue below.
			if (ius != null) {
				IP2InstallUnit h = P2Tools.highest(ius);
				if (h == null) {
					continue;
				}
				// The first candidate found seeds ret. Each later candidate is merged with it
				// through P2Tools.higher, so when only one source answers, its unit is returned
				// unchanged.
				if (ret == null) {
					ret = h;
				} else {
					ret = P2Tools.higher(ret, h);
				}
			}
		}
		return ret;
	}

	@Override
	public IP2InstallUnit findUnit(String id, String version) {
		// When safeToVersion returns null, version 0.0.0 is passed to every source's findIU
		// instead.
		Version v = IndexUtils.safeToVersion(version);
		if (v == null) {
			v = new Version(0,0,0);
		}
		// Source order decides the result here: the first non-null unit is returned, and later
		// sources are not asked.
		for (int i = 0; i < fSources.length; i++) {
			IP2InstallUnit found = fSources[i].findIU(id, v);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Override
	public IP2InstallUnit[] findRequire(IP2Require req) {
		ArrayList ret = new ArrayList(2);
		for (int i = 0; i < fSources.length; i++) {
			IP2InstallUnit[] units = fSources[i].findRequired(req);
			// Units are kept in source order, and a unit returned by several sources is added only
			// once.
			for (int j = 0; j < units.length; j++) {
				if (!ret.contains(units[j])) {
					ret.add(units[j]);
				}
			}
		}
		return (IP2InstallUnit[]) ret.toArray(new IP2InstallUnit[ret.size()]);
	}

	@Override
	public IP2InstallUnit[] findFragmentsOf(IP2InstallUnit unit) {
		ArrayList ret = new ArrayList();
		for (int i = 0; i < fSources.length; i++) {
			IP2InstallUnit[] frags = fSources[i].findFragmentsOf(unit);
			for (int j = 0; j < frags.length; j++) {
				if (!ret.contains(frags[j])) {
					ret.add(frags[j]);
				}
			}
		}
		return (IP2InstallUnit[]) ret.toArray(new IP2InstallUnit[ret.size()]);
	}

	@Override
	public IP2InstallUnit[] getAllUnits() {
		ArrayList ret = new ArrayList();
		for (int i = 0; i < fSources.length; i++) {
			IP2InstallUnit[] units = fSources[i].getAllUnits();
			for (int j = 0; j < units.length; j++) {
				if (!ret.contains(units[j])) {
					ret.add(units[j]);
				}
			}
		}
		return (IP2InstallUnit[]) ret.toArray(new IP2InstallUnit[ret.size()]);
	}

	@Override
	public IP2InstallUnit[] findIU(String id) {
		ArrayList ret = new ArrayList();
		for (int i = 0; i < fSources.length; i++) {
			IP2InstallUnit [] matches = fSources[i].findIU(id);
			for (int j = 0; j < matches.length; j++) {
				if (!ret.contains(matches[j])) {
					ret.add(matches[j]);
				}
			}
		}
		return (IP2InstallUnit[]) ret.toArray(new IP2InstallUnit[ret.size()]);
	}

	public IP2MetadataSource[] getSources() {
		// This is the locator's own array, so changes made to it change what later queries search.
		return fSources;
	}

}
