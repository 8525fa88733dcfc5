package com.ibm.cic.dev.p2.nl;

import com.ibm.cic.common.core.model.IFeatureGroup;
import com.ibm.cic.dev.p2.IBundleUnit;
import com.ibm.cic.dev.p2.ops.IP2MetadataLocator;
import com.ibm.cic.p2.model.IP2InstallUnit;

import java.util.Properties;

import org.eclipse.core.runtime.CoreException;

/**
 * Matches features and bundles to their NL (translation) units, using a set definition that maps
 * group names to locales.
 */
public interface INLMatcher {
	
	/**
	 * Called once before any query; the properties come from the config model's matcher
	 * properties.
	 */
	void init(INLSetDefinition nlGroups, Properties props) throws CoreException;
	
	/**
	 * Returns true only if this matcher determines the featureId to be have an associated set of NL strings
	 * @param featureId
	 */
	boolean isNLFeature(String featureId);
	
	/**
	 * Returns locales mapped to the passed NL feature ID or null if there are none.
	 * @param nlFeatureId
	 */
	String[] getLocales(String nlFeatureId);
	
	/**
	 * returns the feature id the NL feature id passed is NL for.<br>
	 * If no host feature id can be found then null is returned.
	 */
	String getHostFeatureId(String nlfeatureId);

	/**
	 * returns the set id the NL feature id passed is NL for.<br>
	 * If no host feature id can be found then null is returned.
	 */
	String getSetId(String nlFeatureId);
	/**
	 * Returns non-null set of NL info classes that are determined to be NL for the feature passed in the host unit.
	 * Non-null means this returns non-null result (meaning fetching of MDL has already occurred).<br>
	 * 
	 * If the host feature id does not have NL artifacts defined then this method returns null, however if this
	 * is the case much work will still be done.
	 */
	IP2NLInfo[] getFeatureNLInfo(IP2InstallUnit unit, IP2MetadataLocator locator);

	/**
	 * Returns non-null set of NL info classes that are determined to be NL for the bundle passed in the host feature.
	 * Non-null means this returns non-null result (meaning fetching of MDL has already occurred).<br>
	 * 
	 * If the host bundle does not have NL artifacts defined then this method returns null, however if this
	 * is the case much work will still be done.
	 */
	IP2NLInfo[] getBundleNLInfo(IFeatureGroup feature, IBundleUnit bundle, IP2MetadataLocator locator);
}
