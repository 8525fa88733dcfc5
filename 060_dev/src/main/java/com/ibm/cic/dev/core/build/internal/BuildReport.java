/*
 * Gathers build facts into a report template object through its setters, then renders them into a
 * file. Repository, property and export calls add to what is already held rather than replacing
 * it. write loads the cicBuildReport.xml template and applies it to the accumulated object, so
 * every setter should run before write. A CoreException during loading or applying is only
 * printed, so callers get no sign of failure.
 */
package com.ibm.cic.dev.core.build.internal;

import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.build.internal.report.BuildReportT;
import com.ibm.cic.dev.core.model.IAuthorContent;
import com.ibm.cic.common.xml.core.template.ITemplate;
import com.ibm.cic.common.xml.core.template.TemplateTools;

import java.io.File;

import org.eclipse.core.runtime.CoreException;
import org.osgi.framework.Version;

public class BuildReport {
	
	private BuildReportT fTemplateObject = new BuildReportT();
	
	public void addServiceRepository(String name, String location){
		fTemplateObject.addBasedOn(name,location);
	}
	
	public void setQualifer(String qual){
		fTemplateObject.setQualifier(qual);
	}
	
	public void setArtifactOutputLocation(String out){
		fTemplateObject.setArtifactOutput(out);
	}
	
	public void setMetadataOutputLocation(String out){
		fTemplateObject.setMetadataOutput(out);
	}
	
	/**
	 * Each call adds its exports to any added before, so calling twice lists both sets.
	 */
	public void setExports(IAuthorContent[] exports){
		for(int i =0; i < exports.length; i++){
			fTemplateObject.addExport(exports[i]);
		}
	}
	

	public void setIMTarget(String value) {
		fTemplateObject.setIMTarget(value);
	}
	
	public void setOfferingName(String id, Version version, String name) {
		// The template setter takes the name first and the version as a string, so arguments are
		// reordered here.
		fTemplateObject.setOfferingName(name, id, version.toString());

	}
	
	public void addProperty(String name, String value) {
		fTemplateObject.addProperty(name, value);
	}
	

	public void setSuccess(boolean value) {
		fTemplateObject.setSuccess(value);
		
	}
	
	public void write(File target){
		try{
		ITemplate template = CICDevCore.getDefault().loadTemplate("cicBuildReport.xml"); //$NON-NLS-1$
		TemplateTools.applyTemplate(template, fTemplateObject, target);
		}catch(CoreException ce){
			ce.printStackTrace();
		}
	}
	
	
}
