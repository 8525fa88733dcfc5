package com.ibm.cic.author.eclipse.reader.util;

/**
 * Maps suffixes on ids (".nls1", ".nl2a", ...) to an NLS type and to a comma-separated list of
 * locale codes.
 */
public class NLSUtil {

	/**
	 * Order matters: containsNLS and stripNLS test entries first to last, so "nls2a" must come
	 * before "nls2" and "nl2a" before "nl2". Otherwise ".nls2" would match inside ".nls2a" and
	 * leave a stray "a". Plain "nl" is last because ".nl" is a prefix of every other entry.
	 */
	public static final String[] NLS = { "nls1", "nls2a", "nls2", "nls3", //$NON-NLS-4$ //$NON-NLS-3$ //$NON-NLS-2$ //$NON-NLS-1$ 
			"nlsBidi", "nlsbidi", "nl2a", "nl1", "nl2", "nl3", "nlBidi", "nlbidi", "nl" }; //$NON-NLS-7$ //$NON-NLS-6$ //$NON-NLS-5$ //$NON-NLS-4$ //$NON-NLS-3$ //$NON-NLS-2$ //$NON-NLS-1$

	public static final String NLS1 = "nls1"; //$NON-NLS-1$

	public static final String NLS2 = "nls2"; //$NON-NLS-1$

	public static final String NLS2A = "nls2a"; //$NON-NLS-1$

	public static final String NLS3 = "nls3"; //$NON-NLS-1$

	public static final String NLSBIDI = "nlsBidi"; //$NON-NLS-1$

	public static final String NLSBIDI_ALT = "nlsbidi"; //$NON-NLS-1$

	private static final String EXTENDER = "."; //$NON-NLS-1$

	public static final String NLS1_EXTENSION = EXTENDER + NLS1;

	public static final String NLS2_EXTENSION = EXTENDER + NLS2;

	public static final String NLS2A_EXTENSION = EXTENDER + NLS2A;

	public static final String NLS3_EXTENSION = EXTENDER + NLS3;

	public static final String NLSBIDI_EXTENSION = EXTENDER + NLSBIDI;

	public static final String NLSBIDI_EXTENSION_ALT = EXTENDER + NLSBIDI_ALT;

	public static final String NL1_EXTENSION = EXTENDER + "nl1"; //$NON-NLS-1$

	public static final String NL2_EXTENSION = EXTENDER + "nl2"; //$NON-NLS-1$

	public static final String NL2A_EXTENSION = EXTENDER + "nl2a"; //$NON-NLS-1$

	public static final String NL3_EXTENSION = EXTENDER + "nl3"; //$NON-NLS-1$
	
	public static final String NL_EXTENSION = EXTENDER + "nl"; //$NON-NLS-1$
	
	public static final String NLBIDI_EXTENSION = EXTENDER + "nlBidi"; //$NON-NLS-1$
	
	public static final String NLBIDI_EXTENSION_ALT = EXTENDER + "nlbidi"; //$NON-NLS-1$
	


	/*
	 * Returns true if id contains one of the NLS file types
	 */
	public static boolean containsNLS(String id) {
		// The "> 0" test means a suffix at index 0 is not counted, so an id has to have some text
		// before the dot.
		if (id != null) {
			for (int i = 0; i < NLS.length; i++)
				if (id.indexOf(EXTENDER + NLS[i]) > 0)
					return true;
			return false;
		} else
			return false;
	}

	/*
	 * Strips off the first NLS file type found, like nls1 or nls2
	 * 
	 * For example: com.ibm.example.nls1 would become: com.ibm.example
	 */
	public static String stripNLS(String id) {
		if (id != null) {
			// Only the first matching entry is stripped. For example, "a.b.nl2a" matches ".nl2a"
			// and becomes "a.b".
			for (int i = 0; i < NLS.length; i++)
				if (id.indexOf(EXTENDER + NLS[i]) > 0)
					return stripNLS(id, EXTENDER + NLS[i]);
			return id;
		} else
			return id;
	}

	private static String stripNLS(String id, String nlExtension) {
		if (id != null && nlExtension != null) {
			// Only the first occurrence is removed, and any text after it is kept. For example,
			// "x.nls1.y" becomes "x.y".
			return id.substring(0, id.indexOf(nlExtension)) + id.substring(id.indexOf(nlExtension) + nlExtension.length());
		}

		return id;
	}

	/*
	 * Returns the NLS type of the specified id
	 */
	public static String getNLSType(String id) {
		if (id != null) {
			// NLS2A is tested before NLS2 because ".nls2" also matches inside ".nls2a". The bare
			// ".nl" test is last and maps to NLS1.
			if (id.indexOf(NLS1_EXTENSION) > 0 || id.indexOf(NL1_EXTENSION) > 0)
				return NLS1;
			else if (id.indexOf(NLS2A_EXTENSION) > 0 || id.indexOf(NL2A_EXTENSION) > 0)
				return NLS2A;
			else if (id.indexOf(NLS2_EXTENSION) > 0 || id.indexOf(NL2_EXTENSION) > 0)
				return NLS2;
			else if (id.indexOf(NLS3_EXTENSION) > 0 || id.indexOf(NL3_EXTENSION) > 0)
				return NLS3;
			else if (id.indexOf(NLSBIDI_EXTENSION) > 0 || id.indexOf(NLSBIDI_EXTENSION_ALT) > 0 || id.indexOf(NLBIDI_EXTENSION) > 0 || id.indexOf(NLBIDI_EXTENSION_ALT) > 0)
				return NLSBIDI;
			else if (id.indexOf(NL_EXTENSION) > 0)
				return NLS1;
			else
				return null;
		} else
			return null;
	}

	/*
	 * Returns NLS language environment for the NLS file type
	 * 
	 * For example: pass in NLS2 returns cs,hu,pl,ro,ru
	 */
	public static String getNLSEnv(String nlsType) {
		// Returns null for null or unknown types. NLSBIDI_ALT ("nlsbidi") is not matched here;
		// getNLSType only returns the NLSBIDI form.
		if (nlsType != null) {
			if (nlsType.equals(NLS1)) {
				return "de,es,fr,it,ja,ko,pt_BR,zh_CN,zh_HK,zh_TW,zh"; //$NON-NLS-1$
			} else if (nlsType.equals(NLS2A)) {
				return "da,nl,fi,el,no,pt,sv,tr"; //$NON-NLS-1$
			} else if (nlsType.equals(NLS2)) {
				return "cs,hu,pl,ro,ru"; //$NON-NLS-1$
			} else if (nlsType.equals(NLSBIDI)) {
				return "ar,iw"; //$NON-NLS-1$
			} else if (nlsType.equals(NLS3)) {
				return "lt,sl"; //$NON-NLS-1$
			}
		}

		return null;
	}
}
