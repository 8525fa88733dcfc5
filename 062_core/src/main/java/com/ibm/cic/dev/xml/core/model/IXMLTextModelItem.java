package com.ibm.cic.dev.xml.core.model;

import com.ibm.cic.dev.xml.core.IProblemCollector;
import com.ibm.cic.dev.xml.core.ISourceConverter;

import org.eclipse.core.runtime.CoreException;

/**
 * Representation of an XML Model element, and the area in a text document that the element represents. 
 * 
 */
public interface IXMLTextModelItem extends ITextModelItem, IValidatedItem, IProblemCollector {
	/**
	 * addChild and setParent are separate calls, and callers here make both, so parent links and
	 * child lists stay consistent.
	 */
	void addChild(IXMLTextModelItem child);
	IXMLTextModelItem[] getChildren();
	IXMLTextModelItem[] getChildrenByName(String name);
	int getChildCount();
	void clearChildren();
	boolean hasNamedChild(String name);
	IXMLTextModelItem getChildAt(int index);
	IXMLTextModelItem getParent() ;
	void setParent(IXMLTextModelItem parent);
	String getName();
	boolean isRoot();
	void removeChild(IXMLTextModelItem child);
	/**
	 * Performs a visitor traversal from this item. In the template processor, a false return from
	 * visit stops that element's children from being visited through this traversal.
	 */
	void visit(IXMLElementVisitor visitor);
	/**
	 * Null means the element has no CDATA. The template copy step relies on this before it
	 * processes the text.
	 */
	String getElementCDATA();
	void setElementCDATA(String cdata);
	void removeAttribute(String name);
	void setAttributeValue(String name, String value);
	boolean hasAttribute(String name);
	void clearAttributes();
	/**
	 * The template processor treats a null or empty return as a missing attribute.
	 */
	String getAttributeValue(String name);
	String[] getAttributeNames();
	void resolveComments( ISourceConverter converter) throws CoreException;
	void setName(String name);
	void setData(String key, Object data);
	Object getData(String key);
	
	/**
	 * Make a copy of this item with everything but the parent set. The text span is not copied.
	 * @return <code>IXMLTextModelItem</code> a copy for this item.
	 */
	IXMLTextModelItem makeCopy();
	
	/**
	 * Get the model that belongs to this item. If this item is not associated with a model 
	 * (it was created but not added), <code>null</code> is returned.
	 * @return
	 */
	IXMLModel getModel();
	
	/**
	 * Declare a namespace. It will be present on the next serialized element. In order to
	 * make the namespace available to all sections, it should be defined at the top of
	 * the document.
	 * @param prefix
	 * @param uri
	 */
	void defineNamespace(String prefix, String uri);
	
	/**
	 * Get the namespaces defined for this element. Does <b>not</b> include parent scope
	 * namespace definitions. If the element is part of an array return the definitions 
	 * for all items in the array.
	 * @return
	 */
    String[] getDefinedNamespaces();
    
    /**
     * Get the namespace URI associated with the namespace prefix.
     * @param prefix a non-empty prefix or <code>null</code> for the default.
     * @return
     */
	String getDeclaredNamespaceURI(String prefix);
	
	/**
	 * Get the namespace prefix from the element name.
	 * @return
	 */
	String getNSPrefix();
	
	/**
	 * Get the local name from the element name. If no prefix exists this returns the element name.
	 * @return
	 */
	String getLocalName();
	
	/** 
	 * Get the namespace URI for this element. If not specified, <code>null</code> may be returned.
	 * Note: if the a namespace prefix was used that is not available in the document, <code>null</code> may be returned.
	 * @return
	 */
	String getElementNSURI();
	
	/**
	 * Marks the named attribute as private. Its effect on serialization or copying is decided by
	 * the implementation.
	 */
	void makeAttributePrivate(String name);
}
