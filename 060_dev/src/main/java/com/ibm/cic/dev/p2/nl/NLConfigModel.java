/*
 * Holds the NL mapping scheme id, the matcher id, the matcher properties and an ordered list of
 * locale directives that NLConfigHandler later resolves and applies. Both ids start from built-in
 * defaults; system properties read in the constructor override those defaults, and the setters
 * override both.
 */
package com.ibm.cic.dev.p2.nl;

import java.util.ArrayList;
import java.util.Properties;

import org.eclipse.ant.core.Property;

/**
 * Simple model for the NL mapping and matching. Contains simple data types.
 */
public class NLConfigModel {

	protected String fMappingId = DEF_MAPPING;
	protected String fMatcher = DEF_MATCHER;
	protected Properties fMatcherProps;
	
	protected ArrayList fLocaleEntries = new ArrayList();
	
	private static final String DEF_MAPPING = "ies";		//$NON-NLS-1$
	private static final String DEF_MATCHER = "default";	//$NON-NLS-1$
	
	private static final String PROP_DEF_MATCHER = "com.ibm.cic.dev.nlmatcher"; //$NON-NLS-1$
	private static final String PROP_DEF_NLSET = "com.ibm.cic.dev.nlset"; //$NON-NLS-1$
	
	public NLConfigModel() {
		fMatcherProps = new Properties();
		
		String prop = System.getProperty(PROP_DEF_MATCHER);
		if (prop != null) {
			fMatcher = prop;
		}
		
		prop = null;
		prop = System.getProperty(PROP_DEF_NLSET);
		if (prop != null) {
			fMappingId = prop;
		}
		
	}
	
	public void setMappingScheme(String id) {
		fMappingId = id;
	}
	
	public String getMappingScheme() {
		return fMappingId;
	}

	public void setMatcherId(String id) {
		fMatcher = id;
	}

	public String getMatcherId() {
		return fMatcher;
	}
	
	public void addMatcherProperty(Property property) {
		// A repeated property name replaces the earlier value, and Properties.put throws if the
		// name or value is null.
		fMatcherProps.put(property.getName(), property.getValue(true));
	}
	
	public Properties getMatcherProperties() {
		return fMatcherProps;
	}
	
	
	
	/**
	 * Entries keep insertion order; a remove entry with a null locale means the whole set is
	 * dropped when the directives are applied.
	 */
	public void addLocaleEntry(String set, String locale, boolean remove) {
		LocaleAndSetDirective entry = new LocaleAndSetDirective();
		entry.Set = set;
		entry.Locale = locale;
		entry.Remove = remove;
		fLocaleEntries.add(entry);
	}
	
	public LocaleAndSetDirective[] getLocaleEntries() {
		// Returns a fresh array, so entries added later do not show up in it.
		return (LocaleAndSetDirective[]) fLocaleEntries.toArray(new LocaleAndSetDirective[fLocaleEntries.size()]);
	}

	
	public class LocaleAndSetDirective {
		public String Set;
		public String Locale;
		public boolean Remove;
	}
	
}
