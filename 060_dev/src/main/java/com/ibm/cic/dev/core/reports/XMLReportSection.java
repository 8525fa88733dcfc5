package com.ibm.cic.dev.core.reports;

import java.util.HashMap;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Base class for XML based reports
 */
public class XMLReportSection {

	protected String fName;
	protected String fSectionId;
	/**
	 * Children are keyed by id; adding a child with an existing id replaces the earlier one.
	 */
	protected HashMap fChildren;

	protected HashMap fAttrs;
	protected String fCData;
	/**
	 * Set by createChild and setAttribute. setValue, addChild and readChild leave it unchanged.
	 */
	protected boolean fDirty;
	
	/**
	 * @param elementName
	 * @param id
	 */
	public XMLReportSection(String elementName, String id) {
		fName = elementName;
		fSectionId = id;
		fChildren = new HashMap();
		fAttrs = new HashMap();
	}

	public XMLReportSection() {
		fChildren = new HashMap();
		fAttrs = new HashMap();
	}

	/**
	 * Re constitute element data
	 * @param element
	 */
	protected void setElement(Element element) {
		// Attributes from the element are merged into any already held.
		fName = element.getNodeName();
		NamedNodeMap map = element.getAttributes();
		for (int i = 0; i < map.getLength(); i++) {
			Node n = map.item(i);
			fAttrs.put(n.getNodeName(), n.getNodeValue());
		}
	}
	
	/**
	 * @param element
	 * @param id 
	 */
	public XMLReportSection(Element element, String id) {
		fSectionId = id;
		fName = element.getNodeName();
		fChildren = new HashMap();
		fAttrs = new HashMap();
		// Only this element's attributes are read; child elements are read by subclasses such as
		// StatusSection.
		setElement(element);
	}
	
	/**
	 * Create a report section
	 * @param name
	 * @param id
	 * @return new reportsection
	 */
	public XMLReportSection createChild(String name, String id) {
		XMLReportSection section = new XMLReportSection(name, id);
		fChildren.put(id, section);
		fDirty = true;
		return section;
	}

	/**
	 * @param el
	 * @param id
	 * @return new report section
	 */
	protected XMLReportSection readChild(Element el, String id) {
		// Sections read from a document start clean.
		XMLReportSection section = new XMLReportSection(el, id);
		fChildren.put(id, section);
		return section;
	}
	/**
	 * @param id
	 * @return section with id or null
	 */
	public XMLReportSection getChild(String id) {
		return (XMLReportSection) fChildren.get(id);
	}

	/**
	 * @return id for this section
	 */
	public String getId() {
		return fSectionId;
	}

	/**
	 * set an attribute id, value
	 * 
	 * @param id
	 * @param value
	 */
	public void setAttribute(String id, String value) {
		fAttrs.put(id, value);
		fDirty = true;
	}

	/**
	 * @param data
	 */
	public void setValue(String data) {
		fCData = data;
	}

	/**
	 * Write a report section to an element
	 * @param doc
	 * @return new element
	 */
	public Element toElement(Document doc) {
		Element el = doc.createElement(fName);
		// Attributes and children are written in HashMap order.
		Iterator iter = fAttrs.keySet().iterator();
		
		while (iter.hasNext()) {
			String id = (String) iter.next();
			el.setAttribute(id, (String)fAttrs.get(id));
		}
		iter = fChildren.values().iterator();
		while (iter.hasNext()) {
			XMLReportSection section = (XMLReportSection) iter.next();
			Element cEl = section.toElement(doc);
			el.appendChild(cEl);
		}

		if (fCData != null) {
			// an element's node value is always null, so the data goes into a text child
			el.appendChild(doc.createTextNode(fCData));
		}
		// Clears only this section's flag; each child cleared its own in its toElement call above.
		fDirty = false;
		return el;
	}

	/**
	 * @return true if this section has been changed
	 */
	public boolean isDirty() {
		// A section is dirty if it or any descendant is dirty.
		if (fDirty) {
			return fDirty;
		}
		Iterator iter = fChildren.values().iterator();
		while(iter.hasNext()) {
			XMLReportSection section = (XMLReportSection) iter.next();
			if (section.isDirty()) {
				return true;
			}
		}
		return false;
	}
	/**
	 * @param in
	 * @return the input with spaces replaced by underscores
	 */
	protected String safeId(String in) {
		// For example, "my id" becomes "my_id"; only spaces are replaced.
		return in.replace(' ', '_');
	}

	/**
	 * @param section
	 */
	protected void setParent(XMLReportSection section) {
		// The parent must be non-null, and this id must already be set because it becomes the key.
		section.addChild(this);
	}

	/**
	 * @param section
	 */
	public void addChild(XMLReportSection section) {
		this.fChildren.put(section.getId(), section);
	}

	/**
	 * @return element name
	 */
	public String getName() {
		return fName;
	}

	/**
	 * @param attr
	 * @return attr for id
	 */
	public String getAttribute(String attr) {
		return (String) fAttrs.get(attr);
	}
}
