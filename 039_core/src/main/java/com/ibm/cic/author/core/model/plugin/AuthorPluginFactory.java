/*
 * Entry point for building a plugin. It creates the plugin model and a license-text extension
 * bound to it, builds an empty DOM document to receive the plugin's element tree, and serializes a
 * finished document to plugin.xml in a given directory.
 */
package com.ibm.cic.author.core.model.plugin;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.ProcessingInstruction;

public class AuthorPluginFactory {
	
	public AuthorPluginFactory() {
		super();
	}
	
	public IAuthorPlugin createPlugin() {
		return new AuthorPlugin();
	}

	public ICICLicenseTextFileExtension createLicenseTextExtension(IAuthorPlugin plugin) {
		return new CICLicenseTextExt(plugin);
	}
	
	public Document createPluginXMLDocument() {
		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			Document doc = builder.newDocument();
			// The eclipse processing instruction is appended first, so it comes before the plugin
			// root element that toElement adds later.
			ProcessingInstruction eclipse = doc.createProcessingInstruction("eclipse", "version=\"3.2\""); //$NON-NLS-1$ //$NON-NLS-2$
			doc.appendChild(eclipse);
			return doc;
		} catch (DOMException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (FactoryConfigurationError e) {
			e.printStackTrace();
		}
		// Reached only after a parser setup or DOM failure, whose stack trace is printed; callers
		// get null instead of an exception.
		return null;
	}
	
	public void writePluginXML(Document doc, File directory) throws TransformerException {
		Transformer xform = TransformerFactory.newInstance().newTransformer();
		File f = new File(directory, "plugin.xml"); //$NON-NLS-1$

		// Output is indented. An existing plugin.xml is replaced, and any failure surfaces as a
		// TransformerException.
		xform.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
		xform.transform(new DOMSource(doc), new StreamResult(f));
	}

}
