package com.ibm.cic.common.core.cms;

/**
 * The order in which the component map service asks its providers: lower ranks first.
 */
public final class ComponentMapProviderPriority implements Comparable {

	/**
	 * The priority of providers that state none.
	 */
	public static final ComponentMapProviderPriority NONE = new ComponentMapProviderPriority(0);

	private final int rank;

	private ComponentMapProviderPriority(int rank) {
		this.rank = rank;
	}

	public int compareTo(Object other) {
		int otherRank = ((ComponentMapProviderPriority) other).rank;
		return rank < otherRank ? -1 : (rank == otherRank ? 0 : 1);
	}
}
