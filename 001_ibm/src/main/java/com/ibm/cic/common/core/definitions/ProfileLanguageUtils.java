package com.ibm.cic.common.core.definitions;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The language codes offered for a profile, in display order, with their labels. Both
 * traditional Chinese codes share one label.
 */
public class ProfileLanguageUtils {

	private static final String[] CODES = {
		ProfileLanguageCode.ENGLISH, ProfileLanguageCode.FRENCH, ProfileLanguageCode.GERMAN,
		ProfileLanguageCode.ITALIAN, ProfileLanguageCode.SPANISH, ProfileLanguageCode.PORTUGUESE,
		ProfileLanguageCode.CZECH, ProfileLanguageCode.HUNGARIAN, ProfileLanguageCode.POLISH,
		ProfileLanguageCode.RUSSIAN, ProfileLanguageCode.JAPANESE, ProfileLanguageCode.KOREAN,
		ProfileLanguageCode.SIMPLIFIED_CHINESE, ProfileLanguageCode.TRADITIONAL_CHINESE_1,
		ProfileLanguageCode.TRADITIONAL_CHINESE_2 };

	public static String[] getLocaleLanguageCodes() {
		return CODES.clone();
	}

	/**
	 * A new set of the offered codes, which the caller may change.
	 */
	public static Set<String> getLocaleLanguageCodeSet() {
		Set<String> set = new LinkedHashSet<String>();
		for (int i = 0; i < CODES.length; i++)
			set.add(CODES[i]);
		return set;
	}

	/**
	 * English, plus the language of the default locale when it is offered.
	 */
	public static Set<String> getDefaultLocaleLanguageCodeSet() {
		Set<String> set = new LinkedHashSet<String>();
		set.add(ProfileLanguageCode.ENGLISH);
		Locale locale = Locale.getDefault();
		String full = locale.getLanguage() + '_' + locale.getCountry();
		if (getLocaleLanguageCodeSet().contains(full))
			set.add(full);
		else if (getLocaleLanguageCodeSet().contains(locale.getLanguage()))
			set.add(locale.getLanguage());
		return set;
	}

	private static String getLabel(String code) {
		if (ProfileLanguageCode.SIMPLIFIED_CHINESE.equals(code))
			return "Simplified Chinese"; //$NON-NLS-1$
		if (ProfileLanguageCode.TRADITIONAL_CHINESE_1.equals(code) || ProfileLanguageCode.TRADITIONAL_CHINESE_2.equals(code))
			return "Traditional Chinese"; //$NON-NLS-1$
		int at = code.indexOf('_');
		Locale locale = at < 0 ? new Locale(code) : new Locale(code.substring(0, at), code.substring(at + 1));
		return locale.getDisplayName(Locale.getDefault());
	}

	public static Map<String, String> getLocaleCodeLabelMap() {
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (int i = 0; i < CODES.length; i++)
			map.put(CODES[i], getLabel(CODES[i]));
		return map;
	}

	public static Map<String, Set<String>> getLabelLocaleCodeMap() {
		Map<String, Set<String>> map = new LinkedHashMap<String, Set<String>>();
		for (int i = 0; i < CODES.length; i++) {
			String label = getLabel(CODES[i]);
			Set<String> codes = map.get(label);
			if (codes == null) {
				codes = new LinkedHashSet<String>();
				map.put(label, codes);
			}
			codes.add(CODES[i]);
		}
		return map;
	}

	/**
	 * The labels of codes, each label once, separated by ", ".
	 */
	public static String getLabelString(Collection<String> codes, Map<String, String> codeLabelMap) {
		Set<String> labels = new LinkedHashSet<String>();
		for (Iterator<String> it = codes.iterator(); it.hasNext();) {
			String code = it.next();
			String label = codeLabelMap.get(code);
			labels.add(label == null ? code : label);
		}
		StringBuffer sb = new StringBuffer();
		for (Iterator<String> it = labels.iterator(); it.hasNext();) {
			if (sb.length() > 0)
				sb.append(", "); //$NON-NLS-1$
			sb.append(it.next());
		}
		return sb.toString();
	}

	/**
	 * The labels of a comma separated list of codes; with ordered, in the order of
	 * getLocaleLanguageCodes, else in the order of the list.
	 */
	public static String getLabelString(String codes, boolean ordered) {
		Set<String> set = ProfileLanguageCode.convertCodeStringToSet(codes);
		if (ordered) {
			Set<String> sorted = new LinkedHashSet<String>();
			for (int i = 0; i < CODES.length; i++)
				if (set.contains(CODES[i]))
					sorted.add(CODES[i]);
			sorted.addAll(set);
			set = sorted;
		}
		return getLabelString(set, getLocaleCodeLabelMap());
	}

	public static String convertCodeSetToString(Set<String> codes) {
		return ProfileLanguageCode.convertCodeSetToString(codes);
	}
}
