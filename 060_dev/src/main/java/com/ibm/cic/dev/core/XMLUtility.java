/*
 * Converts between DOM Documents and files, strings, workspace files and streams using the JAXP
 * parsers and transformers. Writing runs an identity Transformer with indentation into a File or a
 * StringWriter. Reading builds a DocumentBuilder with external general and parameter entities
 * switched off and entity references left unexpanded. The String and IFile readers open a stream,
 * hand it to readDocument(InputStream) and close it in finally. Failures reach callers as a
 * CoreException with an ERROR status, except in getXMLString, which throws TransformerException.
 */
package com.ibm.cic.dev.core;

import com.ibm.cic.common.core.utils.Encodings;
import com.ibm.cic.common.core.utils.FileUtil;

import java.io.File;
import java.io.InputStream;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Document;

public class XMLUtility {

	private static final String YES = "yes";//$NON-NLS-1$
	//for meta data validation
	public static final String XML_DATA_ARTIFACT = "artifact"; //$NON-NLS-1$

	 
	/**
	 * Builds a new factory and Transformer on each call; with no stylesheet, transforming the
	 * DOMSource copies the tree unchanged into the file, and INDENT adds line breaks.
	 */
	public static void writeXML(Document doc, File file) throws CoreException{
		try {
			Transformer xform = TransformerFactory.newInstance().newTransformer();
			xform.setOutputProperty(OutputKeys.INDENT, YES);
			xform.transform(new DOMSource(doc), new StreamResult(file));
		} catch (TransformerException e) {
			IStatus stat = new Status(IStatus.ERROR, "com.ibm.cic.dev.core", e.getLocalizedMessage(), e); //$NON-NLS-1$
			throw new CoreException(stat);
		}
	}
	
	/**
	 * Same serialization as writeXML, but the output is collected in memory, so the StringWriter
	 * needs no closing.
	 */
	public static String getXMLString(Document doc) throws TransformerException{
		Transformer xform = TransformerFactory.newInstance().newTransformer();
		xform.setOutputProperty(OutputKeys.INDENT, YES);
		StringWriter writer =  new StringWriter();
		xform.transform(new DOMSource(doc), new StreamResult(writer));
		return writer.toString();
	}
	
	/**
	 * Returns an empty Document; any builder configuration error is wrapped in a CoreException.
	 */
	public static Document createDocument() throws CoreException{
		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			return builder.newDocument();	
		} catch (Exception e){
			IStatus stat = new Status(IStatus.ERROR, "com.ibm.cic.dev.core", e.getLocalizedMessage(), e); //$NON-NLS-1$
			throw new CoreException(stat);
		}
	}
	
	public static Document readDocument(String xmlString) throws CoreException
	{
		// read new document back in
        InputStream stream = null;
        try
        {
            // Encodes the string as UTF-8 bytes so the stream parser can read it.
            stream = Encodings.UTF8.toInputStream(xmlString);
            return XMLUtility.readDocument(stream);
        }
        catch (CoreException e)
        {
        	// Rethrown unchanged so the status built by readDocument(InputStream) is not wrapped a
        	// second time.
        	throw e;
        }
        catch (Exception e)
        {
        	IStatus stat = new Status(IStatus.ERROR, "com.ibm.cic.dev.core", e.getLocalizedMessage(), e); //$NON-NLS-1$
			throw new CoreException(stat);
        }
        finally
        {
            // Runs on success and on failure, so the stream opened in this method is released
            // either way.
            FileUtil.close(stream);
        }
	}
	
	public static Document readDocument(IFile f) throws CoreException
	{
		 // read new document back in
        InputStream stream = null;
        try
        {
            stream = f.getContents();  
            return readDocument(stream);
        }
        catch (Exception e)
        {
        	// A CoreException from getContents or from the parse passes through as is; any other
        	// exception is wrapped.
        	if(e instanceof CoreException){
        		throw (CoreException)e;
        	}
        	IStatus stat = new Status(IStatus.ERROR, "com.ibm.cic.dev.core", e.getLocalizedMessage(), e); //$NON-NLS-1$
			throw new CoreException(stat);
        }
        finally
        {
            FileUtil.close(stream);
        }
	}
	
	public static Document readDocument(File file) throws CoreException{
		try{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// external entities are not resolved
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
			// Entity reference nodes stay in the tree instead of being replaced by their
			// replacement text.
			factory.setExpandEntityReferences(false);
	        DocumentBuilder builder = factory.newDocumentBuilder();
	        Document doc = builder.parse(file);	 
	        return doc;
		} catch (Exception e){
			IStatus stat = new Status(IStatus.ERROR, "com.ibm.cic.dev.core", e.getLocalizedMessage(), e); //$NON-NLS-1$
			throw new CoreException(stat);
		}
	}
	
	/**
	 * Same parser setup as the File overload; this method never closes the stream, so the caller
	 * keeps ownership of it.
	 */
	public static Document readDocument(InputStream stream) throws CoreException{
		try{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// external entities are not resolved
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
			factory.setExpandEntityReferences(false);
	        DocumentBuilder builder = factory.newDocumentBuilder();
	        Document doc = builder.parse(stream);	 
	        return doc;
		} catch (Exception e){
			IStatus stat = new Status(IStatus.ERROR, "com.ibm.cic.dev.core", e.getLocalizedMessage(), e); //$NON-NLS-1$
			throw new CoreException(stat);
		}
	}
	
	
}
