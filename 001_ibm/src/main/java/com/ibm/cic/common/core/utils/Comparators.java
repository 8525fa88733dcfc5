package com.ibm.cic.common.core.utils;

import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.model.IFeature;
import com.ibm.icu.text.Collator;

import java.util.Comparator;

import org.osgi.framework.Version;

/**
 * Shared comparators.
 */
public class Comparators {

	/** Orders features by id. */
	public static final Comparator<IFeature> FEATURE = new Comparator<IFeature>() {
		public int compare(IFeature f1, IFeature f2) {
			return f1.getIdentity().getId().compareTo(f2.getIdentity().getId());
		}
	};

	/** Orders contents (offerings, fixes...) by id, then by version. */
	public static final Comparator<IContent> CONTENT_COMPARATOR = new Comparator<IContent>() {
		public int compare(IContent c1, IContent c2) {
			int result = c1.getIdentity().getId().compareTo(c2.getIdentity().getId());
			return result != 0 ? result : c1.getVersion().compareTo(c2.getVersion());
		}
	};

	/**
	 * Orders false before true.
	 */
	public static int compare(boolean b1, boolean b2) {
		return b1 == b2 ? 0 : (b1 ? 1 : -1);
	}

	/**
	 * Compares versions; a null version stands for an unbounded maximum (a range's missing right
	 * end), so it is above every version.
	 */
	public static int compare(Version v1, Version v2) {
		if (v1 == null)
			return v2 == null ? 0 : 1;
		return v2 == null ? -1 : v1.compareTo(v2);
	}

	/**
	 * Compares strings by the collation rules of the default locale.
	 */
	public static Comparator<String> getIcuComparator() {
		final Collator collator = Collator.getInstance();
		return new Comparator<String>() {
			public int compare(String s1, String s2) {
				return collator.compare(s1, s2);
			}
		};
	}
}
