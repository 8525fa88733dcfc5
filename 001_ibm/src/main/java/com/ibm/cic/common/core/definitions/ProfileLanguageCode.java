package com.ibm.cic.common.core.definitions;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * The language codes a profile can hold in its "cic.selector.nl" data, a comma separated list.
 * Every public String field is a code.
 */
public class ProfileLanguageCode {

	public static final String ENGLISH = "en"; //$NON-NLS-1$
	public static final String FRENCH = "fr"; //$NON-NLS-1$
	public static final String ITALIAN = "it"; //$NON-NLS-1$
	public static final String SIMPLIFIED_CHINESE = "zh"; //$NON-NLS-1$
	public static final String RUSSIAN = "ru"; //$NON-NLS-1$
	public static final String TRADITIONAL_CHINESE_1 = "zh_TW"; //$NON-NLS-1$
	public static final String TRADITIONAL_CHINESE_2 = "zh_HK"; //$NON-NLS-1$
	public static final String GERMAN = "de"; //$NON-NLS-1$
	public static final String JAPANESE = "ja"; //$NON-NLS-1$
	public static final String POLISH = "pl"; //$NON-NLS-1$
	public static final String SPANISH = "es"; //$NON-NLS-1$
	public static final String CZECH = "cs"; //$NON-NLS-1$
	public static final String HUNGARIAN = "hu"; //$NON-NLS-1$
	public static final String KOREAN = "ko"; //$NON-NLS-1$
	public static final String PORTUGUESE = "pt_BR"; //$NON-NLS-1$

	private static final String SEPARATOR = ","; //$NON-NLS-1$

	/**
	 * The codes of a comma separated list, blanks trimmed, in their order; null gives an empty
	 * set.
	 */
	public static Set<String> convertCodeStringToSet(String codes) {
		Set<String> set = new LinkedHashSet<String>();
		if (codes == null)
			return set;
		StringTokenizer st = new StringTokenizer(codes, SEPARATOR);
		while (st.hasMoreTokens()) {
			String code = st.nextToken().trim();
			if (code.length() > 0)
				set.add(code);
		}
		return set;
	}

	public static String convertCodeSetToString(Set<String> codes) {
		StringBuffer sb = new StringBuffer();
		for (Iterator<String> it = codes.iterator(); it.hasNext();) {
			if (sb.length() > 0)
				sb.append(SEPARATOR);
			sb.append(it.next());
		}
		return sb.toString();
	}
}
