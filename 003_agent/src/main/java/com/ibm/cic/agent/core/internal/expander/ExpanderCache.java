package com.ibm.cic.agent.core.internal.expander;

import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.utils.OfferingUtil;
import com.ibm.cic.common.core.utils.Comparators;
import com.ibm.cic.common.logging.Logger;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Manage caching around the expander.
 * <p>
 * Has keys that map to results
 * </p>
 * <p>
 * Null key is used to indicate key could not be created and that this should
 * not be cached.
 * </p>
 */
class ExpanderCache {
	private static final Logger log = Logger.getLogger();

	private static class MaxSizeLruCache<K, V> extends LinkedHashMap<K, V> {
		private final int maxSize;

		MaxSizeLruCache(int maxSize) {
			// accessOrder is false, so the eldest entry is the first one inserted and get does not
			// refresh it. A capacity of three times the bound keeps the table under the 0.75 load
			// factor. For example, size 10 gives capacity 30, which holds 22 entries before
			// resizing.
			super(maxSize * 3, 0.75f, false);
			this.maxSize = maxSize;
		}

		@Override
		protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
			if (size() > maxSize) {
				return true;
			}
			return false;
		}
	}

	private final Map<String, ExpansionResult> cache;

	ExpanderCache(int size) {
		// A size of 0 disables caching, so get always misses and put does nothing.
		cache = (size == 0) ? null : new MaxSizeLruCache<>(size);
	}

	/**
	 * Removes all cached results.
	 */
	void clearCache() {
		if (cache != null) {
			cache.clear();
		}
	}

	@Override
	public String toString() {
		if (cache == null) {
			return "no cache"; //$NON-NLS-1$
		}
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, ExpansionResult> entry : cache.entrySet()) {
			sb.append(entry.getValue().isOK() ? "OK" : "ERROR"); //$NON-NLS-1$ //$NON-NLS-2$
			sb.append(" <- ").append(entry.getKey()).append('\n'); //$NON-NLS-1$
		}
		return sb.toString();
	}

	ExpansionResult get(AgentSelectorExpander expander) {
		if (cache == null) {
			return null;
		}
		String key = toKey(expander);
		if (key == null) {
			return null;
		}
		ExpansionResult result = cache.get(key);
		if (result == null) {
			log.debug("Not found in cache: {0}", key); //$NON-NLS-1$
			return null;
		}
		// The cached result is itself an expander input. Its key is rebuilt so an entry whose
		// inputs changed after storing is not reused.
		String key2 = toKey(result);
		if (!key.equals(key2)) {
			// sanity check
			log.debug("Key changed while in cache: {0} {1}", key, key2); //$NON-NLS-1$
			return null;
		}
		log.debug("Found in cache: {0}", key); //$NON-NLS-1$
		// A hit is rebound to the caller's profile before reuse.
		result.reset(expander.getProfile());
		return result;
	}

	void put(AgentSelectorExpander expander, ExpansionResult expansionResult) {
		if (cache == null) {
			return;
		}
		String key = toKey(expander);
		if (key != null) {
			log.debug("Add to cache: {0}", key); //$NON-NLS-1$
			expansionResult.setCache(this);
			cache.put(key, expansionResult);
		}
	}

	/**
	 * Return a key to use for references to the expander, or null if key could
	 * not be created because the jobs have mixed job types.
	 */
	private static String toKey(IExpanderInput state) {
		StringBuilder sb = new StringBuilder();

		String jobType = getJobType(state);
		// Mixed job types give no key, so that expansion is neither looked up nor stored.
		if (jobType == null) {
			return null;
		}
		sb.append(jobType);

		Profile profile = state.getProfile();

		sb.append(' ').append(profile.getProfileId());
		// only add meaningful properties;
		for (String key : profile.getAllData().getPropertyKeys()) {
			if (!profile.hasDefaultValue(key)) {
				sb.append(' ').append(key).append('=').append(profile.getData(key));
			}
		}

		for (Map.Entry<IOffering, Collection<IFeature>> entry : state.getOfferings().entrySet()) {
			IOffering offering = entry.getKey();
			sb.append(' ').append(offering.getIdentity()).append(' ').append(offering.getVersion())
					.append(' ');
			appendFeatures(sb, offering, entry.getValue());
		}

		for (IFix fix : state.getFixes()) {
			sb.append(' ').append(fix.getIdentity()).append(' ').append(fix.getVersion());
		}

		return sb.toString();
	}

	private static String getJobType(IExpanderInput state) {
		AgentJob[] jobs = state.getJobs();
		if (jobs.length == 0) {
			// With no jobs the key still forms, using this type.
			return "NONE"; //$NON-NLS-1$
		}
		// only key when all jobs share the same job type
		String jobType = jobs[0].getType().getJobType();
		for (int i = 1; i < jobs.length; i++) {
			if (!jobType.equals(jobs[i].getType().getJobType())) {
				return null;
			}
		}
		return jobType;
	}

	private static void appendFeatures(StringBuilder sb, IOffering offering,
			Collection<IFeature> featuresCollection) {
		// special for 'x all', 'x default', 'x required', to have a name in
		// list instead of feature list
		Set<IFeature> features = new TreeSet<>(Comparators.FEATURE);
		features.addAll(featuresCollection);
		List<IFeature> baseFeatures;

		baseFeatures = Arrays.asList(OfferingUtil.getAllFeatures(offering));
		// The largest matching preset is named and its features are removed, so only the extras
		// are listed. With features a,b,c, default a,b and selection a,b,d, the result is "DEFAULT
		// d".
		if (features.containsAll(baseFeatures)) {
			sb.append("ALL"); //$NON-NLS-1$
		} else {
			baseFeatures = Arrays.asList(OfferingUtil.getDefaultFeaturesIgnoreBundles(offering));
			if (features.containsAll(baseFeatures)) {
				sb.append("DEFAULT"); //$NON-NLS-1$
			} else {
				baseFeatures = Arrays.asList(OfferingUtil.getRequiredFeatures(offering));
				if (features.containsAll(baseFeatures)) {
					sb.append("REQUIRED"); //$NON-NLS-1$
				} else {
					sb.append("NONE"); //$NON-NLS-1$
				}
			}
		}
		features.removeAll(baseFeatures);
		// other features, excluding the base set removed above
		for (IFeature feature : features) {
			sb.append(' ').append(feature.getIdentity());
		}

	}
}
