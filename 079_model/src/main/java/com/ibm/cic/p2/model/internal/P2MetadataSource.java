/*
 * Wraps a p2 metadata repository and caches its units as wrappers. read fills the cache, and
 * getAllUnits fills it on first use. Every lookup (by type, id, version, requirement or fragment
 * host) scans a copy of that cache. addInstallUnits writes to the repository and clears the cache,
 * so the next lookup reads the repository again. The cache is filled and cleared under the
 * object's lock, and two sources are equal when they wrap equal repositories.
 */
package com.ibm.cic.p2.model.internal;

import com.ibm.cic.p2.model.CicP2Model;
import com.ibm.cic.p2.model.P2Tools;
import com.ibm.cic.p2.model.IP2InstallUnit;
import com.ibm.cic.p2.model.IP2MetadataSource;
import com.ibm.cic.p2.model.IP2Provide;
import com.ibm.cic.p2.model.IP2Require;
import com.ibm.cic.p2.model.P2Consts;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.query.IQuery;
import org.eclipse.equinox.p2.query.QueryUtil;
import org.eclipse.equinox.p2.repository.metadata.IMetadataRepository;
import org.osgi.framework.Version;

/**
 * Wraps a p2 metadata repository. The units are read once (read, or the first query) and read
 * again after units are added.
 */
public class P2MetadataSource implements IP2MetadataSource {

	private final IMetadataRepository fRepo;
	/**
	 * Null until the first read, and null again after each addInstallUnits.
	 */
	private IP2InstallUnit[] fUnits;

	public P2MetadataSource(IMetadataRepository repo) {
		fRepo = repo;
	}

	public URI getLocation() {
		return fRepo.getLocation();
	}

	public String getLocationStr() {
		return fRepo.getLocation().toString();
	}

	public synchronized void read(IProgressMonitor monitor) {
		// Replaces the cache even when one is already present, so calling read again picks up
		// units added to the repository outside this object.
		fUnits = query(QueryUtil.createIUAnyQuery(), monitor);
	}

	private IP2InstallUnit[] query(IQuery<IInstallableUnit> query, IProgressMonitor monitor) {
		List<IP2InstallUnit> ret = new ArrayList<IP2InstallUnit>();
		for (IInstallableUnit iu : fRepo.query(query, monitor)) {
			ret.add(P2IU.create(iu));
		}
		return ret.toArray(new IP2InstallUnit[ret.size()]);
	}

	public synchronized IP2InstallUnit[] getAllUnits() {
		if (fUnits == null)
			read(null);
		// Callers get a copy, so lookups that iterate it outside the lock never see the cache
		// replaced partway through a scan.
		return fUnits.clone();
	}

	private IP2InstallUnit[] select(byte type, boolean match) {
		List<IP2InstallUnit> ret = new ArrayList<IP2InstallUnit>();
		for (IP2InstallUnit unit : getAllUnits()) {
			// Compares the type test with match: true keeps units of the given type, and false
			// keeps every other unit.
			if ((unit.getType() == type) == match)
				ret.add(unit);
		}
		return ret.toArray(new IP2InstallUnit[ret.size()]);
	}

	public IP2InstallUnit[] getBundleIUs() {
		return select(P2Consts.TYPE_BUNDLE, true);
	}

	public IP2InstallUnit[] getGroupIUs() {
		return select(P2Consts.TYPE_GROUP, true);
	}

	public IP2InstallUnit[] getOtherIUs() {
		List<IP2InstallUnit> ret = new ArrayList<IP2InstallUnit>();
		for (IP2InstallUnit unit : getAllUnits()) {
			if (unit.getType() != P2Consts.TYPE_BUNDLE && unit.getType() != P2Consts.TYPE_GROUP)
				ret.add(unit);
		}
		return ret.toArray(new IP2InstallUnit[ret.size()]);
	}

	public IP2InstallUnit[] findIU(String id) {
		List<IP2InstallUnit> ret = new ArrayList<IP2InstallUnit>();
		for (IP2InstallUnit unit : getAllUnits()) {
			// Exact, case-sensitive id match; it yields every version of the unit in repository
			// order, or an empty array.
			if (unit.getId().equals(id))
				ret.add(unit);
		}
		return ret.toArray(new IP2InstallUnit[ret.size()]);
	}

	public IP2InstallUnit findIU(String id, Version version) {
		// 0.0.0 is the callers' "any version" (a unit or feature given without one): the highest
		if (Version.emptyVersion.equals(version))
			return P2Tools.highest(findIU(id));
		// Any other version is converted to a p2 version and must match exactly. The first such
		// unit is returned, or null when none matches.
		org.eclipse.equinox.p2.metadata.Version v = CicP2Model.fromOSGiVersion(version);
		for (IP2InstallUnit unit : findIU(id)) {
			if (unit.getAdapter(IInstallableUnit.class).getVersion().equals(v))
				return unit;
		}
		return null;
	}

	public IP2InstallUnit[] findRequired(IP2Require req) {
		List<IP2InstallUnit> ret = new ArrayList<IP2InstallUnit>();
		for (IP2InstallUnit unit : getAllUnits()) {
			// Whether a unit meets the requirement is decided by the unit wrapper itself.
			if (unit.satisfies(req))
				ret.add(unit);
		}
		return ret.toArray(new IP2InstallUnit[ret.size()]);
	}

	/**
	 * The fragments whose osgi.fragment capability names the unit's bundle.
	 */
	public IP2InstallUnit[] findFragmentsOf(IP2InstallUnit unit) {
		String host = unit.getEclipseContentId();
		List<IP2InstallUnit> ret = new ArrayList<IP2InstallUnit>();
		// Only bundle units are candidates, so a fragment of any other type is never returned.
		for (IP2InstallUnit candidate : getBundleIUs()) {
			for (IP2Provide prov : candidate.getProvides(P2Consts.NS_FRAGMENT)) {
				if (prov.getName().equals(host)) {
					ret.add(candidate);
					// Stopping at the first matching provide adds a fragment once, even if it
					// names the same host more than once.
					break;
				}
			}
		}
		return ret.toArray(new IP2InstallUnit[ret.size()]);
	}

	public synchronized void addInstallUnits(IP2InstallUnit[] units) throws CoreException {
		// A read-only repository fails before anything is written, and the cache is left as it
		// was.
		if (!fRepo.isModifiable()) {
			throw new CoreException(new Status(IStatus.ERROR, CicP2Model.PLUGIN_ID, Messages.bind(
					Messages.P2MetadataSource_errReadOnly, getLocationStr())));
		}
		List<IInstallableUnit> ius = new ArrayList<IInstallableUnit>(units.length);
		for (IP2InstallUnit unit : units) {
			ius.add(unit.getAdapter(IInstallableUnit.class));
		}
		fRepo.addInstallableUnits(ius);
		// Clearing the cache, rather than appending to it, makes the next lookup reread the
		// repository, so lookups reflect what the repository holds after the add.
		fUnits = null;
	}

	public Object getAdapter(Class adapter) {
		// Any type the repository is an instance of, such as IMetadataRepository, returns the
		// repository; other types go to the platform adapter manager.
		if (adapter.isInstance(fRepo)) {
			return fRepo;
		}
		return Platform.getAdapterManager().getAdapter(this, adapter);
	}

	public boolean equals(Object o) {
		return o instanceof P2MetadataSource && ((P2MetadataSource) o).fRepo.equals(fRepo);
	}

	public int hashCode() {
		return fRepo.hashCode();
	}

	public String toString() {
		return getLocationStr();
	}
}
