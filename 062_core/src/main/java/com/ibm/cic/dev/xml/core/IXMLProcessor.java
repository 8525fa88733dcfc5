package com.ibm.cic.dev.xml.core;

import com.ibm.cic.dev.xml.core.model.IProblem;
import com.ibm.cic.dev.xml.core.model.IXMLModel;
import com.ibm.cic.dev.xml.core.model.IXMLTextModelItem;
import com.ibm.cic.dev.xml.core.model.schema.ISchema;
import com.ibm.cic.dev.xml.core.model.schema.ISchemaRule;

import java.io.IOException;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Defines methods for accessing the XML model formed around the processed input.
 * 
 * 
 */
public interface IXMLProcessor {
	/**
	 * @return the root of the XML model
	 */
	public abstract IXMLModel getRoot();

	/**
	 * @return the element or element-part that's causing an error
	 */
	public abstract IXMLTextModelItem getErrorPart();

	/**
	 * Processes the input XML according to the schema (if any), and forms an XML model.
	 * 
	 * @param input
	 *            the input to process
	 * @throws IOException
	 *             if the input cannot be read
	 * @throws SAXException
	 *             if the input cannot be parsed
	 */
	public abstract void process(InputSource input) throws IOException, SAXException;

	/**
	 * Sets the source converter for this parser to use.
	 */
	public void setSourceConverter(ISourceConverter converter);

	/**
	 * @return the problems found during processing
	 */
	public abstract IProblem[] getProblems();

	/**
	 * Sets the schema the XML model is processed against.
	 */
	public abstract void setSchema(ISchema schema);

	/**
	 * @return the top-level XML elements known by the underlying schema
	 */
	public abstract String[] getKnownTags();

	/**
	 * Adds an extension schema rule that is executed when this document is processed.
	 */
	public void addRule(ISchemaRule rule);

	/**
	 * clear out data and references
	 */
	public void dispose();

}
