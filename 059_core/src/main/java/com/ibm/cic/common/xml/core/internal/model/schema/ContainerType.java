/*
 * Shared base for schema groups that hold element definitions directly and also hold nested
 * containers. The constructor creates the lists and a default Multiplicity and then calls
 * readContents, so subclass overrides run before their own field initializers. A node with a ref
 * attribute becomes a reference: its lists stay empty, and container, element and count queries
 * are forwarded to the type that the schema resolver finds on first need, with empty results if
 * none is found. Otherwise getElements flattens the nested containers' elements, adds the direct
 * elements after them, and caches that list.
 */
package com.ibm.cic.common.xml.core.internal.model.schema;

import com.ibm.cic.common.xml.core.model.schema.IContainerContainer;
import com.ibm.cic.common.xml.core.model.schema.IElementContainer;
import com.ibm.cic.common.xml.core.model.schema.IElementDefinition;
import com.ibm.cic.common.xml.core.model.schema.IReferencable;
import com.ibm.cic.common.xml.core.model.schema.ISchema;

import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class ContainerType extends Type implements IElementContainer, IContainerContainer {

	protected ArrayList fElements;
	protected ArrayList fContainers;
	/**
	 * Null until the first getElements call and never rebuilt afterwards, so elements or
	 * containers added later do not appear in it.
	 */
	private ArrayList fAggrElements;
	protected Multiplicity fMulti;
	protected String fDoc = "";
	protected boolean fReference;
	protected String fRefType;
	protected IReferencable fType;
	

	public ContainerType(Element domNode, ISchema schema) {
		super(domNode, schema);
		fElements = new ArrayList();
		fContainers = new ArrayList();
		fMulti = new Multiplicity();
		readContents();
	}
	
	public IElementDefinition[] getOwnedElements() {
		IElementDefinition[] ret = new IElementDefinition[fElements.size()];
		return (IElementDefinition[]) fElements.toArray(ret);
	}
	 
	/**
	 * Multiplicity is read before the ref check, so a reference keeps its own minOccurs and
	 * maxOccurs while its lists stay empty.
	 */
	protected void readContents() {
			fRefType = fNode.getAttribute("ref");
			String min = fNode.getAttribute("minOccurs");
			String max = fNode.getAttribute("maxOccurs");
			fMulti.setMax(max);
			fMulti.setMin(min);
			if (!XMLUtility.isEmpty(fRefType)) {
				fReference = true;
				return;
			}
			NodeList nodes = fNode.getChildNodes();
			for (int i = 0; i < nodes.getLength(); i++) {
				Node n = nodes.item(i);
				if (n.getNodeType() == Node.ELEMENT_NODE) {
					IReferencable ref = SchemaFactory.createType((Element) n, fSchema);
					if (ref != null) {
						switch (ref.getType()) {
						case TYPE_CHOICE: // fall through
						case TYPE_GROUP: // fall through
						case TYPE_SEQUENCE: // fall through
						// An Any container reports no elements, so it adds nothing to getElements
						// or to the counts.
						case TYPE_ANY:
							fContainers.add(ref);
							break;
						case TYPE_ELEMENT:
							((IElementDefinition) ref).setParent(this);
							fElements.add(ref);
							break;
						}
					} else { 
						// Apart from an annotation, which supplies the documentation, children
						// that createType maps to null are ignored.
						if ("annotation".equals(n.getNodeName())) {
							Element el = (Element) n;
							fDoc = XMLUtility.getDocumentation(el);
						}
					}
				}					
			}
	}

	public void addContainer(IElementContainer container) {
		fContainers.add(container);
	}
	/**
	 * For a reference this is an empty iterator when the lookup fails or the target cannot hold
	 * containers.
	 */
	public Iterator containerIterator() {
		if (fReference) {
			if (getTypeElement() == null || !(fType instanceof IContainerContainer)) {
				ArrayList list = new ArrayList(0);
				return list.iterator();
			}
			return ((IContainerContainer) fType).containerIterator();
			
		}
		return fContainers.iterator();
	}
	
	public IElementContainer[] containerList() {
		if (fReference) {
			if (getTypeElement() == null || !(fType instanceof IContainerContainer)) {
				return new IElementContainer[0];
			}
			return ((IContainerContainer)fType).containerList();
		}
		IElementContainer[] ret = new IElementContainer[fContainers.size()];
		return (IElementContainer[]) fContainers.toArray(ret);
	}
	
	public void addElement(IElementDefinition element) {
		if (!fElements.contains(element)) {
			fElements.add(element);
		} 
	}
	
	 
	public Multiplicity getMultiplicity() {
		return fMulti;
	}
	
	/**
	 * Synchronized so the cache is built once. A sequence with a nested choice {a, b} and a direct
	 * element c yields [a, b, c], and duplicates are kept.
	 */
	public synchronized IElementDefinition[] getElements() {
			
			if (fReference) {
					
				if (getTypeElement() == null || !(fType instanceof IElementContainer)) {
					return new IElementDefinition[0];
				}
				
				return ((IElementContainer) fType).getElements();
			}
			if (fAggrElements == null) {
				fAggrElements = new ArrayList();
				for (Iterator iter = fContainers.iterator(); iter.hasNext(); ) {
					IElementContainer container = (IElementContainer) iter.next();
					IElementDefinition[] elems = container.getElements();
					for (IElementDefinition elem : elems) {
						fAggrElements.add(elem);
					}
				}
				// Calling getElementType resolves each direct element's type, and fills in the
				// name of a ref element, before the element is exposed.
				for (Iterator test = fElements.iterator(); test.hasNext(); ) {
					IElementDefinition el = (IElementDefinition) test.next();
					el.getElementType();
				}
				fAggrElements.addAll(fElements);
			}
			IElementDefinition[] ret = new IElementDefinition[fAggrElements.size()];
			return (IElementDefinition[]) fAggrElements.toArray(ret);
	}

	
	/**
	 * Scans getElements in order, so an element in a nested container wins over a direct element
	 * with the same name.
	 */
	public IElementDefinition getElementByName(String name) {
		if (fReference) {
			
			if (getTypeElement() == null || !(fType instanceof IElementContainer)) {
				return null;
			}
			
			return ((IElementContainer) fType).getElementByName(name); 
		}
		IElementDefinition[] elems = getElements();
		for (IElementDefinition elem : elems) {
			if (elem.getName().equals(name)) {
				return elem;
			}
		}
		return null;
	}

	
	/**
	 * Returns this when the node is not a reference or is already resolved, so callers test fType
	 * rather than the return value; a failed lookup leaves fType null and is retried on the next
	 * call.
	 */
	protected IReferencable getTypeElement() {
		if(fReference && fType == null) {
			fType = fSchema.getResolver().lookupType(fRefType);
			return fType;
		}
		return this;
	}

	/**
	 * Sums the nested containers' counts and the direct elements: nested sequences with 2 and 3
	 * elements plus 1 direct element give 6.
	 */
	public int getChildElementCount() {
		if(fReference) {
			
			if (getTypeElement() == null || !(fType instanceof IElementContainer)) {
				return 0;
			}
			
			return ((IElementContainer) fType).getChildElementCount(); 
		}
		int total = 0;
		for (Iterator iter = fContainers.iterator(); iter.hasNext(); ) {
			IElementContainer c = (IElementContainer) iter.next();
			total += c.getChildElementCount();
		}
		
		return total + fElements.size();
	}
	
	/**
	 * Not forwarded for references, so a reference always returns an empty array here.
	 */
	public IElementDefinition[] getLocalElements() {
		IElementDefinition[] ret = new IElementDefinition[fElements.size()];
		return (IElementDefinition[]) fElements.toArray(ret);
	}

	public boolean isReference() {
		return fReference;
	}

	public String getTypeName() {
		return fRefType;
	}


}
