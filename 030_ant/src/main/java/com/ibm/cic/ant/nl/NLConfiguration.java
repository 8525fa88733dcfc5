/*
 * Gathers a national-language configuration from Ant attributes and nested elements into one
 * NLConfigModel, created with the object, with every setter and getter delegating to that model.
 * Nested matcher properties and locale entries are stored as Ant configures them. validate()
 * checks only what has been added so far, so it belongs after configuration: each stored locale
 * directive first, then non-empty mapping scheme and matcher id.
 */
package com.ibm.cic.ant.nl;

import com.ibm.cic.dev.p2.nl.NLConfigModel;

import java.util.Properties;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.types.DataType;
import org.eclipse.ant.core.Property;

public class NLConfiguration extends DataType {
	
	private NLConfigModel fModel;

	public NLConfiguration() {
		super();
		fModel = new NLConfigModel();
	}

	public void setMappingScheme(String id) {
		fModel.setMappingScheme(id);
	}
	
	public String getMappingScheme() {
		return fModel.getMappingScheme();
	}

	public void setMatcherId(String id) {
		fModel.setMatcherId(id);
	}
	
	public String getMatcherId() {
		return fModel.getMatcherId();
	}

	public void addConfiguredMatcherProperty(Property property) {
		fModel.addMatcherProperty(property);
	}
	
	public Properties getMatcherProperties() {
		return fModel.getMatcherProperties();
	}
	
	/**
	 * Ant hands the entry over once its attributes are set; it is copied into the model as three
	 * plain values, so later changes to the entry object are not seen by the model.
	 */
	public void addConfiguredLocaleEntry(LocaleEntry entry) {
		fModel.addLocaleEntry(entry.getSet(), entry.getLocale(), entry.getRemove());
	}

	public void validate() throws BuildException {
		NLConfigModel.LocaleAndSetDirective [] entries = fModel.getLocaleEntries();
		for (int i = 0; i < entries.length; i++) {
			// Stored directives reuse LocaleEntry's static rule: set must be non-null, and locale
			// may be null only when remove is true.
			LocaleEntry.validate(entries[i].Set, entries[i].Locale, entries[i].Remove);
		}
		
		// An empty string fails just like null, and locale-entry errors are reported before these.
		if (fModel.getMappingScheme() == null || fModel.getMappingScheme().length() == 0) {
			throw new BuildException("The 'MappingScheme' parameter has no value.");			
		}
		if (fModel.getMatcherId() == null || fModel.getMatcherId().length() == 0) {
			throw new BuildException("The 'MatcherId' parameter has no value.");			
		}
	}
	
	/**
	 * Returns the model itself, so changes through it show in later getters and validate().
	 */
	public NLConfigModel getModel() {
		return fModel;
	}
	
}
