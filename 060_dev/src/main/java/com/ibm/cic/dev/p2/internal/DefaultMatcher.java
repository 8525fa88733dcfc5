/*
 * Recognises NL features by their ids. An NL id is a base id followed by a period and a set name
 * from the NL set definition, and for feature groups the feature.group suffix follows. init must
 * supply that definition before any method that reads fDefinition is called. getFeatureNLInfo
 * builds one candidate id per defined group and keeps the units the locator finds. The id-based
 * methods look only at the text after the last period.
 */
package com.ibm.cic.dev.p2.internal;

import com.ibm.cic.common.core.model.IFeatureGroup;
import com.ibm.cic.dev.core.tools.DevCoreTools;
import com.ibm.cic.dev.p2.IBundleUnit;
import com.ibm.cic.dev.p2.nl.INLMatcher;
import com.ibm.cic.dev.p2.nl.INLSetDefinition;
import com.ibm.cic.dev.p2.nl.IP2NLInfo;
import com.ibm.cic.dev.p2.nl.P2NLInfo;
import com.ibm.cic.dev.p2.ops.IP2MetadataLocator;
import com.ibm.cic.p2.model.IP2InstallUnit;
import com.ibm.cic.p2.model.P2Tools;

import java.util.ArrayList;
import java.util.Properties;

public class DefaultMatcher implements INLMatcher {

	private static final String PERIOD = "."; //$NON-NLS-1$
	private static final String FEATURE_GROUP = "feature.group"; //$NON-NLS-1$
	private INLSetDefinition fDefinition;

	@Override
	public IP2NLInfo[] getFeatureNLInfo(IP2InstallUnit featureGroup, IP2MetadataLocator locator) {
		// Only ids ending in feature.group are considered; any other unit gets an empty array.
		if (!featureGroup.getId().endsWith(FEATURE_GROUP)) {
			return new IP2NLInfo[0];
		}
		ArrayList ret = new ArrayList(2);
		// Example: the id "a.b.feature.group" gives idBase "a.b.", which keeps the trailing
		// period. For group "de", makeTestFeatureNLId then builds "a.b.de.feature.group".
		String idBase = featureGroup.getId().substring(0, featureGroup.getId().length() - FEATURE_GROUP.length());
		String[] groups = fDefinition.getGroups();
		for (int i = 0; i < groups.length; i++) {
			String nlId = makeTestFeatureNLId(idBase, groups[i]);
			// The candidate is looked up with version "0.0.0", and groups with no matching unit
			// add nothing to the result.
			IP2InstallUnit unit = locator.findUnit(nlId, "0.0.0");
			if (unit != null) {
				P2NLInfo info = new P2NLInfo(unit, fDefinition.getGroupLocales(groups[i]));
				ret.add(info);
			}
		}
		return (IP2NLInfo[]) ret.toArray(new IP2NLInfo[ret.size()]);
	}

	@Override
	public String getHostFeatureId(String nlFeatureId) {
		String id = P2Tools.stripFeatureGroupSegments(nlFeatureId);
		return DevCoreTools.stripSegment(id, '.');
	}

	@Override
	public boolean isNLFeature(String id) {
		if (id == null) {
			return false;
		}
		// Only the last segment is tested. For example, "a.b.de" is an NL feature when "de" is a
		// defined set, and an id with no period never is.
		int i = id.lastIndexOf('.');
		if (i < 0) {
			return false;
		}
		String lastSegment = id.substring(i + 1);
		return fDefinition.isDefinedSet(lastSegment);
	}

	private String makeTestFeatureNLId(String base, String set) {
		StringBuffer buf = new StringBuffer(base);
		// The period is added only when the base lacks one, so base "a.b." and base "a.b" both
		// give "a.b.<set>.feature.group".
		if (!base.endsWith(PERIOD)) {
			buf.append(PERIOD);
		}
		buf.append(set);
		buf.append('.');
		buf.append(FEATURE_GROUP);
		return buf.toString();
	}

	@Override
	public void init(INLSetDefinition definition, Properties props) {
		fDefinition = definition;
	}

	@Override
	public String getSetId(String id) {
		if (id == null) {
			return null;
		}
		int i = id.lastIndexOf('.');
		if (i < 0) {
			return null;
		}
		// The text after the last period is returned as the set id, so "a.b.de" gives "de". A null
		// id, or one with no period, gives null.
		return id.substring(i + 1);
	}

	@Override
	public String[] getLocales(String id) {
		// A null id gives null, while an id with no period gives an empty array. Otherwise the
		// last segment's locales come from the definition.
		if (id == null) {
			return null;
		}
		int i = id.lastIndexOf('.');
		if (i < 0) {
			return new String[0];
		}
		String lastSegment = id.substring(i + 1);
		return fDefinition.getGroupLocales(lastSegment);
	}

	@Override
	public IP2NLInfo[] getBundleNLInfo(IFeatureGroup nlGroup, IBundleUnit targetBundle, IP2MetadataLocator locator) {
		// The default matcher provides no bundle NL info.
		return null;
	}
}
