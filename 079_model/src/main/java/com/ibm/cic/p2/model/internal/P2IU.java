package com.ibm.cic.p2.model.internal;

import com.ibm.cic.p2.model.CicP2Model;
import com.ibm.cic.p2.model.IP2ArtifactKey;
import com.ibm.cic.p2.model.IP2InstallUnit;
import com.ibm.cic.p2.model.IP2Provide;
import com.ibm.cic.p2.model.IP2Require;
import com.ibm.cic.p2.model.P2Consts;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.eclipse.core.runtime.Platform;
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

/**
 * Wraps a p2 installable unit; identity, ordering and hash all come from the wrapped unit, so two
 * wrappers of equal units are equal.
 */
public class P2IU implements IP2InstallUnit, P2Consts, Comparable {

	private final IInstallableUnit fIu;

	private boolean fSource;

	/**
	 * Patch units get the P2IUPatch subclass; every other unit gets a plain P2IU.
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

	/**
	 * Nothing shown here ever sets fSource, so this stays false unless a subclass changes it.
	 */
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

			// Only IRequiredCapability requirements are kept; any other requirement kind is
			// silently dropped, so the result can be shorter than getRequirements().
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
		// Capacity is only a hint; the final array is sized from what passed the type check.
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
		if (obj instanceof P2IU) {
			// Compares the argument's unit against this one, so the order is the reverse of the
			// units' natural order; sorting gives descending units. Non-P2IU arguments compare as
			// equal.
			return ((P2IU) obj).fIu.compareTo(fIu);
		}
		return 0;
	}

	public boolean equals(Object o) {
		if (o instanceof P2IU) {
			P2IU other = (P2IU) o;
			return other.fIu.equals(fIu);
		}
		return super.equals(o);
	}

	public Object getAdapter(Class adapter) {

		// Hands out the wrapped unit itself, not a copy, for the IInstallableUnit type; other
		// types go through the platform adapter manager.
		if (IInstallableUnit.class.equals(adapter)) {
			return fIu;
		}

		return Platform.getAdapterManager().getAdapter(this, adapter);
	}

	public String getVersionStr() {
		return fIu.getVersion().toString();
	}

	public String getFilter() {
		IMatchExpression filter = fIu.getFilter();
		if (filter != null) {
			// Returns only the first parameter of the match expression as text; a filter with no
			// parameters throws here rather than returning null.
			return filter.getParameters()[0].toString();
		}
		return null;
	}

	public boolean isZipped() {
		ITouchpointType type = fIu.getTouchpointType();
		// Only units with the OSGi touchpoint can be zipped; a missing or NONE touchpoint means
		// not zipped.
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
			// Any touchpoint data block carrying a "zipped" instruction is enough; its value is
			// not inspected.
			ITouchpointInstruction ins = tpd.getInstruction("zipped");
			if (ins != null) {
				return true;
			}
		}
		return false;
	}

	public boolean satisfies(IP2Require req) {
		// The requirement must adapt to IRequiredCapability; the result is passed straight to the
		// unit's satisfies.
		IRequiredCapability cap = (IRequiredCapability) req
				.getAdapter(IRequiredCapability.class);
		return fIu.satisfies(cap);
	}

	public String toString() {
		return fIu.toString();
	}

	public int hashCode() {
		return fIu.hashCode();
	}



}
