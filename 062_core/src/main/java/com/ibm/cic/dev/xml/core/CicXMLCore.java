/*
 * Plugin activator that offers the XML tooling's factory methods as instance methods on one shared
 * instance returned by getDefault. start records the bundle context, gets a SAX parser factory
 * from the OSGi service registry through a ServiceTracker, and loads the reference schema
 * extensions; stop clears the shared instance and closes the tracker. Most other methods build a
 * new processor, schema, visitor, generator, serializer or model object on each call, so callers
 * own what they get. getXMLProcessor needs the bundle context that start stores.
 */
package com.ibm.cic.dev.xml.core;

import com.ibm.cic.dev.xml.core.internal.Messages;
import com.ibm.cic.dev.xml.core.internal.ext.ReferenceSchemaExtensions;
import com.ibm.cic.dev.xml.core.internal.gen.DocSkeleton;
import com.ibm.cic.dev.xml.core.internal.gen.XMLGenerator;
import com.ibm.cic.dev.xml.core.internal.model.ProcInstruction;
import com.ibm.cic.dev.xml.core.internal.model.XMLElement;
import com.ibm.cic.dev.xml.core.internal.model.XMLModel;
import com.ibm.cic.dev.xml.core.internal.model.schema.SchemaResolver;
import com.ibm.cic.dev.xml.core.internal.model.schema.SchemaRuleVisitor;
import com.ibm.cic.dev.xml.core.internal.model.schema.rules.ContainerRule;
import com.ibm.cic.dev.xml.core.internal.model.schema.rules.SchemaAttributeRules;
import com.ibm.cic.dev.xml.core.internal.parser.XMLProcessor;
import com.ibm.cic.dev.xml.core.internal.parser.XMLTagScanner;
import com.ibm.cic.dev.xml.core.internal.template.TemplateEngine;
import com.ibm.cic.dev.xml.core.model.IProcessingInstruction;
import com.ibm.cic.dev.xml.core.model.IXMLModel;
import com.ibm.cic.dev.xml.core.model.IXMLTextModelItem;
import com.ibm.cic.dev.xml.core.model.gen.IElementGenerator;
import com.ibm.cic.dev.xml.core.model.gen.IGeneratorValueProvider;
import com.ibm.cic.dev.xml.core.model.gen.ISkeleton;
import com.ibm.cic.dev.xml.core.model.schema.IElementDefinition;
import com.ibm.cic.dev.xml.core.model.schema.ISchema;
import com.ibm.cic.dev.xml.core.model.schema.ISchemaRuleVisitor;
import com.ibm.cic.dev.xml.core.model.schema.IXMLPath;
import com.ibm.cic.dev.xml.core.model.schema.XMLPathFactory;
import com.ibm.cic.dev.xml.core.serial.IXMLSerializer;
import com.ibm.cic.dev.xml.core.serial.internal.XMLModelSerializer;
import com.ibm.cic.dev.xml.core.template.ITemplate;
import com.ibm.cic.dev.xml.core.template.ITemplateEngine;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.BundleContext;
import org.osgi.util.tracker.ServiceTracker;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class CicXMLCore extends Plugin {
	/**
	 * Service name looked up in the OSGi registry; it is the SAXParserFactory class name.
	 */
	private static final String PARSER_FACTORY = "javax.xml.parsers.SAXParserFactory"; //$NON-NLS-1$
	private BundleContext fContext;
	private ServiceTracker fXMLTracker;
	private SAXParserFactory fFactory;

	public static final String PLUGIN_ID = "com.ibm.cic.dev.xml.core"; //$NON-NLS-1$

	/**
	 * Set by the constructor and cleared in stop, so getDefault returns null after the bundle
	 * stops.
	 */
	private static CicXMLCore plugin;

	private ReferenceSchemaExtensions fRefSchemas;

	public CicXMLCore() {
		super();
		plugin = this;
	}

	/**
	 * Both steps are guarded, so repeated calls reuse the open tracker and the cached factory; the
	 * factory stays null if no parser service is registered at call time, and a later call tries
	 * the lookup again.
	 */
	private void initXMLServices() {
		if (fXMLTracker == null) {
			fXMLTracker = new ServiceTracker(fContext, PARSER_FACTORY, null);
			fXMLTracker.open();
		}
		if (fFactory == null) {
			fFactory = (SAXParserFactory) fXMLTracker.getService();
		}
	}

	/**
	 * Dropping the factory makes the next getXMLProcessor call look the service up again.
	 */
	private void releaseXMLServices() {
		if (fXMLTracker != null) {
			fXMLTracker.close();
		}
		fFactory = null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		fContext = context;
		initXMLServices();
		fRefSchemas = new ReferenceSchemaExtensions();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		// Cleared before the services are released, so getDefault reports no instance from here
		// on.
		plugin = null;
		releaseXMLServices();
		super.stop(context);
	}

	public static CicXMLCore getDefault() {
		return plugin;
	}

	public IXMLProcessor getXMLProcessor() {
		// Retries the lookup, for example when no parser service was registered when start ran; if
		// none is found the processor still receives a null factory.
		if (fFactory == null) {
			initXMLServices();
		}
		return new XMLProcessor(fContext, fFactory);
	}

	public ISchema readSchema(InputStream stream) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Turning off external general entities, external parameter entities and external DTD
			// loading keeps parsing from reading resources outside the given stream. A parser that
			// rejects a feature throws ParserConfigurationException, which is ignored; any
			// features after it in this block are then not set, and parsing still proceeds.
			try {
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
			} catch (ParserConfigurationException e) {
				// the parser does not support these features
			}
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(stream);
			SchemaResolver resolver = new SchemaResolver();
			resolver.resolve(doc);
			return resolver.getSchema();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public IElementGenerator getElementGenerator() {
		return new XMLGenerator();
	}

	/**
	 * Builds the chain upward from the item to the document root and returns the segment for the
	 * item itself, the innermost child. For an item "c" inside "b" inside "a", the result is c,
	 * whose parent is b, whose parent is a, each also linked downward through setChild.
	 */
	public IXMLPath xmlItemToPath(IXMLTextModelItem item) {
		IXMLPath ret = XMLPathFactory.newPath(item.getName());
		IXMLPath last = ret;
		while (item.getParent() != null) {
			item = item.getParent();
			IXMLPath seg = XMLPathFactory.newPath(item.getName());
			last.setParent(seg);
			seg.setChild(last);
			last = seg;
		}
		return ret;
	}

	/**
	 * The visitor is preloaded with the attribute rules and then the container rule;
	 * getEmptyRuleVisitor returns the same visitor type with no rules so callers can add their
	 * own.
	 */
	public ISchemaRuleVisitor getSchemaRuleVisitor(ISchema schema, ISourceConverter converter) {
		ISchemaRuleVisitor ret = new SchemaRuleVisitor(schema, converter);
		ret.addSchemaRule(new SchemaAttributeRules());
		ret.addSchemaRule(new ContainerRule());
		return ret;
	}

	public ISchemaRuleVisitor getEmptyRuleVisitor(ISchema schema, ISourceConverter converter) {
		return new SchemaRuleVisitor(schema, converter);
	}

	public ISkeleton newDocumentSkeleton(IElementDefinition rootElement,
			IGeneratorValueProvider valueProvider) {
		DocSkeleton ret = new DocSkeleton();
		ret.setRoot(rootElement, valueProvider);
		return ret;
	}

	public IProcessingInstruction createProcessionInstruction(String target, String data) {
		ProcInstruction ret = new ProcInstruction();
		ret.setTarget(target);
		ret.setData(data);
		return ret;
	}

	public IXMLTextModelItem createItem(String name) {
		return new XMLElement(name);
	}

	public ITagScanner getScanner(String tagText) {
		return new XMLTagScanner(tagText);
	}

	public IXMLSerializer getSerializer(boolean format, boolean useTabs) {
		XMLModelSerializer ser = new XMLModelSerializer();
		ser.setTabs(useTabs);
		ser.doFormatting(format);
		return ser;
	}

	public IXMLModel newDocument() {
		return new XMLModel();
	}

	/**
	 * Serializes the item with whitespace and comments left out, so two items that differ only in
	 * formatting or comments give the same String.hashCode value, returned as decimal text.
	 * oldHashOrder is passed to the serializer, so hashes made with different settings may differ.
	 */
	public String getHash(IXMLTextModelItem item, boolean oldHashOrder) {
		XMLModelSerializer ser = new XMLModelSerializer();
		ser.setNoWhiteSpace(true);
		ser.setNoComments(true);
		ser.setOldHashOrder(oldHashOrder);
		String text = ser.serializeElement(item);
		if (item != null) {
			int code = text.hashCode();
			return String.valueOf(code);
		}
		return null;
	}

	public void logException(Throwable e) {
		getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, 0, e.getLocalizedMessage(), e));
	}

	/**
	 * Delegates to the reference schema extensions created in start.
	 */
	public ISchema getReferenceSchema(String namespaceURL) {
		return fRefSchemas.getReferenceSchema(namespaceURL);
	}

	public ITemplateEngine getTemplateEngine() {
		return new TemplateEngine();
	}

	/**
	 * The stream is closed on every exit, success included; any exception from the engine is
	 * wrapped in a CoreException that carries the localized template-load message and the original
	 * cause.
	 */
	public ITemplate loadTemplate(ITemplateEngine engine, String name, InputStream in)
			throws CoreException {
		try {
			ITemplate t = engine.getTemplate(in, name);
			return t;
		} catch (Exception e) {
			String msg = getErrorLoadingTemplateMessage(name);
			throw new CoreException(new Status(IStatus.ERROR, PLUGIN_ID, 0, msg, e));
		} finally {
			FileUtility.safeStreamClose(in);
		}
	}

	public String getErrorLoadingTemplateMessage(String name) {
		return NLS.bind(Messages.CicXMLCore_errTemplateLoad, name);
	}
}
