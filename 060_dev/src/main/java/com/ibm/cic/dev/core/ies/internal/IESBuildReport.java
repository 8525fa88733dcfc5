/*
 * Keeps an XML report at BuildFolderRoot/ReportFileName in step with an IESBuildExecutor run. The
 * constructor binds a template to a BuildT model that carries the build id, stylesheet and start
 * time, and writes the file once. On every event the model's overall and per-component statuses
 * are refreshed. The builds-defined and build-done events also rebuild the component list and
 * rewrite the file; other events change the model only in memory.
 */
package com.ibm.cic.dev.core.ies.internal;

import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.common.xml.core.CicXMLCore;
import com.ibm.cic.dev.xml.core.FileUtility;
import com.ibm.cic.common.xml.core.model.IXMLModel;
import com.ibm.cic.common.xml.core.serial.IXMLSerializer;
import com.ibm.cic.common.xml.core.template.ITemplate;
import com.ibm.cic.common.xml.core.template.ITemplateBinding;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.eclipse.core.runtime.CoreException;

/**
 * Manages a report describing the current status of the build.
 */
public class IESBuildReport implements IESBuildExecutor.IIESBuildListener {
	
	private File fFile;
	private ITemplate fTemplate;
	private BuildT fReportObj;
	private ITemplateBinding fBinding;
	private IXMLSerializer fSerial;
		
	
	public IESBuildReport(CollectorParameters params) throws CoreException
	{
		// ReportFileName must not be null here, because File(File, String) throws
		// NullPointerException for a null child.
		fFile = new File(params.BuildFolderRoot, params.ReportFileName);
		fTemplate = CICDevCore.getDefault().loadTemplate("iesReportTemplate.xml"); //$NON-NLS-1$
		fReportObj = new BuildT();
		fReportObj.setId(params.BuildId);
		fReportObj.setStyleSheet(params.StyleSheet);
		fReportObj.doStartTimeStamp();
		
		// Because the binding holds fReportObj, later changes to it appear at the next expand
		// without rebinding.
		fBinding = CicXMLCore.getDefault().getTemplateEngine().createBinding(fTemplate, fReportObj);
		fSerial = CicXMLCore.getDefault().getSerializer(true, false);
		
		// Writes the report before the build starts; a write failure is printed and not thrown.
		flush();
	}
	
	public void onEvent(IESBuildEvent event)
	{
		
		updateStatus(event.getExecutor());
		
		// Only ids 1 and 127 lead to a write; per-build resolved events only update statuses in
		// memory.
		switch(event.getEventId())
		{
		case 1: // build list defined
			fReportObj.clearComponents();
			readBuildContent(event.getExecutor());
			flush();
			break;
		case 127: // build done
			fReportObj.clearComponents();
			readBuildContent(event.getExecutor());
			// Called again because readBuildContent replaced the components with fresh ones that
			// have no status yet.
			updateStatus(event.getExecutor());
			flush();
			break;
		}
	}
	
	private void updateStatus(IESBuildExecutor exec)
	{
		fReportObj.setStatus(exec.getStatus());
		IESComponentBuild[] builds = exec.getComponentBuilds();
		for (int i = 0; i < builds.length; i++)
		{
			ComponentT[] comps = fReportObj.getComponents();
			for (int j = 0; j < comps.length; j++)
			{
				// Matching is by id, so if several components share an id, all of them get that
				// build's status.
				if (builds[i].getId().equals(comps[j].getId()))
				{
					comps[j].setStatus(builds[i].getStatus());
				}
			}
		}	
	}

	
	private void readBuildContent(IESBuildExecutor exec)
	{
		IESComponentBuild[] builds = exec.getComponentBuilds();
		
		for (int i = 0; i < builds.length; i++)
		{
			ComponentT comp = new ComponentT(builds[i].getId());
			comp.setLabel(builds[i].getName());
			fReportObj.addComponent(comp);
			
			File out = builds[i].getOutputLocation();
			
			// convert to relative path
			comp.setOutput(exec.makeBuildRelativePath(out));
			
			IESComponentFeature[] features = builds[i].getFeatures();
			for (int j = 0; j < features.length; j++)
			{
				comp.addFeature(features[j].getId(), features[j].getVersion());
			}
			IESComponentBundle[] bundles = builds[i].getBundles();
			for (int j = 0; j < bundles.length; j++)
			{
				comp.addBundle(bundles[j].getId(), bundles[j].getVersion());
			}			
		}
	}
	
	/**
	 * Expands the whole template, serializes it and overwrites the file as UTF-8 each time;
	 * exceptions are swallowed so a failed report write never stops the build.
	 */
	protected void flush() 
	{
		FileOutputStream fout = null;
		BufferedOutputStream bout = null;
		try
		{
			IXMLModel model = CicXMLCore.getDefault().getTemplateEngine().expand(fBinding);
			String xml = fSerial.serialize(model);
			
			ByteArrayInputStream bin = new ByteArrayInputStream(xml.getBytes("UTF8")); //$NON-NLS-1$
			
			fout = new FileOutputStream(fFile);
			bout = new BufferedOutputStream(fout);
			FileUtility.copyStream(bin, bout);
			bout.flush();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return;
		}
		finally
		{
			if (bout != null) FileUtility.safeStreamClose(bout);
			if (fout != null) FileUtility.safeStreamClose(fout); 
		}
	}

}
