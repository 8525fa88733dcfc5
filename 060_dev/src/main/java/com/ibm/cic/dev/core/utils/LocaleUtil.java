package com.ibm.cic.dev.core.utils;

import com.ibm.cic.dev.core.im.VersionedOfferingProperties;
import com.ibm.cic.dev.core.model.IPropertyValue;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Used for handling Locale information for users of the model. 
 * 
 */
public class LocaleUtil {
	/**
	 * Static initializers run in textual order, so this field must stay above the constants
	 * derived from it. Otherwise they iterate over null.
	 */
	private static  IPropertyValue[] localeValuesFromPropertiesMap = VersionedOfferingProperties.getPropertyInfo(
			"localeLanguages").getAcceptedValues(); //$NON-NLS-1$
	
	/**
	 * The locale code declared as default, or "en" if none is.
	 */
	public static final String DEFAULT_LOCALE_CODE = initializeDefaultLocaleCode();
		
	/**
	 * The internal names of the locales and their display names.
	 */
	public static final Map<String, String> LOCALES = initializeLocales();


	/**
	 * The displayable names of the locales and their internal names.
	 */
	public static final Map<String, String> DISPLAYABLE_LOCALES_MAP = initializeDisplayableLocalesMap();

	/**
	 * The internal names of the locales supported by the IM runtime.
	 */
	public static final String[] LOCALE_CODES = initializeLocaleCodes();
	
	/**
	 * The display names of the supported locales.
	 */
	public static final String[] DISPLAYABLE_LOCALE_CODES = initializeDisplayableLocales();

	/**
	 * Get the locale code which is declared as default in the localeLanguages property.
	 * @return the default locale code ("en" if it can't be determined from the propertiesMap)
	 */
	private static String initializeDefaultLocaleCode() {
		// The first value marked as default wins. If no value is marked, "en" is returned.
		for (IPropertyValue localeValue : localeValuesFromPropertiesMap) {
			if (localeValue.isDefault()) {
				return localeValue.getInternalName();
			}
		}
		return "en"; //$NON-NLS-1$
	}

	private static String[] initializeLocaleCodes() {
		// TreeSet sorts the codes and drops duplicate names, so the array can be shorter than the
		// accepted values.
		Set<String> locales = new TreeSet<String>();
		for (IPropertyValue localeValue : localeValuesFromPropertiesMap) {
			locales.add(localeValue.getInternalName());
		}
		
		String[] ret = new String[locales.size()];
		return locales.toArray(ret);
	}

	private static Map<String, String> initializeLocales() {
		// Keys are internal names. If an internal name appears twice, the display name of the last
		// one is kept.
		Map<String,String> locales = new TreeMap<String,String>();
		for (IPropertyValue localeValue : localeValuesFromPropertiesMap) {
			locales.put(localeValue.getInternalName(), localeValue.getDisplayName());
		}
		
		return locales;
	}
	
	private static Map<String, String> initializeDisplayableLocalesMap() {
		// Keys are display names. If two locales share a display name, the last internal name
		// wins.
		Map<String,String> locales = new TreeMap<String,String>();
		for (IPropertyValue localeValue : localeValuesFromPropertiesMap) {
			locales.put(localeValue.getDisplayName(), localeValue.getInternalName());
		}
		
		return locales;
	}

	private static String[] initializeDisplayableLocales() {
		// Sorted by display name on its own, so index i here need not match LOCALE_CODES[i]. Use
		// the maps to pair the two.
		Set<String> locales = new TreeSet<String>();
		for (IPropertyValue localeValue : localeValuesFromPropertiesMap) {
			locales.add(localeValue.getDisplayName());
		}
		
		String[] ret = new String[locales.size()];
		return locales.toArray(ret);
	}

}
