/*
 * Holds the values for the suFragmentForEclipsePatch template, which is loaded from a resource
 * beside this class. The no-argument constructor registers two empty child lists in the inherited
 * children map, keyed by T_FOR_FEATURE_PATCH_IUS and T_FOR_PATCHED_BUNDLE_IUS. The nested
 * FeaturePatchIU and PatchBundleIU classes fill their own properties maps under the shared T_*
 * keys.
 */
package com.ibm.cic.dev.core.genEclipseFix;

import com.ibm.cic.dev.template.utils.TemplateValueObject;
import com.ibm.cic.common.xml.core.CicXMLCore;
import com.ibm.cic.common.xml.core.template.ITemplate;
import com.ibm.cic.common.xml.core.template.ITemplateEngine;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;

public class SuFragmentForEclipsePatch extends TemplateValueObject {
	public static final String TEMPLATE_XML = "suFragmentForEclipsePatchTemplate.xml";
	
	public static ITemplate loadTemplate(ITemplateEngine engine) throws CoreException {
		String name = TEMPLATE_XML;
		// The name has no leading slash, so Class.getResourceAsStream resolves it relative to this
		// class's package.
		InputStream in = SuFragmentForEclipsePatch.class.getResourceAsStream(name);
		return CicXMLCore.getDefault().loadTemplate(engine, name, in);
	}
	
	public static final String T_ID = "Id";
	public static final String T_VERSION = "Version";
	
	public SuFragmentForEclipsePatch() {
		// Only this constructor adds the two child lists here; the Map constructor leaves its
		// setup to the superclass.
		children.put(T_FOR_FEATURE_PATCH_IUS, new ArrayList());
		children.put(T_FOR_PATCHED_BUNDLE_IUS, new ArrayList());
	}
	
	public static final String T_TARGET_SU_ID = "TargetSuId";
	public static final String T_TARGET_SU_TOLERANCE = "TargetSuTolerance";
	public static final String T_TARGET_SU_SELECTED_BY = "TargetSuSelectedBy";
	public static final String T_PATCHED_ID = "PatchedId";
	public static final String T_PATCHED_VERSION = "PatchedVersion";
	public static final String T_IS_EXPLODED = "IsExploded";
	public SuFragmentForEclipsePatch(Map properties) {
		super(properties);
	}
	
	/**
	 * Records the unit's own id and version together with the id and version of the unit it
	 * patches.
	 */
	public static class FeaturePatchIU extends TemplateValueObject {
		
		public FeaturePatchIU(String id, String version, String patchedId, String patchedVersion) {
			properties.put(T_ID, id);
			properties.put(T_VERSION, version);
			properties.put(T_PATCHED_ID, patchedId);
			properties.put(T_PATCHED_VERSION, patchedVersion);
		}
	}
	
	public static class PatchBundleIU extends TemplateValueObject {
		public PatchBundleIU(String id, String version, boolean isExploded) {
			properties.put(T_ID, id);
			properties.put(T_VERSION, version);
			// The flag is stored as the text "true" or "false".
			properties.put(T_IS_EXPLODED, Boolean.toString(isExploded));
		}
	}
	
	public static final String T_FOR_FEATURE_PATCH_IUS = "FeaturePatchIUs";
	public static final String T_FOR_PATCHED_BUNDLE_IUS = "PatchedBundleIUs";
}
