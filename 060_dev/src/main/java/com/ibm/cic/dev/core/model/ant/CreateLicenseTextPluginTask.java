/*
 * Builds the cic.createLicenseTextPlugin Ant task. Each setter records its value as a string
 * parameter under a fixed attribute name, and the offering is added as a nested type.
 */
package com.ibm.cic.dev.core.model.ant;

import org.osgi.framework.Version;

public class CreateLicenseTextPluginTask extends ANTTask {

	private static final String OFFERING = "offering";

	private static final String TASK_NAME = "cic.createLicenseTextPlugin";

	private static final String ATTR_ID = "id";
	private static final String ATTR_OUTPUT = "outputdirectory";
	private static final String ATTR_VENDOR = "vendor";
	private static final String ATTR_VER = "version";
	private static final String ATTR_QUALIFIER = "qualifier";

	private static final String ATTR_GEN_MISSING = "generatemissinglocales";
	private static final String ATTR_LIC_TEXT = "licensetext";
	private static final String ATTR_GENFILE = "generatelicensetext";
	private static final String ATTR_CLEAN = "clean";

	public CreateLicenseTextPluginTask() {
		super(TASK_NAME);
	}

	public void setId(String id) {
		addParamater(ATTR_ID, id);
	}

	/**
	 * Stores the toString form of the version, so a null version throws NullPointerException here.
	 */
	public void setVersion(Version ver) {
		addParamater(ATTR_VER, ver.toString());
	}

	public void setOutputDirectory(String dir) {
		addParamater(ATTR_OUTPUT, dir);
	}

	public void setVendor(String value) {
		addParamater(ATTR_VENDOR, value);
	}

	public void setQualifier(String value) {
		addParamater(ATTR_QUALIFIER, value);
	}

	/**
	 * String.valueOf stores the boolean as the string true or false, and setGenerateLicenseText
	 * and setClean do the same.
	 */
	public void setGenerateMissingLocales(boolean value) {
		addParamater(ATTR_GEN_MISSING, String.valueOf(value));
	}

	public void setGenerateLicenseText(boolean value) {
		addParamater(ATTR_GENFILE, String.valueOf(value));
	}

	public void setLicenseFilePath(String filePath) {
		addParamater(ATTR_LIC_TEXT, filePath);
	}

	/**
	 * Calls addType, not addParamater, after renaming the offering's type to offering, which
	 * changes the caller's offering object as well.
	 */
	public void setOffering(OfferingType offering) {
		offering.setTypeName(OFFERING);
		addType(offering);
	}

	public void setClean(boolean value) {
		addParamater(ATTR_CLEAN, String.valueOf(value));
	}

}
