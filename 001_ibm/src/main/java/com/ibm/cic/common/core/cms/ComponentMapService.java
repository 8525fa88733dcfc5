/*
 * Merges the answers to component map queries from every known provider into one array with no
 * duplicates. Providers come from two places: plug-in extensions tracked by the registry, and
 * instances added at run time through add. Both sets are combined into one array, sorted by
 * priority and cached. The cache is rebuilt on the next query when add or remove has cleared it or
 * when the registry reports changes. Each find method then walks the cached array in order through
 * invokeProviders.
 */
package com.ibm.cic.common.core.cms;

import com.ibm.cic.common.core.cms.internal.ComponentMapRegistry;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.utils.SplitProgressMonitor;

import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.Version;

/**
 * Component map service that aggregates all component map providers and provides
 * appropriate results for the derived queries.
 * <p>
 * This class is not intended to be instantiated or extended by clients.
 */
public class ComponentMapService implements ComponentMapProvider {

	/**
	 * Created lazily by getInstance, so all callers share one registry and one provider cache.
	 */
	private static ComponentMapService instance = null;

	private ComponentMapRegistry registry;
	/**
	 * Sorted cache of registry and run-time providers; null means it must be rebuilt before use.
	 */
	private ComponentMapProvider[] providers;
	/**
	 * Providers registered through add, kept apart from the registry so that every rebuild of the
	 * cache can merge them in again.
	 */
	private List internalProviders = new LinkedList();
	
	/**
	 * Returns the singleton component map service.
	 * @return The component map service
	 */
	public static ComponentMapService getInstance() {
		if (instance == null) {
			instance = new ComponentMapService();
		}
		
		return instance;
	}
	
	private ComponentMapService() {
		registry = new ComponentMapRegistry();
	}
	
	private synchronized void initialize() {
		// Rebuilds when add or remove has discarded the cache, or when extensions changed. The
		// registry clears its flag inside getProviders, so a single rebuild satisfies both
		// conditions.
		if (providers == null || registry.hasChanges()) {
			sortAndCacheProviders();
		}
	}
	
	private void sortAndCacheProviders() {
		List list = new LinkedList();
		// Registry providers go in first, but the sort below sets the final order. Providers of
		// equal priority keep this order because Arrays.sort on objects is stable.
		list.addAll(registry.getProviders());
		list.addAll(internalProviders);

		providers = new ComponentMapProvider[list.size()];
		list.toArray(providers);
		
		Arrays.sort(providers, new ProviderComparator());
	}

	private void discardCachedSortedProviders() {
		providers = null;
	}
	
	/**
	 * Returns all of the component map providers registered with this service.
	 * @return An array of registered component map providers
	 */
	public ComponentMapProvider[] getProviders() {
		initialize();
		// Returns the cached array itself, so reordering it changes the order later queries use
		// until the cache is rebuilt.
		return providers;
	}
	
	/**
	 * Adds a component map provider instance.
	 * @return true if registration was successful
	 */
	public boolean add(ComponentMapProvider provider) {
		boolean added = false;
		// Duplicates are decided by equals: adding an equal provider a second time returns false
		// and leaves the cache intact.
		if (!internalProviders.contains(provider)) {
			internalProviders.add(provider);
			discardCachedSortedProviders();
			added = true;
		}
		return added;
	}

	/**
	 * Removes a component map provider instance.
	 * @return true if the provider was removed successfully
	 */
	public boolean remove(ComponentMapProvider provider) {
		boolean removed = internalProviders.remove(provider);
		if (removed) {
			discardCachedSortedProviders();
			
		}
		return removed;
	}
	
	public ComponentMapProviderPriority getPriority() {
		// The service itself ranks with the default priority when anything orders it among
		// providers.
		return ComponentMapProviderPriority.NONE;
	}
	
	public ComponentMapData[] findShareableEntities(final IIdentity id, final VersionRange tol, IProgressMonitor monitor) {
		return invokeProviders(new ProviderDelegate() {
			ComponentMapData[] invoke(ComponentMapProvider provider, IProgressMonitor progress) {
				return provider.findShareableEntities(id, tol, progress);
			}
		}, monitor);
	}

	public ComponentMapData[] findShareableEntityContainers(final IIdentity compId, final VersionRange compTol, IProgressMonitor monitor) {
		return invokeProviders(new ProviderDelegate() {
			ComponentMapData[] invoke(ComponentMapProvider provider, IProgressMonitor progress) {
				return provider.findShareableEntityContainers(compId, compTol, progress);
			}
		}, monitor);
	}
	
	public ComponentMapData[] findShareableEntityContainers(final IIdentity compId, final Version compVer, IProgressMonitor monitor) {
		return invokeProviders(new ProviderDelegate() {
			ComponentMapData[] invoke(ComponentMapProvider provider, IProgressMonitor progress) {
				return provider.findShareableEntityContainers(compId, compVer, progress);
			}
		}, monitor);
	}
	
	private static abstract class ProviderDelegate {
		abstract ComponentMapData[] invoke(ComponentMapProvider provider, IProgressMonitor progress);
	}
	
	private ComponentMapData[] invokeProviders(ProviderDelegate delegate, IProgressMonitor monitor) {
		this.initialize();

		List combinedResult = new LinkedList();
		// The caller's monitor is split into one share per provider, handed out in sorted order by
		// next.
		SplitProgressMonitor spm = new SplitProgressMonitor(monitor, providers.length);
		for (int i=0; i<providers.length; i++) {
			ComponentMapData[] result = delegate.invoke(providers[i], spm.next());
			if (result != null && result.length > 0) {
				for (int j=0; j<result.length; j++) {
					// Later duplicates are dropped by equals, and first-seen order is kept. If the
					// first provider returns [a, b] and the second returns [b, c], the result is
					// [a, b, c]. Null or empty results add nothing, and with no providers the
					// result is an empty array.
					if (!combinedResult.contains(result[j])) {
						combinedResult.add(result[j]);
					}
				}
			}
		}

		final ComponentMapData[] data = new ComponentMapData[combinedResult.size()];
		combinedResult.toArray(data);
		return data;
	}
	
	private static class ProviderComparator implements Comparator {
		
		public int compare(Object o1, Object o2) {
			final ComponentMapProvider provider1 = (ComponentMapProvider)o1;
			final ComponentMapProvider provider2 = (ComponentMapProvider)o2;

			final ComponentMapProviderPriority priority1 = getPriority(provider1);
			final ComponentMapProviderPriority priority2 = getPriority(provider2);
			
			// Providers are ordered ascending by their priorities' compareTo, which fixes the
			// order in which invokeProviders calls them.
			return priority1.compareTo(priority2);
		}

		private ComponentMapProviderPriority getPriority(ComponentMapProvider provider) {
			final ComponentMapProviderPriority priority;
			if (provider != null) {
				priority = provider.getPriority();
				if (priority != null) {
					return priority;
				}
			}
			
			// A null provider, or one that reports no priority, sorts as NONE.
			return ComponentMapProviderPriority.NONE;
		}
		
		
	}
}
