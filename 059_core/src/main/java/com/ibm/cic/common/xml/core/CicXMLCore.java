package com.ibm.cic.common.xml.core;

import com.ibm.cic.common.core.utils.FileUtil;
import com.ibm.cic.common.xml.core.internal.Messages;
import com.ibm.cic.common.xml.core.internal.ext.ReferenceSchemaExtensions;
import com.ibm.cic.common.xml.core.internal.gen.DocSkeleton;
import com.ibm.cic.common.xml.core.internal.gen.XMLGenerator;
import com.ibm.cic.common.xml.core.internal.model.ProcInstruction;
import com.ibm.cic.common.xml.core.internal.model.XMLElement;
import com.ibm.cic.common.xml.core.internal.model.XMLModel;
import com.ibm.cic.common.xml.core.internal.model.schema.SchemaResolver;
import com.ibm.cic.common.xml.core.internal.model.schema.SchemaRuleVisitor;
import com.ibm.cic.common.xml.core.internal.model.schema.rules.ContainerRule;
import com.ibm.cic.common.xml.core.internal.model.schema.rules.SchemaAttributeRules;
import com.ibm.cic.common.xml.core.internal.parser.XMLProcessor;
import com.ibm.cic.common.xml.core.internal.parser.XMLTagScanner;
import com.ibm.cic.common.xml.core.internal.template.TemplateEngine;
import com.ibm.cic.common.xml.core.model.IProcessingInstruction;
import com.ibm.cic.common.xml.core.model.IXMLModel;
import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;
import com.ibm.cic.common.xml.core.model.gen.IElementGenerator;
import com.ibm.cic.common.xml.core.model.gen.IGeneratorValueProvider;
import com.ibm.cic.common.xml.core.model.gen.ISkeleton;
import com.ibm.cic.common.xml.core.model.schema.IElementDefinition;
import com.ibm.cic.common.xml.core.model.schema.ISchema;
import com.ibm.cic.common.xml.core.model.schema.ISchemaRuleVisitor;
import com.ibm.cic.common.xml.core.model.schema.IXMLPath;
import com.ibm.cic.common.xml.core.model.schema.XMLPathFactory;
import com.ibm.cic.common.xml.core.serial.IXMLSerializer;
import com.ibm.cic.common.xml.core.serial.internal.XMLModelSerializer;
import com.ibm.cic.common.xml.core.template.ITemplate;
import com.ibm.cic.common.xml.core.template.ITemplateEngine;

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

/**
 * Activator for CICXMLCore plugin. Methods on this class can be used to perform
 * the following tasks:
 * <ul>
 * <li>Access the default XML processor</li>
 * <li>Retrieve the contents of an XML file as an in-memory model</li>
 * <li>Convert an in-memory model to text</li>
 * <li>Use the XML schema for an in-memory model</li>
 * <li>Generate an XML file from a specific schema</li>
 * <li>Use an Eclipse text document as a source for an XML model</li>
 * <li>Publish parsed model changes to a supporting Eclipse document model</li>
 * </ul>
 */
public class CicXMLCore extends Plugin {

    /**
     * Service name under which the SAX parser factory is looked up in the OSGi registry.
     */
    private static final String PARSER_FACTORY = "javax.xml.parsers.SAXParserFactory";
    private BundleContext fContext;
    private ServiceTracker fXMLTracker;
    private SAXParserFactory fFactory;

    /**
     * The plug-in ID
     */
    public static final String PLUGIN_ID = "com.ibm.cic.common.xml.core";

    // The shared instance
    private static CicXMLCore plugin;

    private ReferenceSchemaExtensions fRefSchemas;

    /**
     * The constructor
     */
    public CicXMLCore() {
        // Set at construction rather than in start, so getDefault works as soon as the instance
        // exists; stop clears it again.
        plugin = this;
    }

    /**
     * Safe to call more than once: the tracker is opened only once. The factory stays null while
     * no parser service is registered, so it is fetched again later.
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
        // The context must be stored before initXMLServices, because the tracker is created from
        // it.
        fContext = context;
        initXMLServices();
        // getReferenceSchema dereferences this field, so it can only be used after start has run.
        fRefSchemas = new ReferenceSchemaExtensions();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
     */
    @Override
    public void stop(BundleContext context) throws Exception {
        plugin = null;
        releaseXMLServices();
        super.stop(context);
    }

    /**
     * Returns the shared instance
     * 
     * @return the shared instance
     */
    public static CicXMLCore getDefault() {
        return plugin;
    }

    /**
     * Create a new XML Processor. The developer is expected to do the
     * following: <li>initialize the processor with a schema</li> <li>pass a
     * model (or source converter) to the processor</li> <li>Validate the
     * document</li> <li>Log errors</li>
     * 
     * @return an XML model processor
     */
    public IXMLProcessor getXMLProcessor() {
        // The factory is looked up again here in case no service was available at start; it can
        // still be null when passed on.
        if (fFactory == null) {
            initXMLServices();
        }
        return new XMLProcessor(fContext, fFactory);
    }

    /**
     * Read the schema information from the contents of the input stream.
     * 
     * @param stream
     *            input stream with contents of the schema
     * @return schema, or <code>null</code> if there is no schema
     */
    public ISchema readSchema(InputStream stream) {
        try {
            // A new factory is made on each call, so the feature settings below apply only to this
            // parse.
            DocumentBuilderFactory _factory = DocumentBuilderFactory.newInstance();
            // do not resolve external entities while reading the schema
            _factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            _factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            DocumentBuilder _builder = _factory.newDocumentBuilder();
            Document doc = _builder.parse(stream);
            SchemaResolver _resolver = new SchemaResolver();
            // resolve must run before getSchema, which returns what resolve built.
            _resolver.resolve(doc);
            return _resolver.getSchema();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Get a generator for generating file contents programatically. The
     * following is an example of how to generate a complete xml file with add
     * value support.
     * 
     * <pre>
     * // read a schema first 
     * InputStream str = getClass().getResourceAsStream(&quot;test/citesting/parser/model/test.xsd&quot;);
     *  
     * ISchema schema = CicXMLCore.getDefault().readSchema(str);  
     * str.close();  
     * assertNotNull(schema);  
     * 
     * // retrieve the root element 
     *  IElementDefinition test = schema.findElement(&quot;Root&quot;);  
     *  assertNotNull(test); 
     *  
     * // get the structure generator, passing in a
     * // value provider to generate values
     * IElementGenerator generator =  
     * CicXMLCore.getDefault().getElementGenerator();  
     * generator.setValueProvider(new IGeneratorValueProvider() 
     * 	{  
     * 		private int nth = 0;  
     * 		public String getValue(ElementDefinition element) 
     * 		{ 
     * 			return &quot;Random-&quot;+(nth++); 
     * 		}  
     * 	} 
     * );  
     * // generate the document 
     * IProgressMonitor monitor = new NullProgressMonitor();  
     * IXMLModel structure = generator.generate(test, monitor);
     * </pre>
     * 
     * 
     * Then you can serialize it and do whatever you'd like :
     * 
     * <pre>
     * IXMLSerializer serial = CicXMLCore.getDefault().getSerializer(true,true); 
     * // call serialize() to convert to a string 
     * String contents = serial.serialize(structure)
     * </pre>
     * 
     * @return an element generator
     */
    public IElementGenerator getElementGenerator() {
        return new XMLGenerator();
    }

    /**
     * Get the path of this element
     * 
     * @param item
     *            an item which contains a path
     * @return a path, which can be queried for child paths or parent paths
     */
    public IXMLPath xmlItemToPath(IXMLTextModelItem item) {
        // Builds the chain from the item up to the root and returns the leaf segment. For c inside
        // b inside a, the result is c, whose parent is b, whose parent is a; each parent also
        // links back to its child.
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
     * Get a {@link ISchemaRuleVisitor} that has been populated with the
     * following rules:
     * <ul>
     * <li>{@link SchemaAttributeRules}</li>
     * <li>{@link ContainerRule}</li>
     * </ul>
     * 
     * 
     * @param schema
     *            the schema to use in the validation
     * @param converter
     *            converts offsets to line numbers
     * @return a visitor with rules added
     */
    public ISchemaRuleVisitor getSchemaRuleVisitor(ISchema schema, ISourceConverter converter) {
        // Rules are added in this order; drop one here and it is missing from the default
        // validation.
        ISchemaRuleVisitor ret = new SchemaRuleVisitor(schema, converter);
        ret.addSchemaRule(new SchemaAttributeRules());
        ret.addSchemaRule(new ContainerRule());
        return ret;
    }

    /**
     * Get a {@link ISchemaRuleVisitor} that only has to be populated. You can
     * use the default validation rules returned by
     * {@link #getSchemaRuleVisitor(ISchema, ISourceConverter)}, the advantage
     * to this is that this returns a bare bones set of rules. Useful for
     * instances when some more advanced features want to be introduced by the
     * clients, for example: need to validate source while it is being edited by
     * supplying the source range, and information on whether there is more
     * source.
     * 
     * @param schema
     *            the schema to use in the validation
     * @param converter
     *            the converter
     * @return the rule visitor
     */
    public ISchemaRuleVisitor getEmptyRuleVisitor(ISchema schema, ISourceConverter converter) {
        // No rules are added; the caller must add every rule it needs.
        return new SchemaRuleVisitor(schema, converter);
    }

    /**
     * Create a new generator
     * 
     * @param rootElement
     *            the root element
     * @param valueProvider
     *            a value provider
     * @return a new skeleton that can be used to programmatically generate a
     *         document
     */
    public ISkeleton newDocumentSkeleton(IElementDefinition rootElement, IGeneratorValueProvider valueProvider) {
        DocSkeleton ret = new DocSkeleton();
        ret.setRoot(rootElement, valueProvider);
        return ret;
    }

    /**
     * Create a new document model, this is useful if you are using
     * {@link #newDocumentSkeleton(IElementDefinition, IGeneratorValueProvider)}.
     * 
     * @return the new model
     */
    public IXMLModel newDocument() {
        return new XMLModel();
    }

    /**
     * Create a new stand-alone processing instruction
     * 
     * @param target
     *            a target
     * @param data
     *            the data
     * @return a new processing instruction
     */
    public IProcessingInstruction createProcessionInstruction(String target, String data) {
        ProcInstruction ret = new ProcInstruction();
        ret.setTarget(target);
        ret.setData(data);
        return ret;
    }

    /**
     * Create a new, empty element with the input name
     * 
     * @param name
     *            the name
     * @return the element
     */
    public IXMLTextModelItem createItem(String name) {
        return new XMLElement(name);
    }

    /**
     * Get a scanner to use for interpreting tags
     * 
     * @param tagText
     *            the xml text of the tag
     * @return a scanner
     */
    public ITagScanner getScanner(String tagText) {
        return new XMLTagScanner(tagText);
    }

    /**
     * Get a serializer for converting a model to text
     * 
     * @param format
     *            whether the output is formatted
     * @param useTabs
     *            whether tabs are used for indentation
     * @return the serializer
     */
    public IXMLSerializer getSerializer(boolean format, boolean useTabs) {
        XMLModelSerializer ser = new XMLModelSerializer();
        ser.setTabs(useTabs);
        ser.doFormatting(format);
        return ser;
    }

    /**
     * Get a hash of the UI-based contents of the input element. 
     * <p>
     * A UI-based hash is computed by only evaluating tag and attribute 
     * names and values. 
     * </p>
     * @param item the item from which to compute a hash value 
     * 
     * @return a string representing a hash of the contents of the input element
     *          or <code>null</code> if a hash could not be generated
     */
    public String getHash (IXMLTextModelItem item) {
    	// Whitespace and comments are left out, so reformatting or commenting an element does not
    	// change its hash.
    	XMLModelSerializer ser = new XMLModelSerializer();
    	ser.setNoWhiteSpace(true);
    	ser.setNoComments(true);
    	
    	// Null only for a null item. The value is the decimal text of a 32-bit String.hashCode, so
    	// it may be negative, and different contents can produce the same value.
    	if (item != null) {
    		String text = ser.serializeElement(item);
    		int code = text.hashCode();
    		return String.valueOf(code);
    	}
    	return null;
    	
    }
    
    /**
     * As getHash(item), with the attributes in the order the item holds them when oldHashOrder is
     * set (the hash of older builds).
     */
    public String getHash(IXMLTextModelItem item, boolean oldHashOrder) {
    	XMLModelSerializer ser = new XMLModelSerializer();
    	ser.setNoWhiteSpace(true);
    	ser.setNoComments(true);
    	ser.setOldHashOrder(oldHashOrder);
    	if (item != null) {
    		String text = ser.serializeElement(item);
    		return String.valueOf(text.hashCode());
    	}
    	return null;
    }

    /**
     * Log an exception in the internal Eclipse logging system
     * 
     * @param e
     *            a error to log
     */
    public void logException(Throwable e) {
        // Uses code 0. The message is null when the exception has no localized message.
        getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, 0, e.getLocalizedMessage(), e));
    }

    /**
     * Get a schema that has been registered with the input URI namespace.
     * 
     * @param namespaceURL
     *            namespace URL of the requested reference schema
     * @return the reference schema or <code>null</code> if no reference schema
     *         has been registered for the url
     */
    public ISchema getReferenceSchema(String namespaceURL) {
        return fRefSchemas.getReferenceSchema(namespaceURL);
    }

    /**
     * Get a template engine that can apply values to text contents
     * 
     * @return a template engine
     */
    public ITemplateEngine getTemplateEngine() {
        return new TemplateEngine();
    }

    /**
     * Load an {@link ITemplate} from the input input stream. If the template
     * cannot be loaded for any reasons, then a
     * {@link org.eclipse.core.runtime.CoreException CoreException} will be
     * thrown.
     * 
     * @param engine
     *            the engine that parses templates
     * @param name
     *            a name for the template input
     * @param in
     *            the template input stream
     * @return the new template
     * @throws CoreException
     *             if the template input stream cannot be loaded or the
     *             in-memory state of the model contains content that cannot be
     *             loaded into a template
     */
    public ITemplate loadTemplate(ITemplateEngine engine, String name, InputStream in) throws CoreException {
        // Any exception from the engine, including runtime ones, is wrapped in a CoreException
        // that keeps the cause.
        try {
            ITemplate t = engine.getTemplate(in, name);
            return t;
        } catch (Exception e) {
            String msg = getErrorLoadingTemplateMessage(name);
            throw new CoreException(new Status(IStatus.ERROR, PLUGIN_ID, 0, msg, e));
        } finally {
            // The stream is closed on success as well as on failure; callers must not reuse it.
            FileUtil.close(in);
        }
    }

    /**
     * Get the error message used when a template fails to be loaded.
     * @param name the template name
     * @return the message
     */
    public String getErrorLoadingTemplateMessage(String name) {
        return NLS.bind(Messages.CicXMLCore_errTemplateLoad, name);
    }

}
