/*
 * Names the XML template resources that ship with this class and loads them as streams. Each
 * constant is a file name that loadTemplate resolves through the class's own resource lookup.
 */
package com.ibm.cic.dev.template.files;

import java.io.InputStream;

public class TemplateFiles {

	public static final String FEATURE_ASSEMBLY = "featureAssembly.xml"; //$NON-NLS-1$

	public static final String IES_KNOWN_BUILDS = "iesKnownBuilds.xml"; //$NON-NLS-1$

	public static final String IES_BUILD_REPORT = "iesReportTemplate.xml"; //$NON-NLS-1$
	
	public static final String SERVICE_UNIT = "mainUnitTemplate.xml"; //$NON-NLS-1$
	
	public static final String SERVICE_UNIT_CONFIG = "serviceUnitConfig.xml"; //$NON-NLS-1$
	
	public static final String RCP_CONFIG_SU = "rcp_config.xml";  //$NON-NLS-1$
	
	public static final String GENERATED_ASSEMBLY = "GenTargetAssembly.xml";  //$NON-NLS-1$
	
	public static final String GENERATED_OFFERING = "GeneratedTargetOffering.xml";  //$NON-NLS-1$
	
	public static final String CIC_BUILD_REPORT = "cicBuildReport.xml"; //$NON-NLS-1$
	
	public static final String CCB_COMP_SU = "ccbComponentSU.xml"; //$NON-NLS-1$
	
	public static final String CCB_SU_FRAG = "ccbNonProductFragment.xml"; //$NON-NLS-1$
	
	public static final String NL_FRAGMENT = "nlFragment.xml"; //$NON-NLS-1$
	
	public static final String NEW_ASSEMBLY_WIZARD = "generatedWizardAssembly.xml"; //$NON-NLS-1$
	
	public static final String NEW_SU_WIZARD = "generatedWizardSU.xml"; //$NON-NLS-1$
	
	public static final String NEW_OFFERING_WIZARD = "generatedWizardOffering.xml"; //$NON-NLS-1$

	/**
	 * Per Class.getResourceAsStream, a name without a leading slash is resolved relative to this
	 * class's package, and null is returned when no such resource exists. The caller owns the
	 * stream and must close it.
	 */
	public static InputStream loadTemplate(String name) {
		return TemplateFiles.class.getResourceAsStream(name);
	}

}
