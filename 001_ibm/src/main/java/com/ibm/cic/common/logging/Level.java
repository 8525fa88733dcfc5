package com.ibm.cic.common.logging;

/**
 * The levels of a {@link LogEntry}, from the least to the most severe. INFO, NOTE, WARNING and
 * ERROR follow one another, so <code>level - INFO</code> gives 0 to 3 for them.
 */
public final class Level {

	/** lower bound: below every level */
	public static final int MIN = 0;

	public static final int DEBUG = 1;

	public static final int INFO = 2;

	public static final int NOTE = 3;

	public static final int WARNING = 4;

	public static final int ERROR = 5;

	/** upper bound: above every level */
	public static final int MAX = 6;

	private static final String[] NAMES = {"MIN", "DEBUG", "INFO", "NOTE", "WARNING", "ERROR", "MAX"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$

	private Level() {
	}

	/**
	 * @return the name of the level, as written in the log files, or the number itself when it
	 *         names no level
	 */
	public static String getName(int level) {
		if (level >= MIN && level <= MAX)
			return NAMES[level];
		return Integer.toString(level);
	}

	/**
	 * @return the level of the given name (case ignored), or -1 when the name is null or names
	 *         no level
	 */
	public static int getLevel(String name) {
		if (name == null)
			return -1;
		name = name.trim();
		for (int i = 0; i < NAMES.length; i++) {
			if (NAMES[i].equalsIgnoreCase(name))
				return i;
		}
		return -1;
	}
}
