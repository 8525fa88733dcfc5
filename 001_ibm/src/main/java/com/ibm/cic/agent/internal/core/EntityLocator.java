/*
 * Looks up shareable entities and their containers (offerings or fixes) in a MetadataCache first,
 * and falls back to the component map service only when the cache finds nothing and has the
 * POLICY_CACHE_ONLY_IF_ENQUEUED policy. The service returns records that each carry a kind, an
 * identity string and a version string. locateEntity and locateContainer turn those strings into
 * identity and version objects and fetch the real model objects from the cache's repository group.
 * Records of an unexpected kind, and records that cannot be found, are dropped with a debug
 * message. The class keeps no state besides a static logger, so one instance can serve any number
 * of caches.
 */
package com.ibm.cic.agent.internal.core;

import com.ibm.cic.agent.core.AgentActivator;
import com.ibm.cic.common.core.cms.ComponentMapData;
import com.ibm.cic.common.core.cms.ComponentMapService;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IShareableEntity;
import com.ibm.cic.common.core.model.SimpleIdentity;
import com.ibm.cic.common.core.repository.IRepositoryGroup;
import com.ibm.cic.common.core.repository.RepositoryUtils;
import com.ibm.cic.common.logging.Logger;

import java.util.Collection;
import java.util.LinkedList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.Version;

/**
 * Utility to reconstruct the model entities we know about.
 */
public class EntityLocator {
	
	/**
	 * Bound to the agent activator's default instance; used only for debug notes about discarded
	 * or unresolved records.
	 */
	private static final Logger log = Logger.getLogger(EntityLocator.class, AgentActivator.getDefault());
	
	/**
	 * Locate the matches for this shareable entity within this metadata cache;
	 * if not present, search the component map service.
	 */
	public Collection findShareableEntities(MetadataCache cache, IIdentity id, VersionRange tolerance, IProgressMonitor monitor) {
		Collection result = cache.findShareableEntities(id, tolerance, monitor);
		// The fallback runs only when the cache result is empty and the policy is set; otherwise
		// the cache result is returned unchanged, even when it is empty.
		if (result.isEmpty() && cache.hasPolicy(MetadataCache.POLICY_CACHE_ONLY_IF_ENQUEUED)) {
			ComponentMapData[] data = ComponentMapService.getInstance().findShareableEntities(id, tolerance, monitor);
			// A null or empty array from the service leaves the original, empty cache result in
			// place.
			if (data != null && data.length > 0) {
				// A fresh list replaces the cache result; it can still come back empty if no
				// record resolves in the repository group.
				result = new LinkedList();
				locateEntity(cache.getRepositoryGroup(), data, result, monitor);
			}
		}		
		return result;
	}

	/**
	 * Locate the exact match for this shareable entity container within this repository; if not
	 * found, search the component map service.
	 */
	public Collection findShareableEntityContainers(MetadataCache cache, IIdentity seId, Version version, IProgressMonitor monitor) {
		Collection result = cache.findShareableEntityContainers(seId, version, monitor);
		if (result.isEmpty() && cache.hasPolicy(MetadataCache.POLICY_CACHE_ONLY_IF_ENQUEUED)) {
			// Same fallback pattern as above, but the service is asked for an exact version rather
			// than a range.
			ComponentMapData[] data = ComponentMapService.getInstance().findShareableEntityContainers(seId, version, monitor);
			if (data != null && data.length > 0) {
				result = new LinkedList();
				locateContainer(cache.getRepositoryGroup(), data, result, monitor);
			}
		}
		return result;
	}
	
	/**
	 * Range variant of the container lookup; the only difference from the exact-version overload
	 * is that the tolerance is passed through to both the cache and the service.
	 */
	public Collection findShareableEntityContainers(MetadataCache cache, IIdentity seId, VersionRange tolerance, IProgressMonitor monitor) {
		Collection result = cache.findShareableEntityContainers(seId, tolerance, monitor);
		if (result.isEmpty() && cache.hasPolicy(MetadataCache.POLICY_CACHE_ONLY_IF_ENQUEUED)) {
			ComponentMapData[] data = ComponentMapService.getInstance().findShareableEntityContainers(seId, tolerance, monitor);
			if (data != null && data.length > 0) {
				result = new LinkedList();
				locateContainer(cache.getRepositoryGroup(), data, result, monitor);
			}
		}
		return result;
	}	

	
	private void locateEntity(IRepositoryGroup repoGroup, ComponentMapData[] data, Collection result, IProgressMonitor monitor) {
		for (int i = 0; i < data.length; i++) {
			// Only KIND_SHAREABLE_ENTITY records are used here; container kinds returned by the
			// service are logged and skipped.
			if (data[i].getKind() == ComponentMapData.KIND_SHAREABLE_ENTITY) {
				// A repository group that has no entity for that identity and version yields null,
				// and that record adds nothing to the result.
				IShareableEntity se = repoGroup.findShareableEntity(toIdentity(data[i].getIdentity()), toVersion(data[i].getVersion()), monitor);
				if (se != null) {
					result.add(se);
				}
			} else {
				log.debug(new StringBuffer("Discarding unexpected data: ").append(data[i]).toString());
			} 
		}
	}
	
	
	private void locateContainer(IRepositoryGroup repoGroup, ComponentMapData[] data, Collection result, IProgressMonitor monitor) {
		for (int i = 0; i < data.length; i++) {
			// Offerings and fixes are resolved by separate helpers because the repository group
			// has a separate finder for each kind.
			if (data[i].getKind() == ComponentMapData.KIND_OFFERING) {
				locateOffering(repoGroup, data[i], result, monitor);				
			} else if (data[i].getKind() == ComponentMapData.KIND_FIX) {
				locateFix(repoGroup, data[i], result, monitor);
			} else {
				log.debug("Discarding unexpected data: {0}", data[i]);				
			}
		}
	}


	private void locateOffering(IRepositoryGroup repoGroup, ComponentMapData data, Collection result, IProgressMonitor monitor) {
		IOffering offering = repoGroup.findOffering(toIdentity(data.getIdentity()), toVersion(data.getVersion()), monitor);
		if (offering != null) {
			// RepositoryUtils.resolve runs on the offering before it is added, so callers receive
			// it already resolved.
			RepositoryUtils.resolve(offering, monitor);
			result.add(offering);
		} else {
			log.debug("Failed to locate offering {0} {1} in repository group {2}.", data.getIdentity(), data.getVersion(), repoGroup);
		}
	}
	
	
	private void locateFix(IRepositoryGroup repoGroup, ComponentMapData data, Collection result, IProgressMonitor monitor) {
		IFix fix = repoGroup.findFix(toIdentity(data.getIdentity()), toVersion(data.getVersion()), monitor);
		if (fix != null) {
			RepositoryUtils.resolve(fix, monitor);
			result.add(fix);
		} else {
			log.debug("Failed to locate fix {0} {1} in repository group {2}.", data.getIdentity(), data.getVersion(), repoGroup);
		}
	}


	/**
	 * The raw identity string from the record is wrapped as is, with no validation.
	 */
	private IIdentity toIdentity(String s) {
		return new SimpleIdentity(s);
	}
	
	/**
	 * Parsed by org.osgi.framework.Version: "1.2" becomes 1.2.0, and a malformed string throws
	 * IllegalArgumentException, which ends the whole lookup.
	 */
	private Version toVersion(String s) {
		return new Version(s);
	}


}
