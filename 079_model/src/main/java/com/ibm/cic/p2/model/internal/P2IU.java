/*
 * Wraps a p2 installable unit and exposes its capabilities, requirements, artifacts and touchpoint
 * data as this model's own types, building new model wrappers from the p2 objects on each call.
 * The static factory returns the patch subclass for patch units, so callers should use it rather
 * than the constructor. Equality and hashing go through the wrapped unit, and ordering does for
 * any P2IU argument. resolveRequirements fills a per-instance map from each requirement to the
 * units that the given sources offer, and getResolvedUnits reads that map, so it returns null
 * until resolution has run.
 */
package com.ibm.cic.p2.model.internal;

import com.ibm.cic.p2.model.CicP2Model;
import com.ibm.cic.p2.model.IP2ArtifactKey;
import com.ibm.cic.p2.model.IP2InstallUnit;
import com.ibm.cic.p2.model.IP2MetadataSource;
import com.ibm.cic.p2.model.IP2Provide;
import com.ibm.cic.p2.model.IP2Require;
import com.ibm.cic.p2.model.P2Consts;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.equinox.internal.p2.metadata.IRequiredCapability;
import org.eclipse.equinox.p2.metadata.IArtifactKey;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.metadata.IInstallableUnitPatch;
import org.eclipse.equinox.p2.metadata.IProvidedCapability;
import org.eclipse.equinox.p2.metadata.ITouchpointData;
import org.eclipse.equinox.p2.metadata.ITouchpointInstruction;
import org.eclipse.equinox.p2.metadata.ITouchpointType;
import org.eclipse.equinox.p2.metadata.expression.IMatchExpression;
import org.osgi.framework.Version;

public class P2IU implements IP2InstallUnit, P2Consts, Comparable {

	/**
	 * The wrapped unit; every query reads from it, and it is set once at construction.
	 */
	private final IInstallableUnit fIu;

	private boolean fSource;

	/** The units found for each requirement by resolveRequirements. */
	private final Map<IP2Require, IP2InstallUnit[]> fResolved = new HashMap<IP2Require, IP2InstallUnit[]>();

	/**
	 * Patch units get the P2IUPatch subclass; every other unit gets a plain wrapper.
	 */
	public static P2IU create(IInstallableUnit iu) {
		if (iu instanceof IInstallableUnitPatch) {
			IInstallableUnitPatch iuPatch = (IInstallableUnitPatch) iu;
			return new P2IUPatch(iuPatch);
		}
		return new P2IU(iu);
	}

	protected P2IU(IInstallableUnit iu) {
		fIu = iu;
	}

	public boolean isSource() {
		return fSource;
	}

	public String getId() {
		return fIu.getId();
	}

	public Version getVersion() {
		return CicP2Model.toOSGiVersion(fIu.getVersion());
	}

	public IP2Provide[] getProvides(String namespace) {
		Collection provides = fIu.getProvidedCapabilities();
		ArrayList vals = new ArrayList();
		for (Iterator iterator = provides.iterator(); iterator.hasNext();) {
			IProvidedCapability provide = (IProvidedCapability) iterator
					.next();
			// Matching is exact string equality on the namespace; when nothing matches, the result
			// is an empty array, not null.
			if (provide.getNamespace().equals(namespace)) {
				vals.add(new P2Provide(provide));
			}
		}

		return (IP2Provide[]) vals.toArray(new IP2Provide[vals.size()]);
	}

	public IP2Provide[] getProvides() {
		Collection provides = fIu.getProvidedCapabilities();
		IP2Provide[] ret = new IP2Provide[provides.size()];
		int i = 0;
		for (Iterator iterator = provides.iterator(); iterator.hasNext();) {
			IProvidedCapability provide = (IProvidedCapability) iterator
					.next();
			ret[i++] = new P2Provide(provide);
		}
		return ret;
	}

	public IP2Require[] getRequires(String namespace) {

		Collection reqs = fIu.getRequirements();
		ArrayList vals = new ArrayList();

		for (Iterator iterator = reqs.iterator(); iterator.hasNext();) {
			Object reqObj = iterator.next();

			// Requirements of any other kind are skipped, so the result can be shorter than the
			// unit's requirement collection.
			if (reqObj instanceof IRequiredCapability) {
				IRequiredCapability req = (IRequiredCapability) reqObj;
				if (req.getNamespace().equals(namespace)) {
					vals.add(new P2Require(req));
				}
			}
		}
		return (IP2Require[]) vals.toArray(new IP2Require[vals.size()]);
	}

	public IP2Require[] getRequires() {
		Collection reqs = fIu.getRequirements();
		// Sized for every requirement, but the returned array holds only the IRequiredCapability
		// entries.
		ArrayList vals = new ArrayList(reqs.size());
		for (Iterator iterator = reqs.iterator(); iterator.hasNext();) {
			Object reqObj = iterator.next();

			if (reqObj instanceof IRequiredCapability) {
				IRequiredCapability req = (IRequiredCapability) reqObj;
				vals.add(new P2Require(req));
			}
		}
		return (IP2Require[]) vals.toArray(new IP2Require[vals.size()]);
	}

	public IP2ArtifactKey[] getArtifacts() {
		Collection arts = fIu.getArtifacts();
		IP2ArtifactKey[] ret = new IP2ArtifactKey[arts.size()];
		int i = 0;
		for (Iterator iterator = arts.iterator(); iterator.hasNext();) {
			IArtifactKey key = (IArtifactKey) iterator.next();
			ret[i++] = new P2ArtifactKey(key);
		}
		return ret;
	}

	public IP2Require[] getRequiredIUs() {
		return getRequires("org.eclipse.equinox.p2.iu");
	}

	public boolean isSingleton() {
		return fIu.isSingleton();
	}

	public int compareTo(Object obj) {
		// An argument that is not a P2IU compares as 0, as if equal.
		if (obj instanceof P2IU) {
			return ((P2IU) obj).fIu.compareTo(fIu);
		}
		return 0;
	}

	public boolean equals(Object o) {
		if (o instanceof P2IU) {
			P2IU other = (P2IU) o;
			// Equality follows the wrapped unit, which keeps it consistent with hashCode below.
			return other.fIu.equals(fIu);
		}
		return super.equals(o);
	}

	public Object getAdapter(Class adapter) {

		if (IInstallableUnit.class.equals(adapter)) {
			return fIu;
		}

		// Every adapter type other than IInstallableUnit is passed to the platform adapter
		// manager.
		return Platform.getAdapterManager().getAdapter(this, adapter);
	}

	public String getVersionStr() {
		return fIu.getVersion().toString();
	}

	public String getFilter() {
		IMatchExpression filter = fIu.getFilter();
		if (filter != null) {
			// Only the first parameter of the match expression is returned, as a string; a unit
			// with no filter gives null.
			return filter.getParameters()[0].toString();
		}
		return null;
	}

	public boolean isZipped() {
		ITouchpointType type = fIu.getTouchpointType();
		// A unit counts as zipped only when its touchpoint type is the OSGi one and some
		// touchpoint data entry carries a "zipped" instruction.
		if (type == null || type == ITouchpointType.NONE) {
			return false;
		}

		if (! type.getId().equals("org.eclipse.equinox.p2.osgi")) {
			return false;
		}
		
		Collection tpdColl = fIu.getTouchpointData();
		if (tpdColl == null) {
			return false;
		}
		for (Iterator iterator = tpdColl.iterator(); iterator.hasNext();) {
			ITouchpointData tpd = (ITouchpointData) iterator.next();
			ITouchpointInstruction ins = tpd.getInstruction("zipped");
			if (ins != null) {
				return true;
			}
		}
		return false;
	}

	public boolean satisfies(IP2Require req) {
		IRequiredCapability cap = req
				.getAdapter(IRequiredCapability.class);
		return fIu.satisfies(cap);
	}

	public byte getType() {
		// The checks run in priority order: a unit marked as a group is a group even if it also
		// provides a feature or bundle capability, and a feature capability wins over a bundle
		// one.
		if ("true".equals(fIu.getProperty(PROP_TYPE_GROUP))) { //$NON-NLS-1$
			return TYPE_GROUP;
		}
		if (getProvides(NS_FEATURE).length > 0) {
			return TYPE_FEATURE_JAR;
		}
		if (getProvides(NS_BUNDLE).length > 0) {
			return TYPE_BUNDLE;
		}
		return TYPE_OTHER;
	}

	public IP2Require[] getRequiredBundles() {
		return getRequires(NS_BUNDLE);
	}

	public boolean isEclipseFragment() {
		return getProvides(NS_FRAGMENT).length > 0;
	}

	/**
	 * A fragment whose id ends in an nl segment (for example "a.nl1" or "a.nl_de").
	 */
	public boolean isNLFragment() {
		if (!isEclipseFragment()) {
			return false;
		}
		String id = getId();
		// Only the segment after the last dot is tested: "a.b.nl_de" yields "nl_de", which passes.
		// With no dot, lastIndexOf gives -1, so the whole id is tested.
		return id.substring(id.lastIndexOf('.') + 1).startsWith("nl"); //$NON-NLS-1$
	}

	/**
	 * The name of the bundle or feature capability this unit provides, or its own id.
	 */
	public String getEclipseContentId() {
		IProvidedCapability cap = getContentCapability();
		return cap != null ? cap.getName() : getId();
	}

	public String getEclipseContentVersion() {
		IProvidedCapability cap = getContentCapability();
		// Falls back to the unit's own version string when there is no bundle or feature
		// capability.
		return cap != null ? cap.getVersion().toString() : getVersionStr();
	}

	/**
	 * Returns the first bundle or feature capability in the collection's iteration order, or null
	 * if there is none.
	 */
	private IProvidedCapability getContentCapability() {
		for (Iterator iterator = fIu.getProvidedCapabilities().iterator(); iterator.hasNext();) {
			IProvidedCapability cap = (IProvidedCapability) iterator.next();
			if (NS_BUNDLE.equals(cap.getNamespace()) || NS_FEATURE.equals(cap.getNamespace())) {
				return cap;
			}
		}
		return null;
	}

	/**
	 * A requirement that no source meets is a warning (an optional one is not reported), so the
	 * caller decides how strict to be.
	 */
	public IStatus resolveRequirements(IP2MetadataSource[] sources, IProgressMonitor monitor) {
		MultiStatus ms = new MultiStatus(CicP2Model.PLUGIN_ID, 0, getId(), null);
		// Clearing first stops a repeated call from keeping entries from an earlier set of
		// sources.
		fResolved.clear();
		IP2Require[] reqs = getRequires();
		for (int i = 0; i < reqs.length; i++) {
			ArrayList found = new ArrayList();
			for (int j = 0; j < sources.length; j++) {
				// Every source is asked about every requirement, so the cost grows with the number
				// of requirements times the number of sources.
				IP2InstallUnit[] units = sources[j].findRequired(reqs[i]);
				for (int k = 0; k < units.length; k++) {
					// Units are de-duplicated with equals across all sources, and the order in
					// which they were first found is kept.
					if (!found.contains(units[k]))
						found.add(units[k]);
				}
			}
			if (found.isEmpty()) {
				if (!reqs[i].isOptional())
					ms.add(new Status(IStatus.WARNING, CicP2Model.PLUGIN_ID, reqs[i].toString()));
			} else {
				// Unmet requirements get no map entry, which is why getResolvedUnits returns null
				// for them.
				fResolved.put(reqs[i], (IP2InstallUnit[]) found.toArray(new IP2InstallUnit[found.size()]));
			}
		}
		return ms;
	}

	public IP2InstallUnit[] getResolvedUnits(IP2Require req) {
		// Returns null for a requirement that was not resolved or had no matches.
		return fResolved.get(req);
	}

	public String toString() {
		return fIu.toString();
	}

	public int hashCode() {
		return fIu.hashCode();
	}



}
