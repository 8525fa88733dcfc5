package com.ibm.cic.common.core.model;

import com.ibm.cic.common.core.utils.LinkedProperties;
import com.ibm.cic.common.core.utils.Util;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.Platform;

/**
 * Instead of using Eclipse's predefined selectors, this class manages its own
 * to avoid duplication on different OSs of the wildcard expression '*', which
 * users may assign to selector names. Current implementation only supports
 * wildcard values of a single '*'.
 * 
 * FIXME: Replace predefininitions with defaults from Platform?
 */
public class PredefinedSelectors {

	/** os value IDs */
	public static final String OS = "os"; //$NON-NLS-1$

	public static final String ARCH = "arch"; //$NON-NLS-1$

	public static final String WS = "ws"; //$NON-NLS-1$

	public static final String NL = "nl"; //$NON-NLS-1$
	
	private static final String[] SEL_IDs = { OS, ARCH, WS, NL };

	/** os value property names */
	private static final String PROP_NAME_PREFIX = "cic.selector."; //$NON-NLS-1$
	
	public static final String PROP_NAME_OS   = PROP_NAME_PREFIX + OS;
	public static final String PROP_NAME_ARCH = PROP_NAME_PREFIX + ARCH;
	public static final String PROP_NAME_WS   = PROP_NAME_PREFIX + WS;
	public static final String PROP_NAME_NL   = PROP_NAME_PREFIX + NL;
	
	private static final String[] PROP_NAMES = { 
			PROP_NAME_OS, PROP_NAME_ARCH, PROP_NAME_WS, PROP_NAME_NL
	};
	
	public static final String MATCH_ANY_VALUE = "*"; //$NON-NLS-1$
	
	private static Map predefineds;
	
	static {
		// Capacity equals the entry count with load factor 1.0, so the four entries fit without a
		// resize.
		Map map = new HashMap(SEL_IDs.length, 1.0f);
		map.put(OS, Platform.getOS());
		map.put(ARCH, Platform.getOSArch());
		map.put(WS, Platform.getWS());
		map.put(NL, Platform.getNL());
		
		// Guards against two selector IDs being the same string, since a duplicate key would leave
		// fewer entries than SEL_IDs.
		Assert.isTrue(map.size() == SEL_IDs.length, "Wrong number of predefineds"); //$NON-NLS-1$
		predefineds = Collections.unmodifiableMap(map);
	}
	
	
	/**
	 * Returns whether the given String ID is the name of a predefined selector.
	 */
	public static boolean contains(String selIdStr) {
		return predefineds.containsKey(selIdStr);
	}

	/**
	 * Returns whether the string is a variable, written ${name}, that the profile resolves.
	 */
	public static boolean isVariable(String str) {
		return str != null && str.startsWith("${") && str.endsWith("}"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * @param selIdStr must be the name to check, not the selector it maps to.
	 * @param selValStr
	 * @return true if the given value(s) match this predefined selector
	 */
	public static boolean matches(String selIdStr, String selValStr) {
		
		String value = valueOf(selIdStr);
		// NL also matches by prefix, so an expected "en_US" is matched by a given "en". Other
		// selectors need an exact match.
		if (value != null && value.equals(selValStr) ||
			NL.equals(selIdStr) && matchesNL(value, selValStr)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns whether the expected NL value matches the given NL value.
	 * @param expected The default value
	 * @param given The given value
	 * @return true if the given NL is a match for the expected
	 */
	private static boolean matchesNL(String expected, String given) {
		// The match is expected.startsWith(given), so the given value is the shorter prefix; an
		// empty given string matches any expected value.
		if (expected != null && given != null && expected.startsWith(given)) {
			return true;
		}
		return false;
	}

	/**
	 * Returns whether any one of the expected NL values matches the given NL value.
	 * @param expecteds The list of NL values to check
	 * @param given The given value
	 * @return true if the given NL is a match for the expected
	 */
	public static boolean matchesNL(String selIdStr, Set expecteds, String given) {
		if (NL.equals(selIdStr)) {
			for (Iterator it = expecteds.iterator(); it.hasNext();) {
				String expected =  (String)it.next();
				if (matchesNL(expected, given)) {
					return true;
				}
			}
		}
		return false;
	}

	public static Collection getIDs() {
		return predefineds.keySet();
	}
	
	public static String valueOf(String selIdStr) {
		return (String) predefineds.get(selIdStr);
	}
	
	/**
	 * @param owned The properties owned by the element
	 * @param inherited The properties inherited by the element
	 * @return the selector properties owned or inherited, or null if there are none
	 */
	public static LinkedProperties collectOverrides(LinkedProperties owned, LinkedProperties inherited) {
		LinkedProperties base = new LinkedProperties();
		LinkedProperties overridden = new LinkedProperties();
		for (int i = 0; i < PROP_NAMES.length; i++) {
			String value = owned.getProperty(PROP_NAMES[i]);
			if (value != null) {
				overridden.setProperty(PROP_NAMES[i], value);
			} else {
				value = inherited.getProperty(PROP_NAMES[i]);
				if (value != null) {
					base.setProperty(PROP_NAMES[i], value);
				}
			}
		}
		if (overridden.isEmpty()) {
			if (base.isEmpty()) {
				return null;
			} else {
				return base;
			}
		}
		// Owned values win: inherited entries are added only for keys the element does not set
		// itself.
		for (Iterator iter = base.entrySet().iterator(); iter.hasNext();) {
			Map.Entry entry = (Map.Entry) iter.next();
			if (!overridden.containsKey(entry.getKey())) {
				overridden.put(entry.getKey(), entry.getValue());
			}
		}
		// putAll puts the inherited values back over the owned ones for every key in base; base
		// only holds keys that owned lacks, so owned values are not replaced.
		overridden.putAll(base);
		
		return overridden;
	}
	
	/**
	 * @param map
	 * @return Returns the map if any PredefinedSelector in map overrides 
	 * 		the default value, or null otherwise
	 */
	public static Map makeOverridesMap(Map map) {
		
		// Returns the map only when it differs from the platform defaults; an empty map, or one
		// equal to the defaults, counts as no override and gives null.
		if (!map.isEmpty() && !map.equals(predefineds)) {
			return map;
		}
		return null;
	}
	
	public static Map makeOverridesMap(Map properties, boolean enableIfNotOverridden) {
		
		if (properties == null) {
			if (!enableIfNotOverridden) {
				return null;
			}
			properties = new LinkedProperties();
		}
		int overridesCount = 0;
		Map map = new HashMap(predefineds.size(), 1.0f);
		for (int i = 0; i < PROP_NAMES.length; i++) {
			// With enableIfNotOverridden the baseline is the wildcard "*", so an unset selector
			// matches anything; without it the baseline is the running platform's own value.
			String defaultValue = enableIfNotOverridden ? MATCH_ANY_VALUE  : valueOf(SEL_IDs[i]); 
			Object value = properties.get(PROP_NAMES[i]);
			String overrides = (String) (value == null ? defaultValue : value);
			if (!defaultValue.equals(overrides)) {
				overridesCount++;
			}
			map.put(SEL_IDs[i], makeSet(overrides, defaultValue));
		}
		// Nothing differs from the platform defaults, so there is no override to report.
		if (overridesCount == 0 && !enableIfNotOverridden) {
			return null;
		}
		return map;
	}

	/**
	 * Rules for overrides: a lone "*" matches any value; a leading "+" adds the default value to
	 * the list; a "+" by itself gives just the default. For example, with default "win32",
	 * "+linux" gives linux and win32, in the order Util.toOrderedSet sets.
	 */
	private static Set makeSet(String overrides, String defaultValue) {
		
		overrides = overrides.trim();
		if (overrides.equals(MATCH_ANY_VALUE)) {
			// Special case here, since a single wildcard is matched by
			// any incoming selector value
			return Collections.singleton(MATCH_ANY_VALUE);
		}
		boolean includeDefaultValue = false;
		String plus = "+"; //$NON-NLS-1$
		if (overrides.startsWith(plus)) {
			overrides = overrides.substring(1); // skip the plus and try again
			if (overrides.length() == 0) {
				return Collections.singleton(defaultValue);
			}
			includeDefaultValue = true;
		}
		Set set = Util.toOrderedSet(overrides, VALUE_SEP, 
				includeDefaultValue ? defaultValue : null);
		return set;
	}

	/**
	 * Declared after its first textual use, but it is a compile-time constant, so makeSet sees ','
	 * even while static init is still running.
	 */
	private static final char VALUE_SEP = ',';

    /**
     * Returns the unmodifiable map of predefined selector IDs to their values.
     */
	public static Map elements() {
	    return predefineds;
	}

	/**
	 * @param map
	 * @return Returns a copy of the given map in which every String value
	 *         is wrapped in a singleton set; other values are kept as they are.
	 */
	public static Map fixMap(Map map) {
		// The copy keeps the source map's iteration order; only String values are replaced, so the
		// input map is left unchanged.
		Map result = new LinkedHashMap(map);
		for (Iterator i = map.entrySet().iterator(); i.hasNext();) {
			Map.Entry entry = (Map.Entry) i.next();
			Object value = entry.getValue();
			if (value instanceof String) {
				result.put(entry.getKey(), Collections.singleton(value));
			}
		}
		return result;
	}
}
