package com.ibm.cic.ros.ui.internal.model;

import com.ibm.cic.author.core.internal.cicmodel.IContributedFeatureBase;
import com.ibm.cic.common.core.model.FeatureKind;
import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IFeatureGroup;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.utils.MaxInstallSizeInfo;
import com.ibm.cic.common.core.model.utils.MaxInstallSizeUtil;
import com.ibm.cic.common.core.model.utils.SelectorExpander;
import com.ibm.cic.ros.ui.internal.createOffering.MergeOfferingsJob;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Encapsulates methods used to compute and cache the sizes of IUs contributed by a feature group or feature.
 */
public class SizeUtil {

	private MergeOfferingsJob moj = null;

	/**
	 * Cached sizes keyed by feature selector. Entries are never removed, so each selector's size
	 * is computed once for the life of this object.
	 */
	private Map featureSize = new HashMap();
	/**
	 * Holds the selected-feature list last used to size each group. It is written together with
	 * featureGroupSize, and a group's cached size stays valid only while this list matches.
	 */
	private Map selectedGroupFeatures = new HashMap();
	private Map featureGroupSize = new HashMap();

	public SizeUtil(MergeOfferingsJob moj) {
		this.moj = moj;
	}

	private IOffering getOffering() {
		return moj.getMergedOffering();
	}
	
	public MaxInstallSizeInfo getFeatureSizeInfo(IFeature f) {
		// The lookup is by selector, not by feature, so features with equal selectors share one
		// cached value.
		MaxInstallSizeInfo size = (MaxInstallSizeInfo) featureSize.get(f.getSelector());
		if (size == null) {
			// Capacity 1 and load factor 1 because exactly one selector is added.
			Set selectors = new HashSet(1, 1);
			selectors.add(f.getSelector());
			size = getIUSize(selectors);
			featureSize.put(f.getSelector(), size);
		}
		return size;
	}
	
	/**
	 * Expands the selectors against the merged offering's assembly as it is at call time, then
	 * sums the resulting IUs' install sizes.
	 */
	protected MaxInstallSizeInfo getIUSize(Set selectors) {
		SelectorExpander se = new SelectorExpander(getOffering().getAssembly(), selectors);
		se.expand(null);
		IInstallableUnit[] ius = se.getIUs();
		return MaxInstallSizeUtil.getMaxInstallSizeInfo(ius);
	}
	
	/**
	 * Return the size of all selected features in a feature group, caching the result until the selected features are changed.
	 * @param fg
	 * @return the size of selected features.
	 */
	public MaxInstallSizeInfo getFeatureGroupSizeInfo(IFeatureGroup fg) {
		MaxInstallSizeInfo size = null;
		List cachedFeatures = (List) selectedGroupFeatures.get(fg);
		// Recomputed on every call, since selection state can change between calls.
		List selectedFeatures = getFilteredFeatures(fg, DefaultlySelectedFilter.getInstance());

		// List.equals compares element by element in order, so the traversal order of
		// getNestedFeatures must stay stable. On the first call cachedFeatures is null, which
		// never equals a list, so the size is computed.
		if (!selectedFeatures.equals(cachedFeatures)) {
			Set selectors = new HashSet();
			for (Iterator it = selectedFeatures.iterator(); it.hasNext();) {
				IFeature feature = (IFeature) it.next();
				selectors.add(feature.getSelector());			
			}
			size = getIUSize(selectors);
			selectedGroupFeatures.put(fg, selectedFeatures);
			featureGroupSize.put(fg, size);
			return size;
		}
		size = (MaxInstallSizeInfo) featureGroupSize.get(fg);
		return size;
	}

	public MaxInstallSizeInfo getSizeInfo(IContributedFeatureBase cfb) {
		if (cfb instanceof IFeature) {
			return getFeatureSizeInfo((IFeature) cfb);
		} else if (cfb instanceof IFeatureGroup) {
			return getFeatureGroupSizeInfo((IFeatureGroup) cfb);
		}
		// Any other kind gets a zero size, and that size is not cached.
		return new MaxInstallSizeInfo(0, 0, 0);
	}

	/**
	 * Return a list of the features in the group and its sub-groups that are accepted by the filter.
	 * 
	 * @param fg
	 * @return list of accepted features.
	 */
	protected List getFilteredFeatures(IFeatureGroup fg, IOffering.FeatureFilter filter) {
		List features = new ArrayList();
		getNestedFeatures(fg, features, filter);
		return features;
	}

	/**
	 * Collect a list of nested features in all sub-groups.
	 * 
	 * @param fg
	 * @param features
	 *            added to siblings
	 * @param filter
	 *            to select any particular flagged sub-set of the nested features
	 */
	protected void getNestedFeatures(IFeatureGroup fg, Collection features, IOffering.FeatureFilter filter) {
		// A group's own features are added before any sub-group's, depth first. That order is what
		// the cache comparison sees.
		for (Iterator it = fg.getFeatures().iterator(); it.hasNext();) {
			IFeature feature = (IFeature) it.next();
			if (filter.canAccept(feature)) {
				features.add(feature);
			}
		}
		for (Iterator it = fg.getGroups().iterator(); it.hasNext();) {
			IFeatureGroup childFG = (IFeatureGroup) it.next();
			getNestedFeatures(childFG, features, filter);
		}
	}

	// References the filter that is used to compute the 'selected feature' list from an IFeatureGroup
	private static class DefaultlySelectedFilter implements IOffering.FeatureFilter {
		private static DefaultlySelectedFilter _instance = null;

		public boolean canAccept(IFeature feature) {
			// Only these two kinds are rejected. Every other kind counts as selected.
			if (feature.getKind().equals(FeatureKind.NOT_A_FEATURE_KIND) || feature.getKind().equals(FeatureKind.OPTIONAL_NOT_SELECTED))
				return false;

			return true;
		}

		static DefaultlySelectedFilter getInstance() {
			if (_instance == null)
				_instance = new DefaultlySelectedFilter();

			return _instance;
		}
	}

	
}
