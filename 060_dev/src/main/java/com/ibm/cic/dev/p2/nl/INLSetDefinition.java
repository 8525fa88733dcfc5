/*
 * Declares a store of named locale groups that can be queried by group or by locale and edited by
 * adding or removing entries.
 */
package com.ibm.cic.dev.p2.nl;

public interface INLSetDefinition {

	String[] getGroups();
	
	String[] getGroupLocales(String groupName);
		
	String getGroupForLocale(String localeConstraint);

	String[] getAllKnownLocales();
	
	void add(String setId, String locale);

	void removeLocale(String set, String locale);
	
	void removeGroup(String group);

	boolean isDefinedSet(String mappingScheme);

	String getId();
}
