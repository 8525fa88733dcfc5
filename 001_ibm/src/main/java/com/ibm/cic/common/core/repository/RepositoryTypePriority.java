package com.ibm.cic.common.core.repository;

/**
 * The priority a repository type declares in its "Priority" element. A repository of a higher
 * priority is placed before those of lower priority in a group.
 */
public final class RepositoryTypePriority implements Comparable {

	public static final RepositoryTypePriority LOW = new RepositoryTypePriority("low", 0); //$NON-NLS-1$
	public static final RepositoryTypePriority NORMAL = new RepositoryTypePriority("normal", 1); //$NON-NLS-1$
	public static final RepositoryTypePriority HIGH = new RepositoryTypePriority("high", 2); //$NON-NLS-1$

	private static final RepositoryTypePriority[] ALL = { LOW, NORMAL, HIGH };

	private final String name;
	private final int rank;

	private RepositoryTypePriority(String name, int rank) {
		this.name = name;
		this.rank = rank;
	}

	/**
	 * The name is matched without regard to case; a missing or unknown name gives NORMAL.
	 */
	public static RepositoryTypePriority parse(String name) {
		if (name != null) {
			for (int i = 0; i < ALL.length; i++) {
				if (ALL[i].name.equalsIgnoreCase(name.trim()))
					return ALL[i];
			}
		}
		return NORMAL;
	}

	public int compareTo(Object o) {
		int other = ((RepositoryTypePriority) o).rank;
		return rank < other ? -1 : (rank == other ? 0 : 1);
	}

	public String toString() {
		return name;
	}
}
