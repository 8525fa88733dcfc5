/*
 * Static helpers that expand a template against a root object through the shared template engine.
 * The result comes back as a model, as a string, or written to a file. Every path first binds and
 * expands through applyTemplateRaw; the string and file paths then make the same serializer call,
 * so the text returned matches the text written to disk.
 */
package com.ibm.cic.common.xml.core.template;

import com.ibm.cic.common.core.utils.FileUtil;
import com.ibm.cic.common.xml.core.CicXMLCore;
import com.ibm.cic.common.xml.core.FileUtility;
import com.ibm.cic.common.xml.core.model.IXMLModel;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class TemplateTools {

	/**
	 * This method takes a template and root binding and returns a model
	 * representing the expanded template.
	 * 
	 * @return an IXMLModel
	 * @throws CoreException
	 */
	public static final IXMLModel applyTemplateRaw(ITemplate template, Object rootBinding) throws CoreException {
		// The binding is created and expanded by the same engine instance, which comes from the
		// shared core object.
		ITemplateEngine engine = CicXMLCore.getDefault().getTemplateEngine();
		ITemplateBinding binding = engine.createBinding(template, rootBinding);
		IXMLModel model = engine.expand(binding);
		return model;
	}

	public static final String expandTemplate(ITemplate template, Object rootBinding) throws CoreException {
		IXMLModel model = applyTemplateRaw(template, rootBinding);
		String ser = CicXMLCore.getDefault().getSerializer(true, false).serialize(model);
		return ser;
	}
	
	/**
	 * Expands a template then writes out the serialized model to the passed in file
	 * @throws CoreException
	 */
	public static final void applyTemplate(ITemplate template, Object rootBinding, File output) throws CoreException {
		IXMLModel model = applyTemplateRaw(template, rootBinding);
		String ser = CicXMLCore.getDefault().getSerializer(true, false).serialize(model);
		FileOutputStream fout = null;
		ByteArrayInputStream bin = null;
		try{
			// The text is written as UTF-8 bytes. FileOutputStream creates the output file or
			// replaces its contents.
			bin = new ByteArrayInputStream(ser.getBytes("UTF8")); //$NON-NLS-1$
			fout = new FileOutputStream(output);
			FileUtility.copyStream(bin, fout);
		} catch(Exception e){
			IStatus err = new Status(IStatus.ERROR, "com.ibm.cic.common.xml.core", "Error expanding template.", e); //$NON-NLS-1$
			throw new CoreException(err);
		} finally {
			// Both streams are closed in finally whether the copy succeeded or not, the output
			// stream first.
			if(fout != null){
				FileUtil.close(fout);
				fout = null;
			}
			if(bin != null){
				FileUtil.close(bin);
				bin = null;
			}
		}
	}
}
