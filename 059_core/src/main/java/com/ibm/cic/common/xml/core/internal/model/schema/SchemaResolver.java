package com.ibm.cic.common.xml.core.internal.model.schema;

import com.ibm.cic.common.xml.core.CicXMLCore;
import com.ibm.cic.common.xml.core.model.schema.IElementDefinition;
import com.ibm.cic.common.xml.core.model.schema.IReferencable;
import com.ibm.cic.common.xml.core.model.schema.ISchema;
import com.ibm.cic.common.xml.core.model.schema.ISchemaResolver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <br>
 * The SchemaResolver is a simple DOM walker that finds various schema
 * definitions.</br>
 * 
 * <br>
 * Currently it supports: <lu>
 * <li> Element definitions</li>
 * <li> Attribute definitions, with String enumerations</li>
 * <li> Complex and Simple types, with refinement and sub element support</li>
 * </lu>
 * </br>
 * 
 * <br>
 * A SchemaDefinition class instance is instantiated and filed with the above
 * details. This class can then be called to retrieve information on the
 * document.</br>
 * 
 * 
 */
public class SchemaResolver implements ISchemaResolver {
	/**
	 * State is per resolve() call; fTypes and fNSRefs are not cleared, so resolving another
	 * document keeps earlier entries.
	 */
	private Document fDocument;

	private final HashMap fTypes; // down cast to IReferencableType

	private ArrayList fTopElements; // down cast to Element

	private SchemaDefinition fSchema;

	private String fNamespace;

	private Node fSchemaRoot;
	
	private final HashMap fNSRefs;

	private final static String NS_PREFIX = "xmlns:"; //$NON-NLS-1$

	/**
	 * Constructor for SchemaResolver.
	 */
	public SchemaResolver() {
		// Builtin types are registered by their unqualified reference names, so lookupType can map
		// "xs:" names onto them.
		fTypes = new HashMap();
		BooleanType bool = new BooleanType(null);
		fTypes.put(bool.getReferenceName(), bool);
		StringType str = new StringType(null);
		fTypes.put(str.getReferenceName(), str);
		IntegerType intType = new IntegerType(null);
		fTypes.put(intType.getReferenceName(), intType);
		fNSRefs = new HashMap();
	}

	/**
	 * Resolve this Schema document
	 * 
	 * @param schema
	 */
	public void resolve(Document schema) {
		fDocument = schema;

		fTopElements = new ArrayList();

		// Namespaces are read before walking so that fSchemaRoot and the local prefix are set
		// first. The empty-string default keeps lookupType's fNamespace.equals from throwing.
		readNamespaces();
		if (fNamespace == null) {
			fNamespace = ""; //$NON-NLS-1$
		}
		fSchema = new SchemaDefinition(fNamespace,this);
		walkDOM();
		// create all elements now
		for (Iterator iter = fTopElements.iterator(); iter.hasNext();) {
			Element elem = (Element) iter.next();
			IElementDefinition def = SchemaFactory.createElement(elem,fSchema);
			fTypes.put(def.getReferenceName(), def);
			fSchema.addElement(def);
		}
	}

	private void walkDOM() {
		if (fSchemaRoot == null) {
			System.out.println("Schema root not found"); //$NON-NLS-1$
			return;
		}
		NodeList nodes = fSchemaRoot.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node n = nodes.item(i);
			// Only element children are processed; text and comments are skipped.
			switch (n.getNodeType()) {
			case Node.DOCUMENT_TYPE_NODE:
				break;
			case Node.ELEMENT_NODE:
				handleElementNode((Element) n);
				break;
			}
		}

	}

	/**
	 * @return the current schema as defined in the scheme dom.
	 */
	public ISchema getSchema(){
		return fSchema;
	}
	
	private void handleElementNode(Element node) {
		String name = node.getNodeName();
		if (ISchemaConsts.ELEMENT.equals(name)) {
			// we'll handle these last
			fTopElements.add(node);
			return;
		}
		// createType returns null for names it does not know; such nodes fall through to the
		// annotation/import check or are printed.
		IReferencable ref = SchemaFactory.createType(node, fSchema);
		if (ref != null) {// this was one of our types
			fTypes.put(ref.getReferenceName(), ref);
			return;
		}
		// can ignore most of these
		if (ISchemaConsts.ANNOTATION.equals(name) || ISchemaConsts.IMPORT.equals(name)) {
			return;
		}
		System.out.println("Unhandled Schema ElementDefinition Found: " + name); //$NON-NLS-1$
	}

	private void readNamespaces() {
		NodeList rootNodes = fDocument.getChildNodes();
		String targetNamespace = null;
		for (int i = 0; i < rootNodes.getLength(); i++) {
			Node node = rootNodes.item(i);
			String name = node.getNodeName();
			if (ISchemaConsts.SCHEMA.equals(name)) {
				fSchemaRoot = node;
				Element root = (Element) node;
				// getAttribute returns an empty string when the attribute is absent, so
				// targetNamespace is not null inside the loop.
				targetNamespace = root.getAttribute(ISchemaConsts.TARGET_NAMESPACE);
				NamedNodeMap attrs = node.getAttributes();
				for (int attrIndex = 0; attrIndex < attrs.getLength(); attrIndex++) {
					Node attr = attrs.item(attrIndex);
					String aName = attr.getNodeName();
					if (aName != null && aName.startsWith(NS_PREFIX)) {
						String nsUrl = root.getAttribute(aName);
						// The prefix bound to the target namespace becomes this schema's own
						// prefix and is not added as a reference. If several prefixes match, the
						// last one wins.
						if(targetNamespace.equals(nsUrl)){
							fNamespace = aName.substring(NS_PREFIX.length());
							continue;
						}
						// The referenced schema may be null and is stored anyway; lookupType
						// checks for null before use.
						ISchema ref = CicXMLCore.getDefault().getReferenceSchema(nsUrl);
						addReferencedNamespace(aName.substring(NS_PREFIX.length()),ref);
					}
				}
			}
		}
	}
	
	private void addReferencedNamespace(String ns, ISchema schema){
		fNSRefs.put(ns, schema);
	}

	/**
	 * @param typeName
	 * @return a reference to the type or null
	 */
	public IReferencable findTypeReference(String typeName) {
		return (IReferencable) fTypes.get(typeName);
	}

	/**
	 * @param elementQName -
	 * @return a reference to the top level element or null
	 */
	public IElementDefinition findElementReference(String elementQName) {
		return fSchema.getElement(elementQName);
	}

	public IReferencable lookupType(String refName) {
		if(refName.indexOf(':')>0){//this is a qualified name - is it a reference  to our default builtins?
			String ns = refName.substring(0, refName.indexOf(':'));
			String type = refName.substring(refName.indexOf(':') + 1);
			if(ISchemaConsts.XS_NAMESPACE.equals(ns)){
				return (IReferencable)fTypes.get(type);
			}else if(fNamespace.equals(ns)){
				// Types of this schema are stored under their full reference names, so the
				// qualified name is used as the key unchanged.
				return (IReferencable)fTypes.get(refName);
			}
			ISchema schema = (ISchema)fNSRefs.get(ns);
			if(schema!=null){
				ISchemaResolver resolver = schema.getResolver();
				// Delegation passes the full qualified name, so the other resolver interprets the
				// prefix against its own namespace bindings.
				return resolver.lookupType(refName);
			}
		}
		return (IReferencable)fTypes.get(refName);
	}

}
