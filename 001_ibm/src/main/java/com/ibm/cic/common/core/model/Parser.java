/*
 * Parses content files, streams and jars into model objects by handing every call to one
 * CICParser, which is built from an OSGi bundle context. The no-argument constructor takes that
 * context from the core plugin's default instance. parse(File) opens the file and passes its
 * absolute path along as the description. The typed parseXxx methods call the generic parse and
 * cast the result to the requested interface.
 */
package com.ibm.cic.common.core.model;

import com.ibm.cic.common.core.internal.ComIbmCicCommonCorePlugin;
import com.ibm.cic.common.core.model.internal.CICParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.runtime.IStatus;
import org.osgi.framework.BundleContext;
import org.xml.sax.SAXException;

/**
 * API for parsing CIC content.
 */
public class Parser {

	/**
	 * Set by both constructors and never reassigned, so every parse call goes to the same
	 * CICParser instance.
	 */
	private CICParser parser;
	
	public Parser(BundleContext context) {
		this.parser = new CICParser(context);
	}

	public Parser() {
		// Needs the core plugin to be running: getDefault() supplies the bundle context.
		this(ComIbmCicCommonCorePlugin.getDefault().getContext());
	}
	
	/**
	 * Returns the status of the underlying parser, or null if there is no parser.
	 */
	public IStatus getStatus() {
		return parser == null ? null : parser.getStatus();
	}
	
	public ICicResolver parseAll(File root) throws SAXException, ParserConfigurationException {
		return parser.parseAll(root);
	}
	
	public ICicResolver parseJar(File jar) throws SAXException, IOException, ParserConfigurationException {
		return parser.parseJar(jar);
	}
	
	/**
	 * @throws SAXException if file is not an expected content type
	 *         (Offering, Fix, Assembly, ...)
	 */
	public IContent parse(File file) throws SAXException, IOException, ParserConfigurationException {
		// The absolute path becomes the description given to the underlying parser, for example
		// "/tmp/a.offering" for a relative file a.offering under /tmp.
		return parse(new FileInputStream(file), file.getAbsolutePath());
	}
	
	/** 
	 * @throws SAXException if stream is not an expected content type
	 *         (Offering, Fix, Assembly, ...)
	 */
	public IContent parse(InputStream stream, String description) throws SAXException, IOException, ParserConfigurationException {
		return parser.parse(stream, description);
	}
	
    public IOffering parseOffering(InputStream stream, String description) throws SAXException, IOException, ParserConfigurationException {
        // The cast throws ClassCastException when the stream holds a different content type, for
        // example a fix passed to parseOffering; the same holds for every typed method below.
        return (IOffering) parse(stream, description);
    }
    
	public IFix parseFix(InputStream stream, String description) throws SAXException, IOException, ParserConfigurationException  {
	    return (IFix) parse(stream, description);
	}
	
	public IAssembly parseAssembly(InputStream stream, String description) throws SAXException, IOException, ParserConfigurationException {
		return (IAssembly) parse(stream, description);
	}
	
	public IShareableUnit parseShareableUnit(InputStream stream, String description) throws SAXException, IOException, ParserConfigurationException {
		return (IShareableUnit) parse(stream, description);
	}
	
	public IInstallableUnit parseInstallableUnit(InputStream stream, String description) throws SAXException, IOException, ParserConfigurationException {
		return (IInstallableUnit) parse(stream, description);
	}
}
