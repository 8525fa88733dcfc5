/*
 * Base for schema compositors and complex types. The constructor creates the element and container
 * lists, then calls the overridable readContents, which parses the DOM node's children through
 * SchemaFactory. A node with a non-empty ref attribute becomes a reference: its children are not
 * read, and every query delegates to the type the schema resolver returns for that name, resolved
 * lazily by getTypeElement. Otherwise queries combine the locally owned elements with those of
 * nested containers. Subclasses supply getType and may replace readContents.
 */
package com.ibm.cic.dev.xml.core.internal.model.schema;

import com.ibm.cic.dev.xml.core.model.schema.IContainerContainer;
import com.ibm.cic.dev.xml.core.model.schema.IElementContainer;
import com.ibm.cic.dev.xml.core.model.schema.IElementDefinition;
import com.ibm.cic.dev.xml.core.model.schema.IReferencable;
import com.ibm.cic.dev.xml.core.model.schema.ISchema;

import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class ContainerType extends Type implements
IElementContainer, IContainerContainer {
	protected ArrayList fElements; // ElementDefinition objects
	protected ArrayList fContainers; // container objects

	/**
	 * Cache for getElements on non-reference containers; it is built on the first call and never
	 * rebuilt.
	 */
	private ArrayList fAggrElements;
	protected String fDoc = ""; //$NON-NLS-1$
	protected boolean fReference;
	protected String fRefType;
	protected IReferencable fType;

	protected Multiplicity fMulti;

	public ContainerType(Element domNode, ISchema schema) {
		super(domNode, schema);
		fElements = new ArrayList();
		fContainers = new ArrayList();
		fMulti = new Multiplicity();
		// Runs before any subclass field initializers, so a subclass override must not rely on its
		// own initialized fields.
		readContents();
	}

	@Override
	public IElementDefinition[] getOwnedElements() {
		IElementDefinition[] ret = new IElementDefinition[fElements.size()];
		return (IElementDefinition[]) fElements.toArray(ret);
	}

	protected void readContents() {
		fRefType = fNode.getAttribute("ref"); //$NON-NLS-1$

		String min = fNode.getAttribute("minOccurs"); //$NON-NLS-1$
		String max = fNode.getAttribute("maxOccurs"); //$NON-NLS-1$

		fMulti.setMax(max);
		fMulti.setMin(min);

		// Once a ref is present the child nodes are skipped, so fContainers and fElements stay
		// empty and queries go through the resolved type.
		if (!XMLUtility.isEmpty(fRefType)) {
			fReference = true;
			return;
		}

		NodeList nodes = fNode.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node child = nodes.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				IReferencable ref = SchemaFactory.createType((Element) child,
						fSchema);
				if (ref != null) {
					switch (ref.getType()) {
					case TYPE_CHOICE:
					case TYPE_GROUP:
					case TYPE_SEQUENCE:
					// Wildcards are kept as containers, so getElements and getChildElementCount
					// consult them, although Any contributes no elements.
					case TYPE_ANY:
						fContainers.add(ref);
						break;
					case TYPE_ELEMENT:
						((IElementDefinition) ref).setParent(this);
						fElements.add(ref);
						break;
					default:
					}
				} else {
					if ("annotation".equals(child.getNodeName())) { //$NON-NLS-1$
						Element el = (Element) child;
						fDoc = XMLUtility.getDocumentation(el);
					}
				}
			}
		}
	}

	@Override
	public void addContainer(IElementContainer container) {
		fContainers.add(container);
	}

	@Override
	public Iterator containerIterator() {
		// A reference whose type cannot be resolved, or resolves to something that holds no
		// containers, yields an empty iterator.
		if (fReference) {
			if (getTypeElement() != null
					&& fType instanceof IContainerContainer) {
				return ((IContainerContainer) fType).containerIterator();
			} else {
				ArrayList list = new ArrayList(0);
				return list.iterator();
			}
		}
		return fContainers.iterator();
	}

	@Override
	public IElementContainer[] containerList() {
		if (fReference) {
			if (getTypeElement() != null
					&& fType instanceof IContainerContainer) {
				return ((IContainerContainer) fType).containerList();
			} else {
				return new IElementContainer[0];
			}
		}
		IElementContainer[] ret = new IElementContainer[fContainers.size()];
		return (IElementContainer[]) fContainers.toArray(ret);
	}

	@Override
	public void addElement(IElementDefinition element) {
		if (!fElements.contains(element)) {
			fElements.add(element);
		}
	}

	@Override
	public Multiplicity getMultiplicity() {
		return fMulti;
	}

	@Override
	public synchronized IElementDefinition[] getElements() {
		if (fReference) {
			if (getTypeElement() != null && fType instanceof IElementContainer) {
				return ((IElementContainer) fType).getElements();
			} else {
				return new IElementDefinition[0];
			}

		}
		// return elements that this container "owns"
		// and any owned by its direct child containers
		if (fAggrElements == null) {
			// Example: a sequence holding a choice with x and y, plus its own element z, yields x,
			// y, z, with nested containers' elements first.
			fAggrElements = new ArrayList();
			Iterator iter = fContainers.iterator();
			while (iter.hasNext()) {
				IElementContainer container = (IElementContainer) iter.next();
				IElementDefinition[] elems = container.getElements();
				for (int i = 0; i < elems.length; i++) {
					fAggrElements.add(elems[i]);
				}
			}
			Iterator test = fElements.iterator();
			while (test.hasNext()) {
				IElementDefinition el = (IElementDefinition) test.next();
				// Forces each owned element to resolve its type now, which for ref elements also
				// fills in their names.
				el.getElementType();
			}
			// Owned elements are appended after the nested ones; elements or containers added
			// after this first build do not appear.
			fAggrElements.addAll(fElements);
		}
		IElementDefinition[] ret = new IElementDefinition[fAggrElements.size()];
		return (IElementDefinition[]) fAggrElements.toArray(ret);
	}

	@Override
	public IElementDefinition getElementByName(String name) {
		if (fReference) {
			if (getTypeElement() != null && fType instanceof IElementContainer) {
				return ((IElementContainer) fType).getElementByName(name);
			} else {
				return null;
			}
		}
		// Linear search of the aggregated list; the first definition with that name wins.
		IElementDefinition[] elems = getElements();
		for (int i = 0; i < elems.length; i++) {
			if (elems[i].getName().equals(name)) {
				return elems[i];
			}
		}
		return null;
	}

	protected IReferencable getTypeElement() {
		// Looks up the type only while fType is still null, so a failed lookup is retried on the
		// next call. After a successful lookup, or for a non-reference, it returns this instead of
		// fType, so callers test fType itself.
		if (fReference && fType == null) {
			fType = fSchema.getResolver().lookupType(fRefType);
			return fType;
		}
		return this;
	}

	@Override
	public int getChildElementCount() {
		if (fReference) {
			if (getTypeElement() != null && fType instanceof IElementContainer) {
				return ((IElementContainer) fType).getChildElementCount();
			} else {
				return 0;
			}
		}
		// Recounted on every call rather than cached: the counts of all nested containers plus the
		// owned elements.
		int total = 0;
		Iterator iter = fContainers.iterator();
		while (iter.hasNext()) {
			IElementContainer c = (IElementContainer) iter.next();
			total += c.getChildElementCount();
		}
		return total + fElements.size();
	}

	@Override
	public IElementDefinition[] getLocalElements() {
		// Returns only the owned elements, without nested containers and without following a
		// reference.
		IElementDefinition[] ret = new IElementDefinition[fElements.size()];
		return (IElementDefinition[]) fElements.toArray(ret);
	}

	@Override
	public boolean isReference() {
		return fReference;
	}

	@Override
	public String getTypeName() {
		return fRefType;
	}


}
