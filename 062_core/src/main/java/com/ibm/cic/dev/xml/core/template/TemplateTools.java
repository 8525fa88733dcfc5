package com.ibm.cic.dev.xml.core.template;

import com.ibm.cic.dev.xml.core.CicXMLCore;
import com.ibm.cic.dev.xml.core.FileUtility;
import com.ibm.cic.dev.xml.core.model.IXMLModel;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Tools for template and document manipulation
 */
public class TemplateTools {

	
	/**
	 * Expand a template into a model.
	 * @param template The source template
	 * @param rootBinding The root binding for the template
	 * @return A model of the expanded template.
	 * @throws CoreException
	 */
	public static final IXMLModel applyTemplateRaw(
		ITemplate template,
		Object rootBinding)
		throws CoreException {
		// The engine comes from the shared core instance, so every expansion uses the same
		// configured engine.
		final ITemplateEngine engine = CicXMLCore.getDefault().getTemplateEngine();
		ITemplateBinding binding = engine.createBinding(template, rootBinding);
		IXMLModel model = engine.expand(binding);
		return model;
	}
	
	/**
	 * Expand a template into a string.
	 * @param template The source template
	 * @param rootBinding The root binding for the template
	 * @return The expanded template in String format
	 * @throws CoreException
	 */
	public static final String expandTemplate(
		ITemplate template,
		Object rootBinding)
		throws CoreException {
		
		IXMLModel model = applyTemplateRaw(template, rootBinding);
		// Uses the same serializer settings as applyTemplate, so the returned string matches the
		// text that would be written to the file.
		String ser = CicXMLCore.getDefault().getSerializer(true, false).serialize(model);
		
		return ser;
	}
	
	/**
	 * Expand a template into an output, from which the data can be later retrieved.
	 * 
	 * @param template The source template
	 * @param rootBinding The root binding for the template
	 * @param output The file to which to write the expanded template
	 * @throws CoreException
	 */
	public static final void applyTemplate(
		ITemplate template,
		Object rootBinding,
		File output)
		throws CoreException {
		
		IXMLModel model = applyTemplateRaw(template, rootBinding);
		String ser = CicXMLCore.getDefault().getSerializer(true, false).serialize(model);
		FileOutputStream fout = null;
		ByteArrayInputStream bin = null;
		
		try {
			// Encoded as UTF-8 to match the encoding stated in the serialized XML declaration.
			bin = new ByteArrayInputStream(ser.getBytes("UTF8")); //$NON-NLS-1$
			fout = new FileOutputStream(output);
			FileUtility.copyStream(bin, fout);
		} catch (Exception e) {
			IStatus err = new Status(IStatus.ERROR, "com.ibm.cic.dev.xml.core", "Error expanding template.", e); //$NON-NLS-1$ //$NON-NLS-2$
			throw new CoreException(err);
		} finally {
			// Both streams are closed in the finally block even when the copy fails; the file
			// stream is null if the open itself failed.
			if (fout != null) {
				FileUtility.safeStreamClose(fout);
				fout = null;
			}
			if (bin != null) {
				FileUtility.safeStreamClose(bin);
				bin = null;
			}
		}
	}
}
