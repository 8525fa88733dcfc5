package com.ibm.cic.common.core.internal.utils;

import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IFeatureGroup;
import com.ibm.cic.common.core.model.IOffering;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A class encapsulating unique ID generation for features.
 * <p>
 * This class is not thread-safe.
 */
public class UniqueFeatureIdGenerator {

	/** private map maintains fromId-rank mapping */
	private Map fidMap = new HashMap(4);

	public UniqueFeatureIdGenerator(IOffering offering) {
		if (offering == null) {
			return;
		}

		// Existing ids are recorded first, so later generated ids are ranked after them.
		collectFeatureIds(offering.getFeatureGroup());
	}

	private void collectFeatureIds(IFeatureGroup group) {
		if (group == null) {
			return;
		}

		List children = group.getChildren();
		Iterator it = children.iterator();
		while (it.hasNext()) {
			Object child = it.next();
			if (child instanceof IFeature) {
				collectFeatureId((IFeature) child);
			} else if (child instanceof IFeatureGroup) {
				// Nested groups are walked recursively; children of any other type are ignored.
				collectFeatureIds((IFeatureGroup) child);
			}
		}
	}

	private void collectFeatureId(IFeature feature) {
		String idStr = feature.getIdentity().getId();
		// fall back to the selector identity when the feature has no identity id
		if (idStr == null) {
			// This assumes the selector identity is present whenever the identity id is null.
			idStr = feature.getSelectorIdentity().getId();
		}
		generateIdFrom(idStr);
	}

	/**
	 * Generate feature id.
	 * 
	 * @param selIdStr
	 *            string key to generate unique feature id, if 'null' or an
	 *            empty string the default "feature" will be used
	 * @return generated id for a feature
	 */
	public String generateIdFrom(String selIdStr) {

		if (selIdStr == null || selIdStr.length() == 0) {
			selIdStr = "feature";
		}
		// record the key with rank 1, or bump the rank if it was already seen
		Integer rank = new Integer(1);
		// put returns the previous rank, so a single lookup both records a new key and detects a
		// repeat.
		Integer oldRank = (Integer) fidMap.put(selIdStr, rank);
		if (oldRank != null) {
			rank = new Integer(oldRank.intValue() + 1);
			fidMap.put(selIdStr, rank);
		}
		// Default ids already used by existing features are skipped.
		while ("feature".equals(selIdStr) && fidMap.containsKey(selIdStr + '_' + rank)) {
			rank = new Integer(rank.intValue() + 1);
			fidMap.put(selIdStr, rank);
		}
		// Repeats get a suffix: "a" gives "a", then "a_2", then "a_3".
		if (rank.intValue() > 1) {
			return new StringBuffer(selIdStr).append('_').append(rank).toString();
		}
		if ("feature".equals(selIdStr)) {
			// The default key always gets a suffix, even the first time, so it yields "feature_1".
			return new StringBuffer(selIdStr).append('_').append(1).toString();
		}
		return selIdStr;
	}

}
