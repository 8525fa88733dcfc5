/*
 * Orders offerings by a rank derived from their type, then by name ignoring case, then by version
 * text ignoring case. INSTANCE lazily creates one shared comparator and reuses it. Both arguments
 * are cast to IOffering, so any other object raises ClassCastException.
 */
package com.ibm.cic.ros.ui.internal.getpkgs;

import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.utils.OfferingProperty;

import java.util.Comparator;

/**
 * Sort offerings by type, then name, then version
 * 
 */
public class OfferingSorter implements Comparator {

	private static OfferingSorter _this;

	public static OfferingSorter INSTANCE() {
		if (_this == null) {
			_this = new OfferingSorter();
		}
		return _this;
	}

	public int compare(Object left, Object right) {
		return compareOfferings(left, right);
	}

	public int compareOfferings(Object left, Object right) {
		IOffering leftOfr = (IOffering) left;
		IOffering rightOfr = (IOffering) right;

		OfferingProperty.Type leftType = OfferingProperty.getType(leftOfr);
		OfferingProperty.Type rightType = OfferingProperty.getType(rightOfr);

		// Lower rank sorts first: a type with literal 2 (rank 0) precedes one with literal 0 (rank
		// 1), giving -1.
		int leftOffering = getRank(leftType);
		int rightOffering = getRank(rightType);
		if (leftOffering < rightOffering) {
			return -1;
		}
		if (leftOffering > rightOffering) {
			return 1;
		}
		int nc = String.CASE_INSENSITIVE_ORDER.compare(leftOfr.getName(), rightOfr.getName());
		if (nc != 0) {
			return nc;
		}

		// Versions are compared as strings, so "1.10" sorts before "1.9" because '1' precedes '9'.
		return String.CASE_INSENSITIVE_ORDER.compare(leftOfr.getVersion().toString(), rightOfr.getVersion().toString());
	}

	// literal 2 sorts first, then 0, then 1, then everything else
	private static int getRank(OfferingProperty.Type t) {
		switch (t.getLiteral()) {
		case 0:
			return 1;
		case 1:
			return 2;
		case 2:
			return 0;
		default:
			return 3;
		}
	}

}
