/*
 * Records, for each shareable entity id and version, which offerings or fixes (referents) use it
 * and what version tolerance each referent accepts, so install and uninstall steps can tell
 * whether an entity is still needed or can be replaced. The data lives in a TwoTierMap keyed first
 * by entity id and then by version; each value is an EntityUsageList holding one EntityUsage per
 * referent id and version. register creates the list and the usage on demand through getUsages and
 * find. remove and removeUsages drop usages and prune version entries left empty. satisfiesUsages,
 * hasUsages, hasOtherReferent and isUsedBy only read the map. Only the register methods and remove
 * are synchronized.
 */
package com.ibm.cic.agent.internal.core;

import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.IShareableEntity;
import com.ibm.cic.common.core.model.utils.TwoTierMap;
import com.ibm.cic.common.core.utils.MetaInfo;
import com.ibm.cic.common.core.utils.XMLWriter;
import com.ibm.cic.common.logging.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.osgi.service.resolver.VersionRange;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Version;

/**
 * Maintains a note of which SE's are used by which
 * entity container (offering or fix).
 * When an entity is uninstalled, the tracker is used
 * to ensure that this SE is not in use.
 */
public class EntityTracker {
	/**
	 * Shares SelectorExpander's logger instead of creating its own.
	 */
	private static Logger log = SelectorExpander.getLogger() ;

	/**
	 * Immutable entity id and version pair that removeUsages uses to report entries left unused;
	 * toString gives, for example, "a.b 1.0.0".
	 */
	public static class IdVersion {
		public final IIdentity id;
		public final Version version;
		public IdVersion(IIdentity id, Version version) {
			this.id=id;
			this.version=version;
		}
		
		public String toString() {
			return new StringBuffer()
				.append(id.getId())
				.append(' ')
				.append(version)
				.toString()
				;
		}
	}
	// Maps entity ID to Map of {version to usage list}
	private TwoTierMap registry = new TwoTierMap(
			16,
			10 );

	/**
	 * Note that a holder (offering or fix) has a dependency on a given entity
	 */
	public synchronized void register(IShareableEntity entity, IOfferingOrFix referent, VersionRange tolerance) {
		// Delegates using the identities and versions of both the entity and the referent.
		register(entity.getIdentity(), entity.getVersion(), referent.getIdentity(), referent.getVersion(), tolerance);
	}
	
	public synchronized void register(IIdentity id, Version version, IIdentity refId, Version refVersion, VersionRange tolerance) {
		// getUsages creates the list if it is missing, and find creates the usage if it is
		// missing, so registering the same referent twice updates one usage instead of adding a
		// second.
		EntityUsage usage = getUsages(id, version).find(refId, refVersion);
		// The latest call's tolerance replaces any earlier one for this referent.
		usage.setTolerance(tolerance);
	}

	public synchronized void remove(IShareableEntity entity, IOfferingOrFix referent) {
		// getUsages creates an empty list when none exists; the isEmpty check below then deletes
		// it again.
		EntityUsageList usages = getUsages(entity.getIdentity(), entity.getVersion());
		usages.remove(referent.getIdentity(), referent.getVersion());
		if (usages.isEmpty()) {
			// Pruning keeps hasUsages, getVersions and toString from seeing stale empty lists.
			registry.remove_2(entity.getIdentity(), entity.getVersion());
		}
	}

	/**
	 * Walks every id and version, removes at most one usage of this referent from each list, and
	 * returns the id-version pairs whose lists are now empty. Unlike remove, this method is not
	 * synchronized.
	 */
	public List/*IdVersion*/ removeUsages(IOfferingOrFix referent) {
		List unused = new ArrayList();
		IIdentity referentId = referent.getIdentity();
		Version referentVersion = referent.getVersion();		
		Iterator i = registry.entrySet().iterator();
		while (i.hasNext()) {
			Map.Entry entry = (Map.Entry) i.next();
			IIdentity id = (IIdentity) entry.getKey();
			Map usagesByVersion = (Map) entry.getValue();
			Iterator i_v = usagesByVersion.entrySet().iterator();
			while (i_v.hasNext()) {
				Map.Entry entry_v = (Map.Entry) i_v.next();
				Version version = (Version) entry_v.getKey();
				EntityUsageList usages = (EntityUsageList) entry_v.getValue();
				usages.remove(referentId, referentVersion);
				if (usages.isEmpty()) {
					unused.add(new IdVersion(id, version));
				}
			}
		}
		// Deletion waits until the walk is finished so the nested maps are not changed while they
		// are being iterated.
		Iterator iUnused = unused.iterator();
		while (iUnused.hasNext()) {
			IdVersion idVersion = (IdVersion) iUnused.next();
			registry.remove_2(idVersion.id, idVersion.version);
		}
		return unused;
	}
	
	public boolean satisfiesUsages(IShareableEntity newSE, IIdentity excludeRef) {
		IIdentity id = newSE.getIdentity();
		Version version = newSE.getVersion();
		// getAll(id) yields the usage list of every installed version of this id, and the incoming
		// version must satisfy every one of them; if the id has no usages, the method returns
		// true.
		Iterator i = registry.getAll(id).iterator();
		while (i.hasNext()) {
			EntityUsageList usages = (EntityUsageList) i.next();
			if (!usages.satisfiesUsages(id, version, excludeRef)) {
				return false;
			}
		}
		// Reached only when no usage rejected the version, including when there were no usages at
		// all.
		log.debug("Incoming SE {0} {1} is used instead of installed version", id, version);
		return true;
	}
	
	public boolean hasUsages(IShareableEntity se) {
		return hasUsages(se.getIdentity(), se.getVersion());
	}
	
	private boolean hasUsages(IIdentity id, Version version) {
		EntityUsageList usages = (EntityUsageList) registry.get(id, version);
		return usages != null && !usages.isEmpty();
	}
	
	/**
	 * Returns true at the first usage whose referent id differs from refId; referent versions are
	 * ignored.
	 */
	public boolean hasOtherReferent(IIdentity id, Version version, IIdentity refId) {
		EntityUsageList usages = (EntityUsageList) registry.get(id, version);
		if (usages == null) {
			return false;
		}
		Iterator i = usages.iterator();
		while (i.hasNext()) {
			EntityUsage usage = (EntityUsage) i.next();
			if (!usage.belongsTo(refId)) {
				return true;
			}
		}
		return false;
	}

	public String toString() {
		if (registry.size() == 0) {
			return "entity tracker: (empty)"; //$NON-NLS-1$
		}
		// The buffer is presized at about 32 characters per id.
		StringBuffer sb = new StringBuffer(32 * registry.size());
		sb.append("entity tracker\n"); //$NON-NLS-1$
		Iterator i = registry.entrySet().iterator();
		while (i.hasNext()) {
			Map.Entry entry = (Map.Entry) i.next();
			IIdentity id = (IIdentity) entry.getKey();
			Map usagesByVersion = (Map) entry.getValue();
			sb.append("  ").append(id);//$NON-NLS-1$
			// An id with one version prints it on the same line; with two or more versions, each
			// goes on its own indented line, for example "  a.b 1.0.0: x 1.0 requires
			// [1.0.0,2.0.0)".
			String sep = (usagesByVersion.size() < 2) ? " " : "\n    ";//$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
			Iterator i_v = usagesByVersion.entrySet().iterator();
			while (i_v.hasNext()) {
				Map.Entry entry_v = (Map.Entry) i_v.next();
				Version version = (Version) entry_v.getKey();
				EntityUsageList usages = (EntityUsageList) entry_v.getValue();
				sb.append(sep).append(version).append(':').append(usages);
			}
			sb.append('\n');
		}
		// Trims the trailing newline added after the last id.
		sb.setLength(sb.length()-1);
		return sb.toString();
	}
	
	// Access
	public void emitXML(XMLWriter xmlWriter, IIdentity id, Version version) {
		// Because getUsages creates entries on demand, emitting for an unknown id and version adds
		// an empty list to the registry and writes nothing.
		getUsages(id, version).emitXML(xmlWriter);
	}
	
	Set getIds() {
		return registry.keySet();
	}

	Set getVersions(IIdentity id) {
		return registry.keySet(id);
	}
	
	/**
	 * Matches on the referent id only, so any version of that referent counts.
	 */
	boolean isUsedBy(IIdentity id, Version version, IIdentity refId) {
		EntityUsageList usages = (EntityUsageList) registry.get(id, version);
		if (usages != null) {
			Iterator i = usages.iterator();
			while (i.hasNext()) {
				EntityUsage usage = (EntityUsage) i.next();
				if (usage.belongsTo(refId)) {
					return true;
				}
			}
		}
		return false;
	}
	
	// Helpers
	private EntityUsageList getUsages(IIdentity id, Version version) {
		EntityUsageList usages = (EntityUsageList) registry.get(id, version);
		if (usages == null) {
			usages = new EntityUsageList();
			registry.put(id, version, usages);
		}
		return usages;
	}
	
	/**
	 * Ordered usages of one entity id and version; find adds a usage when none matches.
	 */
	private static class EntityUsageList {
		private List usages;
		public EntityUsageList() {
			usages = new LinkedList();
		}
		
		public String toString() {
			StringBuffer sb = new StringBuffer(16 * usages.size());
			String sep =  (usages.size() < 2) ? " " : "\n    ";//$NON-NLS-1$//$NON-NLS-2$
			Iterator i = usages.iterator();
			while (i.hasNext()) {
				sb.append(sep).append(i.next());
			}
			return sb.toString();
		}
		
		public void add(EntityUsage usage) {
			usages.add(usage);
		}
		
		public boolean isEmpty() {
			return usages.isEmpty();
		}
		
		public Iterator iterator() {
			return usages.iterator();
		}
		
		/**
		 * A usage owned by the excluded referent is skipped, and every other usage must accept the
		 * version. For example, a tolerance of [1.0.0,2.0.0) accepts 1.5.0 and rejects 2.0.0.
		 */
		public boolean satisfiesUsages(IIdentity id, Version version, IIdentity exclude) {
			Iterator i = usages.iterator();
			while (i.hasNext()) {
				EntityUsage usage = (EntityUsage) i.next();
				if (usage.belongsTo(exclude) || usage.satisfiesUsage(version)) {
					continue;
				}
				log.debug("Incoming SE {0} {1} does not satisfy usage: {2}", id, version, usage); //$NON-NLS-1$
				return false;
			}
			return true;
		}
		
		/**
		 * Find-or-create: the usage is appended only when no usage matches both referent id and
		 * version.
		 */
		public EntityUsage find(IIdentity id, Version version) {
			Iterator i = usages.iterator();
			while (i.hasNext()) {
				EntityUsage usage = (EntityUsage) i.next();
				if (usage.belongsTo(id, version)) {
					return usage;
				}
			}
			EntityUsage usage = new EntityUsage(id, version);
			add(usage);
			return usage;
		}
		
		/**
		 * Remove the first usage for the referenced id+version
		 */
		public void remove(IIdentity id, Version version) {
			// Stops after the first match; because find never adds a duplicate, there is at most
			// one match anyway.
			Iterator i = usages.iterator();
			while (i.hasNext()) {
				EntityUsage usage = (EntityUsage) i.next();
				if (usage.belongsTo(id, version)) {
					i.remove();
					return;
				}
			}
		}
		
		public void emitXML(XMLWriter xmlWriter) {
			Iterator i = usages.iterator();
			while (i.hasNext()) {
				EntityUsage usage = (EntityUsage) i.next();
				usage.emitXML(xmlWriter);
			}
		}
	}
	
	/**
	 * One referent's claim on an entity version: the referent id and version are fixed, and the
	 * tolerance is set afterwards.
	 */
	private static class EntityUsage {
		private final IIdentity referentId;
		private final Version referentVersion;
		private VersionRange tolerance;
		
		public EntityUsage(IIdentity referentId, Version referentVersion) {
			this.referentId = referentId;
			this.referentVersion = referentVersion;
			// Stays null until setTolerance is called through register.
			this.tolerance = null;
		}

		
		public void setTolerance(VersionRange tolerance) {
			this.tolerance = tolerance;
		}

		public boolean belongsTo(IIdentity id) {
			return referentId.equals(id);
		}
		
		public boolean belongsTo(IIdentity id, Version version) {
			return referentId.equals(id) && referentVersion.equals(version);
		}
		
		public boolean satisfiesUsage(Version version) {
			// In workaround mode the range bounds are ignored, and only the major of the tolerance
			// minimum is compared. For example, a minimum of 2.1.0 accepts 2.0.0 and 2.9.0 but
			// rejects 3.0.0.
			if (MetaInfo.shouldWorkaroundBadToleranceMetadata()) {
				return isCompatible(version);
			}
			return tolerance.isIncluded(version);
		}

		public String toString() {
			return NLS.bind("{0} {1} requires {2}", //$NON-NLS-1$
					new Object[] { referentId, referentVersion, tolerance });
		}
		
		public void emitXML(XMLWriter xmlWriter) {
			// A usage whose tolerance was never set writes no element.
			if (tolerance != null) {
				XML.write(xmlWriter, referentId, referentVersion, tolerance);
			}
		}
		
		private boolean isCompatible(Version version) {
			if (tolerance.getMinimum().getMajor() == version.getMajor()) {
				return true;
			}
			return false;
		}
		
		private static class XML implements InstallRegistryXML {
			public static void write(XMLWriter xmlWriter, IIdentity id, Version version, VersionRange tolerance) {
				// Writes one empty usage element carrying the referent id, the referent version
				// and the tolerance as attributes.
				xmlWriter.start("usage"); //$NON-NLS-1$
				xmlWriter.attribute("id", id); //$NON-NLS-1$
				xmlWriter.attribute("version", version); //$NON-NLS-1$
				xmlWriter.attribute("tolerance", tolerance); //$NON-NLS-1$
				xmlWriter.end("usage");		 //$NON-NLS-1$
			}
		}
		
	}
	
}
