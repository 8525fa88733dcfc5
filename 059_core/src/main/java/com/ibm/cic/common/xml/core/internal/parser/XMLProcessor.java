/*
 * Wraps one SAX reader and one SAXContentHandler to parse XML into an IXMLModel, then optionally
 * checks the model against a schema and collects its problems. The constructor builds the reader
 * and wires the handler to it. setSourceConverter must be called before process for the model to
 * carry character offsets. process parses and then runs the added rules through a schema rule
 * visitor, and getProblems gathers problems from the whole tree. The handler's root is reused, so
 * each process call replaces the previous result.
 */
package com.ibm.cic.common.xml.core.internal.parser;

import com.ibm.cic.common.xml.core.CicXMLCore;
import com.ibm.cic.common.xml.core.ISourceConverter;
import com.ibm.cic.common.xml.core.IXMLProcessor;
import com.ibm.cic.common.xml.core.ProblemVisitor;
import com.ibm.cic.common.xml.core.model.IProblem;
import com.ibm.cic.common.xml.core.model.IProcessingInstruction;
import com.ibm.cic.common.xml.core.model.IXMLModel;
import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;
import com.ibm.cic.common.xml.core.model.schema.ISchema;
import com.ibm.cic.common.xml.core.model.schema.ISchemaRule;
import com.ibm.cic.common.xml.core.model.schema.ISchemaRuleVisitor;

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
 * Implementation of {@link IXMLProcessor}.
 * 
 */
public class XMLProcessor implements IXMLProcessor {

	private static final String NONSTRICT = "nonstrict"; //$NON-NLS-1$

	private static final String VALIDATION_FEATURE = "http://xml.org/sax/features/validation";
	private static final String STRING_INTERN_FEATURE = "http://xml.org/sax/features/string-interning";

	private static final String FEATURE_NS_PREFIXES = "http://xml.org/sax/features/namespace-prefixes"; //$NON-NLS-1$

	private XMLReader fReader;
	private SAXContentHandler fHandler;
	private ISourceConverter fConverter;

	private final ArrayList fRules;

	private ISchema fSchema;

	private ServiceTracker parserTracker = null;
	private final BundleContext fContext;

	public XMLProcessor(BundleContext context, SAXParserFactory factory) {
		fRules = new ArrayList();
		fContext = context;
		try {
			// Namespace awareness drives the handler's prefix mapping callbacks. The
			// namespace-prefixes feature also reports xmlns attributes and qualified names, and
			// validation is off, so only well-formedness errors reach the handler.
			factory.setNamespaceAware(true);
			SAXParser parser = factory.newSAXParser();
			fReader = parser.getXMLReader();
			fReader.setFeature(STRING_INTERN_FEATURE, true);
			fReader.setFeature(VALIDATION_FEATURE, false);
			fReader.setFeature(FEATURE_NS_PREFIXES, Boolean.valueOf(true).booleanValue());
			fHandler = new SAXContentHandler();
			fReader.setContentHandler(fHandler);
			// The handler serves as both content handler and error handler, so parse errors are
			// recorded on the model itself.
			fReader.setErrorHandler(fHandler);
			try {
				// External entities are turned off where the parser allows it; a parser that
				// refuses leaves them at its defaults.
				fReader.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
				fReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
			} catch (SAXException e) {
				// parser does not support switching off external entities
			}
		} catch (SAXException e) {
			// If the parser cannot be created, fReader and fHandler stay null, and later calls
			// that use them throw NullPointerException.
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.cic.common.xml.core.IXMLProcessor#getRoot()
	 */
	public IXMLModel getRoot() {
		return fHandler.getDocRoot();
	}

	public void process(InputSource inputSource) throws IOException {
		try {
			// SAX exceptions are dropped because the handler has already recorded them on the
			// model; an IOException still propagates.
			fReader.parse(inputSource);
		} catch (SAXException ex) {
			// Don't propagate these
		}
		if (fSchema != null) {
			IXMLModel root = fHandler.getDocRoot();
			IProcessingInstruction[] procs = root.getProcessingInstructions();
			for (IProcessingInstruction proc : procs) {
				// A processing instruction with the target "nonstrict" turns off schema checking
				// for the document.
				if (proc.getTarget().equals(NONSTRICT)) {
					return;
				}
			}
			// Rules are handed to the visitor in the order they were added, and then the visitor
			// walks the whole tree.
			ISchemaRuleVisitor visitor = CicXMLCore.getDefault().getSchemaRuleVisitor(fSchema, fConverter);
			Iterator iter = fRules.iterator();
			while (iter.hasNext()) {
				visitor.addSchemaRule((ISchemaRule) iter.next());
			}

			root.visit(visitor);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.cic.common.xml.core.IXMLProcessor#getErrorPart()
	 */
	public IXMLTextModelItem getErrorPart() {
		return fHandler.getLastErrorPart();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.cic.common.xml.core.IXMLProcessor#setSourceConverter(ISourceConverter
	 * )
	 */
	public void setSourceConverter(ISourceConverter converter) {
		fHandler.setSourceConverter(converter);
		fConverter = converter;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.cic.common.xml.core.IXMLProcessor#getKnownTags()
	 */
	public String[] getKnownTags() {
		return fHandler.getTags();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.cic.common.xml.core.IXMLProcessor#setSchema(com.ibm.cic.common.xml
	 * .core.model.schema.ISchema)
	 */
	public void setSchema(ISchema schema) {
		fSchema = schema;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.cic.common.xml.core.IXMLProcessor#addRule(com.ibm.cic.common.xml.
	 * core.model.schema.ISchemaRule)
	 */
	public void addRule(ISchemaRule rule) {
		fRules.add(rule);
	}

	public IProblem[] getProblems() {
		IXMLTextModelItem root = fHandler.getDocRoot();
		if (root != null) {
			ProblemVisitor visitor = new ProblemVisitor();
			root.visit(visitor);
			// The problems come from the tree as collected by ProblemVisitor, copied into a
			// presized array.
			List problems = visitor.getCollectedProblems();
			IProblem[] ret = new IProblem[problems.size()];
			return (IProblem[]) problems.toArray(ret);
		} else {
			return new IProblem[0];
		}
	}

	public void dispose() {
		// After dispose, the handler and reader are null, so the processor cannot be used again.
		fRules.clear();
		fConverter = null;
		fHandler = null;
		fReader = null;
		fSchema = null;
	}

	public SAXParserFactory getFactory() {
		// The tracker is opened once, on the first call, and then reused. getService returns null
		// when no SAXParserFactory service is registered, and the caller receives that null.
		if (parserTracker == null) {
			parserTracker = new ServiceTracker(fContext, SAXParserFactory.class.getName(), null);
			parserTracker.open();
		}
		SAXParserFactory theFactory = (SAXParserFactory) parserTracker.getService();
		if (theFactory != null) {
			// Factories returned here are set non-namespace-aware and non-validating, unlike the
			// one configured in the constructor.
			theFactory.setNamespaceAware(false);
			theFactory.setValidating(false);
		}

		return theFactory;
	}
}
