package com.ibm.cic.dev.xml.core.internal.model.schema;

import com.ibm.cic.dev.xml.core.CicXMLCore;
import com.ibm.cic.dev.xml.core.model.schema.IElementDefinition;
import com.ibm.cic.dev.xml.core.model.schema.IReferencable;
import com.ibm.cic.dev.xml.core.model.schema.ISchema;
import com.ibm.cic.dev.xml.core.model.schema.ISchemaResolver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class returns the types referenced by a schema.
 */
public class SchemaResolver implements ISchemaResolver {

	private Document fDocument;
	private String fNamespace;
	private Node fSchemaRoot;
	private HashMap fTypes = new HashMap();
	private ArrayList fTopElements;
	private SchemaDefinition fSchema;
	private HashMap fNSRefs;

	/**
	 * Prefix of namespace declaration attributes; the part after it is the namespace prefix.
	 */
	private static final String NS_PREFIX = "xmlns:"; //$NON-NLS-1$

	/**
	 * Registers the primitive types.
	 */
	public SchemaResolver() {
		// load primitives
		BooleanType bool = new BooleanType(null);
		// Primitives are keyed by their reference name, which lookupType uses for "xs:" names.
		fTypes.put(bool.getReferenceName(), bool);

		StringType str = new StringType(null);
		fTypes.put(str.getReferenceName(), str);

		IntegerType i = new IntegerType(null);
		fTypes.put(i.getReferenceName(), i);

		fNSRefs = new HashMap();

	}

	/**
	 * This method walks the Document Object Model of an Schema Document.
	 * The schema document object model are stored in a hash maps.
	 * 
	 * @param schema org.w3c.dom.Document
	 */
	public void resolve(Document schema) {
		// have to walk the DOM
		fDocument = schema;
		fTopElements = new ArrayList();
		readNamespaces();

		// Ensures fNamespace is non-null, since lookupType calls equals on it.
		if (fNamespace == null)
			fNamespace = ""; //$NON-NLS-1$
			
		fSchema = new SchemaDefinition(fNamespace, this);
		// Top-level elements are only collected here and built afterwards, once every named type
		// is registered.
		walkDOM();
		// top elements are last
		Iterator iter = fTopElements.iterator();
		while (iter.hasNext()) {
			Element elem = (Element) iter.next();
			IElementDefinition def = SchemaFactory.createElement(elem, fSchema);
			// A later definition with the same reference name replaces the earlier one.
			fTypes.put(def.getReferenceName(), def);
			fSchema.addElement(def);
		}
	}
	
	/**
	 * Handles each child element of the schema root, if a root was found.
	 *  
	 */
	private void walkDOM() {
		if (fSchemaRoot == null) {
			System.out.println("Schema root not found"); //$NON-NLS-1$
			return;
		}
		NodeList nodes = fSchemaRoot.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE)
				handleElementNode((Element) node);
		}

	}
	
	/**
	 * This method returns an object of Schema
	 * 
	 * @return ISchema
	 */
	public ISchema getSchema() {
		return fSchema;
	}

	/**
	 * Collects top-level elements and registers the other types.
	 * 
	 * @param node org.w3c.dom.Element
	 */
	private void handleElementNode(Element node) {
		String name = node.getNodeName();

		// Top-level elements are deferred so their type references resolve after all types are
		// registered.
		if ("element".equals(name)) { //$NON-NLS-1$
			// create later for element types
			fTopElements.add(node);
			return;
		}else {	
			IReferencable ref = SchemaFactory.createType(node, fSchema);
			if (ref != null) {
				fTypes.put(ref.getReferenceName(), ref);
			} else {
				// These are known and deliberately skipped without a message.
				if ("annotation".equals(name) || "import".equals(name)) { //$NON-NLS-1$ //$NON-NLS-2$
					return;
				}
				System.out.println("Unhandled Schema ElementDefinition Found: " + name); //$NON-NLS-1$
			}
		}
	}

	/**
	 * This method gets the namespace of schema and then declares the namespace variable. 
	 *  
	 */
	private void readNamespaces() {
		String targetNamespace = null;
		NodeList children = fDocument.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node node = children.item(i);
			// should be only 1, should be schema
			String name = node.getNodeName();
			if ("schema".equals(name)) { //$NON-NLS-1$
				// If no child is named "schema", fSchemaRoot stays null and walkDOM returns early.
				fSchemaRoot = node;
				Element root = (Element) node;
				// getAttribute returns an empty string when absent, so the equals call below
				// cannot throw for a missing attribute.
				targetNamespace = root.getAttribute("targetNamespace"); //$NON-NLS-1$
				NamedNodeMap attrs = node.getAttributes();
				for (int a = 0; a < attrs.getLength(); a++) {
					Node attr = attrs.item(a);
					String aName = attr.getNodeName();
					if (aName != null && aName.startsWith(NS_PREFIX)) { // this
																		// is
																		// probably
																		// namespace
						// check if ns is targetNS
						String nsUrl = root.getAttribute(aName);
						// The prefix bound to the target namespace becomes fNamespace, the local
						// prefix.
						if (targetNamespace.equals(nsUrl)) { // matches
																// targetnamespace
							fNamespace = aName.substring(NS_PREFIX.length());
						} else {
							// ug, it is a ref'd type...
							// is this schema currently loaded?
							ISchema ref = CicXMLCore.getDefault().getReferenceSchema(nsUrl);
							// if this still fails, resolution wont work
							addReferencedNamespace(aName.substring(NS_PREFIX.length()), ref);
						}
					}
				}
			}
		}
	}

	/**
	 * Records the schema referenced through a namespace prefix.
	 * 
	 * @param ns String
	 * @param schema com.ibm.cic.dev.xml.core.model.schema.ISchema
	 */
	private void addReferencedNamespace(String ns, ISchema schema) {
		fNSRefs.put(ns, schema);
	}

	/**
	 * This method returns referencable object.
	 * Referencable is an object that represents a element, attribute etc
	 * which can be referred to.
	 * 
	 */
	public IReferencable findTypeReference(String typeName) {
		return (IReferencable) fTypes.get(typeName);
	}

	/**
	 * This method finds the referred element in the current schema being processed.
	 * 
	 * @param elementQName String
	 * @return IElementDefinition
	 */
	public IElementDefinition findElementReference(String elementQName) {
		return fSchema.getElement(elementQName);
	}

	/**
	 * Looks up a type by its reference name, delegating prefixed names of
	 * referenced namespaces to their resolver.
	 * 
	 * @param refName String
	 * @return IReferencable
	 */
	public IReferencable lookupType(String refName) {
		
		// if it is namespaced, look it up
		if (refName.indexOf(':') > 0) {
			String ns = refName.substring(0, refName.indexOf(':'));
			String type = refName.substring(refName.indexOf(':') + 1);

			// The "xs" prefix maps to primitives stored under their unprefixed names.
			if ("xs".equals(ns)) //$NON-NLS-1$
				return (IReferencable) fTypes.get(type);

			// might be our local ns
			if (fNamespace.equals(ns))
				return (IReferencable) fTypes.get(refName);

			// otherwise, use the resolver of the referenced schema
			ISchema schema = (ISchema)fNSRefs.get(ns);
			if(schema != null){
				// assume is is defined
				ISchemaResolver resolver = schema.getResolver();
				return resolver.lookupType(refName); // delegate to it
			}
			
		}
		
		// Also reached for unresolved prefixes, where the full name is looked up locally.
		return (IReferencable) fTypes.get(refName);
		
	}
}
