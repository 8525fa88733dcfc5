/*
 * Ant task named cic.createPEK that records plugin, metadata, licensing and output options as
 * attributes. Each setter overwrites only the attribute it owns. Versions and the version range
 * are turned into text with their own toString, so their output follows the OSGi formats.
 */
package com.ibm.cic.author.core.model.build;

import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.Version;

public class CreatePEKTask extends ANTTask {

	private static final String TASK_NAME = "cic.createPEK";

	private static final String ATTR_OUTPUT = "outputdir";
	private static final String ATTR_LICFILE = "licensefile";
	private static final String ATTR_PLUGINID = "pluginid";
	private static final String ATTR_PLUGIN_VER = "pluginversion";
	private static final String ATTR_METAID = "metadatabaseid";
	private static final String ATTR_METAVER = "metadatacontentversion";
	private static final String ATTR_QUAL = "qualifier";
	private static final String ATTR_LIC_OFFER_ID = "licensedofferindid";
	private static final String ATTR_LIC_OFFER_TOL = "licensedofferingtolerance";
	private static final String ATTR_PLUGIN_DIR = "plugindirectory";

	private static final String ATTR_LABEL = "featurelabel";

	public CreatePEKTask() {
		super(TASK_NAME);
	}

	public void setLicenseFile(String filePath) {
		addParamater(ATTR_LICFILE, filePath);
	}

	public void setPluginId(String id) {
		addParamater(ATTR_PLUGINID, id);
	}

	/**
	 * Example: a Version of 2.1.0 becomes the attribute text 2.1.0; passing null throws
	 * NullPointerException before anything is stored.
	 */
	public void setPluginVersion(Version ver) {
		addParamater(ATTR_PLUGIN_VER, ver.toString());
	}

	public void setMetadataBaseId(String id) {
		addParamater(ATTR_METAID, id);
	}

	public void setMetadataVersion(Version ver) {
		addParamater(ATTR_METAVER, ver.toString());
	}

	public void setQualifier(String value) {
		addParamater(ATTR_QUAL, value);
	}

	public void setLicensedOfferingId(String id) {
		addParamater(ATTR_LIC_OFFER_ID, id);
	}

	/**
	 * The tolerance is stored in the range's own string form; a null range throws before any
	 * attribute is set.
	 */
	public void setLicensedOfferingTolerance(VersionRange tolerance) {
		addParamater(ATTR_LIC_OFFER_TOL, tolerance.toString());
	}

	public void setPluginDirectory(String dirPath) {
		addParamater(ATTR_PLUGIN_DIR, dirPath);
	}

	public void setOutputDirectory(String dirPath) {
		addParamater(ATTR_OUTPUT, dirPath);
	}

	public void setFeatureLabel(String label) {
		// String setters do not check their argument, so a null is stored and then omitted when
		// the element is built.
		addParamater(ATTR_LABEL, label);
	}

}
