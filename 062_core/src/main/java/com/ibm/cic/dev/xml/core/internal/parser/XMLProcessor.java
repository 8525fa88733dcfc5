package com.ibm.cic.dev.xml.core.internal.parser;

import com.ibm.cic.dev.xml.core.CicXMLCore;
import com.ibm.cic.dev.xml.core.ISourceConverter;
import com.ibm.cic.dev.xml.core.IXMLProcessor;
import com.ibm.cic.dev.xml.core.ProblemVisitor;
import com.ibm.cic.dev.xml.core.model.IProblem;
import com.ibm.cic.dev.xml.core.model.IProcessingInstruction;
import com.ibm.cic.dev.xml.core.model.IXMLModel;
import com.ibm.cic.dev.xml.core.model.IXMLTextModelItem;
import com.ibm.cic.dev.xml.core.model.schema.ISchema;
import com.ibm.cic.dev.xml.core.model.schema.ISchemaRule;
import com.ibm.cic.dev.xml.core.model.schema.ISchemaRuleVisitor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.osgi.framework.BundleContext;
import org.osgi.util.tracker.ServiceTracker;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Default implementation of a IXMLProcessor
 * 
 * 
 * @see com.ibm.cic.dev.xml.core.IXMLProcessor
 */
public class XMLProcessor implements IXMLProcessor {
	
	/**
	 * A processing instruction with this target turns off schema validation for the document.
	 */
	private static final String NONSTRICT = "nonstrict";
	private static final String VALIDATION_FEATURE = "http://xml.org/sax/features/validation";
	private static final String STRING_INTERN_FEATURE = "http://xml.org/sax/features/string-interning";
	private static final String FEATURE_NS_PREFIXES = "http://xml.org/sax/features/namespace-prefixes";
	private static final String EXTERNAL_GENERAL_ENTITIES_FEATURE = "http://xml.org/sax/features/external-general-entities";
	private static final String EXTERNAL_PARAMETER_ENTITIES_FEATURE = "http://xml.org/sax/features/external-parameter-entities";
	
	private XMLReader fReader;
	private SAXContentHandler fHandler;
	private ISourceConverter fConverter;
	private ArrayList fRules;
	private ISchema fSchema;
	private ServiceTracker parserTracker = null;
	private BundleContext fContext;
	/**
	 * Builds one namespace-aware reader with this processor's handler as both content and error
	 * handler; if setup fails the exception is printed and fReader stays null.
	 */
	public XMLProcessor(BundleContext context, SAXParserFactory factory){
		super();
		fRules = new ArrayList();
		fContext = context;
		try {		
			factory.setNamespaceAware(true);
			SAXParser parser = factory.newSAXParser();
			fReader = parser.getXMLReader();
			// Parser validation is turned off because the schema rule visitor in process does the
			// validation instead.
			fReader.setFeature(STRING_INTERN_FEATURE, true);
			//Note, we have to have no validation since we're validating using our own
			//validating visitor
			fReader.setFeature(VALIDATION_FEATURE, false);
			// Asks the parser to report xmlns attributes, so they also show up in each element's
			// attributes.
			fReader.setFeature(FEATURE_NS_PREFIXES, true);
			fHandler = new SAXContentHandler();
			fReader.setContentHandler(fHandler);
			fReader.setErrorHandler(fHandler);
			//Do not resolve external entities
			try {
				fReader.setFeature(EXTERNAL_GENERAL_ENTITIES_FEATURE, false);
				fReader.setFeature(EXTERNAL_PARAMETER_ENTITIES_FEATURE, false);
			} catch (SAXException e) {
				//Not supported by this parser
			}
			
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * retrieves the root object
	 *
	 * @return IXMLModel The root object
 	 * @see com.ibm.cic.dev.xml.core.IXMLProcessor#getRoot()
	 */
	public IXMLModel getRoot() {
		return fHandler.getDocRoot();
	}
	/**
	 * Proxies the call to the SAX parser and, when a schema is set, validates
	 * the resulting model against it unless the document carries a
	 * nonstrict processing instruction
	 * 
	 *
	 * @param inputSource The input source to parse
	 */
	public void process(InputSource inputSource) throws IOException {
		//We wrap this so if we hit one of our own errors, we can stop processing
		try {
			// SAX errors are already recorded on the model by the handler, so a failed parse still
			// goes on to schema validation of the partial tree.
			fReader.parse(inputSource);
			
		} catch (SAXException e) {
			
		}
		if (fSchema != null){
			IXMLTextModelItem root = fHandler.getDocRoot();
			if (root instanceof IXMLModel){
				IXMLModel m = (IXMLModel)root;
				IProcessingInstruction[] procs = m.getProcessingInstructions();
				for (int i = 0 ; i < procs.length; i++){
					//Quit right now we have a non-validated file
					if (procs[i].getTarget().equals(NONSTRICT)){
						return;
					}
				}
			}
			// Rules are added to a fresh visitor on every call, so rules added with addRule apply
			// to every later process call.
			ISchemaRuleVisitor visitor = CicXMLCore.getDefault().getSchemaRuleVisitor(fSchema, fConverter);
			Iterator iter = fRules.iterator();
			while (iter.hasNext()){
				visitor.addSchemaRule((ISchemaRule) iter.next());
			}
			if (root != null){
				root.visit(visitor);
			}
		}
		
	}

	/**
	 * Retrieves the last error snapshot
	 *
  	 * @see com.ibm.cic.dev.xml.core.IXMLProcessor#getErrorPart()
	 */
	public IXMLTextModelItem getErrorPart() {
		return fHandler.getLastErrorPart();
	}

	/**
	 * Sets the converter information
	 *
	 * @param converter The text converter information
  	 * @see com.ibm.cic.dev.xml.core.IXMLProcessor#setSourceConverter(com.ibm.cic.dev.xml.core.ISourceConverter)
	 */
	public void setSourceConverter(ISourceConverter converter){
		fHandler.setSourceConverter(converter);
		fConverter = converter;
	}

	public String[] getKnownTags() {
		return fHandler.getTags();
	}

	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.xml.core.IXMLProcessor#setSchema(com.ibm.cic.dev.xml.core.model.schema.ISchema)
	 */
	public void setSchema(ISchema schema) {
		fSchema = schema;
	}

	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.xml.core.IXMLProcessor#addRule(com.ibm.cic.dev.xml.core.model.schema.ISchemaRule)
	 */
	public void addRule(ISchemaRule rule) {
		fRules.add(rule);
	}

	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.xml.core.IXMLProcessor#getProblems()
	 */
	public IProblem[] getProblems() {
		IXMLTextModelItem root = fHandler.getDocRoot();
		if (root != null){
			ProblemVisitor visitor = new ProblemVisitor();
			root.visit(visitor);
			List problems = visitor.getCollectedProblems();
			IProblem[] ret = new IProblem[problems.size()];
			return (IProblem[])problems.toArray(ret);			
		}
		return new IProblem[0];
	}

	public void dispose() {
		fRules.clear();
		fConverter = null;
		// After dispose, methods that use fHandler or fReader throw NullPointerException.
		fHandler = null;
		fReader = null;
		fSchema = null;
		
	}
	
	/**
	 * Opens a tracker for the registered SAXParserFactory service the first time it is called; it
	 * returns null when no such service is registered, and the factory is switched to
	 * non-namespace-aware and non-validating.
	 */
	public SAXParserFactory getFactory() {
		if (parserTracker == null) {
			parserTracker = new ServiceTracker(fContext, SAXParserFactory.class.getName(), null);
			parserTracker.open();
		}
		SAXParserFactory theFactory = (SAXParserFactory) parserTracker.getService();

		if (theFactory != null) {
			// This changes the shared service factory itself, so other users of the service see
			// the same settings.
			theFactory.setNamespaceAware(false);
			theFactory.setValidating(false);
		}
		
		return theFactory;
	}

}
