package com.ibm.cic.common.core.artifactrepo.impl;

public class ArtifactTocUtil {

	/**
	 * This class represents a range of characters in a string.
	 * 
	 */
	public static class CharRange {
		private int start;
		private int end;

		public CharRange(int start, int end) {
			this.start = start;
			this.end = end;
		}

		public int getStart() {
			return start;
		}

		public int getEnd() {
			return end;
		}

	}

	/**
	 * This method takes an Java Identifier (which has the form 'string' or
	 * 'string.string' etc, for example 'id.string.of.id.derived.from.package')
	 * and returns an array of those components This is done by running with a
	 * state machine with the only final states being one that has at least 3
	 * domain names in the identifier (minimum of 7 characters)
	 * 
	 * @param s
	 *            the string id to parse
	 * @return the array of domain names, or null if the id is not splittable
	 */
	public static CharRange[] getSplittableDomainNames(String s) {
		if (null == s)
			throw new NullPointerException();
		int len = s.length();
		if (len < 7)
			return null;

		int count = 1;
		boolean expectIdentifierStart = true;
		int lastDot = -1;
		int i;
		for (i = 0; i < len; i++) {
			char c = s.charAt(i);
			if (expectIdentifierStart) {
				if (!Character.isJavaIdentifierStart(c))
					return null;
				expectIdentifierStart = false;
				continue;
			}
			if (isSplittableDomainSeparator(c)) {
				count++;
				lastDot = i;
				expectIdentifierStart = true;
				continue;
			}
			if (!Character.isJavaIdentifierPart(c))
				return null;
		}
		// A single trailing dot does not start an extra component. For example, "org.eclipse.ui."
		// counts 3.
		if (lastDot == len - 1)
			count--;
		if (count < 3)
			return null;
		int iSplit = 0;
		lastDot = -1;
		CharRange[] splitted = new CharRange[count];
		for (i = 0; i < len; i++) {
			char c = s.charAt(i);
			if (isSplittableDomainSeparator(c)) {
				// Each range ends just past its dot, so the separator is included. For
				// "org.eclipse.ui" the ranges are [0,4), [4,12) and [12,14).
				splitted[iSplit] = new CharRange(lastDot + 1, i + 1);
				iSplit++;
				lastDot = i;
			}
		}
		// When the id ends with a dot, the final slot is already filled by the last dotted range,
		// so no tail range is added.
		if (lastDot < len - 1)
			splitted[count - 1] = new CharRange(lastDot + 1, len);
		return splitted;
	}

	/**
	 * Returns true if 'c' is a version splittable domain separator or
	 * continuator.
	 */
	public static boolean isSplittableDomainSeparator(char c) {
		/*
		 * There is exactly one such character, and that is '.', so true if
		 * that's what is given.
		 */
		return c == '.' ? true : false;
	}

	public static String getIdPattern(String id) {
		String idPattern;
		CharRange[] domainNameId = getSplittableDomainNames(id);
		if (domainNameId != null) {
			// getSplittableDomainNames returns either null or at least 3 ranges, so this branch
			// cannot be reached.
			if (domainNameId.length < 3) {
				throw new AssertionError();
			} else {
				/*
				 * Keep the first three domain names and append a wildcard.
				 */
				char lastChar = id.charAt(domainNameId[2].getEnd() - 1);
				boolean endsWithSeparator = isSplittableDomainSeparator(lastChar);
				int d = endsWithSeparator ? 1 : 0;
				idPattern = new StringBuffer(id.substring(0, domainNameId[2]
						.getEnd()
						- d)).append("*").toString(); //$NON-NLS-1$
			}
		} else {
			/*
			 * Just take the whole id.
			 */
			idPattern = id;
		}
		return idPattern;
	}

}
