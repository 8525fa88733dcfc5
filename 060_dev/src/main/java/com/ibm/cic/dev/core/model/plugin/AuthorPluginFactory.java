/*
 * Entry point for generating a plugin: it creates the plugin model and its license text extension,
 * builds the plugin.xml DOM document and writes it into a directory. The new document holds only
 * the eclipse processing instruction, so the plugin's toElement can add the root element before
 * writePluginXML saves it.
 */
package com.ibm.cic.dev.core.model.plugin;

import com.ibm.cic.dev.core.XMLUtility;

import java.io.File;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.ProcessingInstruction;

public class AuthorPluginFactory {
	
	private static final String PLUGIN_XML = "plugin.xml"; //$NON-NLS-1$
	
	public IAuthorPlugin createPlugin() {
		return new AuthorPlugin();
	}
	
	public ICICLicenseTextFileExtension createLicenseTextExtension(IAuthorPlugin plugin) {
		// The extension registers itself on the plugin as an extension point while it is
		// constructed, so this call adds to the plugin's output.
		return new CICLicenseTextExt(plugin);
	}

	public Document createPluginXMLDocument() throws CoreException {
		try {
			Document doc = XMLUtility.createDocument();
			// The processing instruction goes in before any root element. A DOMException from
			// building the document becomes a CoreException with an error status.
			ProcessingInstruction eclipse = doc.createProcessingInstruction("eclipse", "version=\"3.2\""); //$NON-NLS-1$ //$NON-NLS-2$
			doc.appendChild(eclipse);
			return doc;
		} catch (DOMException e) {
			throw new CoreException(new Status(IStatus.ERROR, "com.ibm.cic.dev.core", e.getLocalizedMessage(), e)); //$NON-NLS-1$
		}
		
	}
	
	public void writePluginXML(Document doc, File directory) throws CoreException {
		XMLUtility.writeXML(doc, new File(directory, PLUGIN_XML));
	}
}
