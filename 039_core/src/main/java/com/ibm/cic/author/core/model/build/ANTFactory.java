/*
 * Builds the in-memory model of an Ant build file and turns a DOM document into XML text or a
 * build.xml file. Callers get project, target, task and property objects from the create methods
 * and assemble them. They then serialize the project into a document from createBuildDocument, and
 * write it out with writeBuildXML or getXML. The factory holds no state, so one instance can serve
 * any number of builds.
 */
package com.ibm.cic.author.core.model.build;

import java.io.File;
import java.io.StringWriter;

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

public class ANTFactory {

	public IANTProject createProject(String name) {
		ANTProject project = new ANTProject();
		project.setName(name);
		return project;
	}

	public IANTTarget createTarget(String name) {
		return new ANTTarget(name);
	}

	public IANTTask createAntTask(String name) {
		return new ANTTask(name);
	}

	public IANTProperty createAntProperty(String name, String value) {
		ANTProperty prop = new ANTProperty();
		prop.setName(name);
		prop.setValue(value);
		return prop;
	}

	public CreatePEKTask createCreatePEKTask() {
		return new CreatePEKTask();
	}

	public CreateLicenseTextPluginTask createCreateLicenseTextPluginTask() {
		return new CreateLicenseTextPluginTask();
	}

	public TStamp createTimeStamp() {
		return new TStamp();
	}

	public CICExportTask createCICExportTask() {
		return new CICExportTask();
	}

	/**
	 * Adds the tstamp child before the property because project children are emitted in insertion
	 * order, so Ant sets DSTAMP and TSTAMP before the property that references them. The returned
	 * property holds the literal text ${DSTAMP}_${TSTAMP}, which Ant expands at build time.
	 */
	public IANTProperty addDefaultTimeStamp(IANTProject project,
			String propertyName) {
		project.addChild(createTimeStamp());

		IANTProperty prop = createAntProperty(propertyName,
				"${DSTAMP}_${TSTAMP}"); //$NON-NLS-1$
		project.addProperty(prop);
		return prop;
	}

	/**
	 * Returns an empty document, or null after printing the stack trace if no parser can be
	 * configured, so callers must check for null before serializing into it.
	 */
	public Document createBuildDocument() {
		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder();
			Document doc = builder.newDocument();
			return doc;
		} catch (DOMException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (FactoryConfigurationError e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Writes indented output to a file named build.xml inside the given directory; a transform
	 * failure propagates as TransformerException.
	 */
	public void writeBuildXML(Document doc, File directory)
			throws TransformerException {
		Transformer xform = TransformerFactory.newInstance().newTransformer();
		File f = new File(directory, "build.xml"); //$NON-NLS-1$
		xform.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
		xform.transform(new DOMSource(doc), new StreamResult(f));
	}

	public String getXML(Document doc) throws TransformerException {
		Transformer xform = TransformerFactory.newInstance().newTransformer();
		xform.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
		StringWriter writer = new StringWriter();
		xform.transform(new DOMSource(doc), new StreamResult(writer));
		return writer.toString();
	}

	/**
	 * Example: a property named build.qualifier yields the reference text ${build.qualifier}.
	 */
	public String getPropertyRefString(IANTProperty prop) {
		StringBuffer buf = new StringBuffer();
		buf.append("${"); //$NON-NLS-1$
		buf.append(prop.getName());
		buf.append("}"); //$NON-NLS-1$
		return buf.toString();
	}

	/**
	 * Replaces every space with an underscore and every equals sign with a hyphen, and leaves
	 * other characters as they are; a null value throws NullPointerException. Example: a b=c
	 * becomes a_b-c.
	 */
	public String makeSafePropertyName(String value) {
		value = value.replace(' ', '_');
		value = value.replace('=', '-');
		return value;
	}
}
