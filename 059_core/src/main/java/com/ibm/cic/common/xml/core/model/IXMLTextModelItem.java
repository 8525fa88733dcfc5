package com.ibm.cic.common.xml.core.model;

import com.ibm.cic.common.xml.core.IProblemCollector;
import com.ibm.cic.common.xml.core.ISourceConverter;

import org.eclipse.core.runtime.CoreException;

public interface IXMLTextModelItem extends ITextModelItem, IValidatedItem, IProblemCollector {

	//adds sorted by offset of this item.
	void addChild(IXMLTextModelItem iett);

	/**
	 * Getting and setting the children array handle all of them at once.
	 */
	IXMLTextModelItem[] getChildren();

	public void setChildren(IXMLTextModelItem[] children);
	//array of elems with the given name
	IXMLTextModelItem[] getChildrenByName(String string);

	int getChildCount();

	void clearChildren();

	boolean hasNamedChild(String name);

	IXMLTextModelItem getChildAt(int index);

	//there will always be at most one parent.
	IXMLTextModelItem getParent();

	/**
	 * The caller sets the parent itself; addChild is followed by setParent wherever this code adds
	 * a child.
	 */
	void setParent(IXMLTextModelItem p);

	//return the name of the element
	String getName();

	boolean isRoot();

	//allows structure editing
	void removeChild(IXMLTextModelItem c);

	//the given visitor with visit all of the children.  If the visitor returns false
	// than none of the children will be visisted, but the parent will.
	void visit(IXMLElementVisitor iev);

	//get the text source for this element
	String getElementCDATA();

	void setElementCDATA(String cd);

	//----------- ATTRIBUTES ---------------

	//attributes are identified by their local names.
	//NS context of attr is not used.

	public void removeAttribute(String s);

	//basic attribute manipulation
	//if the string already exists, replace it's value.
	//Note that you can not add a namespaced attribue or add a 
	//qualified attribute name since namespaces are never in scope
	//this method is for testing and for generation only.
	void setAttributeValue(String name, String value);

	boolean hasAttribute(String name);

	void clearAttributes();

	//call this if elements have comments in expected locations
	public void resolveComments(ISourceConverter converter) throws CoreException;

	/**
	 * Attributes are keyed by local name; namespaces are ignored.
	 */
	String getAttributeValue(String name);

	//names of all the attributes
	String[] getAttributeNames();

	void setName(String name);

	/**
	 * Stores an arbitrary object under a key on this item.
	 */
	public void setData(String key, Object data);

	public Object getData(String key);

	// make a new copy of this element including its attributes and its children (and their attribtues and children)
	public IXMLTextModelItem makeCopy();

	/**
	 * 
	 * @return the model associated with this item (or itself IF it IS a model)
	 * useful when searching up the XML tree for additional information
	 */
	public IXMLModel getModel();

	public void defineNamespace(String prefix, String uri);

	/*
	 * returns the namespaces defined on this element.
	 */
	public String[] getDefinedNamespaces();

	/*
	 * Get the namespace URI declared in the current scope.
	 */
	String getDeclaredNamespaceURI(String nsURI);

	/* Which prefix was used for this element?
	 * 
	 */
	String getNSPrefix();

	public String getLocalName();

	/*
	 * Return "" if no NS present
	 */
	public String getElementNSURI();

	/**
	 * Marks the named attribute as private.
	 */
	public void makeAttributePrivate(String name);
}
