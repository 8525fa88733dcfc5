/*
 * Mutable XML element tree whose nodes each hold a name, ordered attributes, child elements and
 * comment blocks. save writes a node through an XMLWriter: comment blocks first, then the start
 * tag, attributes in insertion order, children depth-first, and the end tag. toString serializes
 * with masking off into a UTF-8 string.
 */
package com.ibm.cic.agent.core.internal.commands;

import com.ibm.cic.common.core.utils.Encodings;
import com.ibm.cic.common.core.utils.XMLWriter;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class XMLElement {
	private final String name;
	private final List<XMLElement> children = new ArrayList<XMLElement>();
	private final Map<String, String> attributes = new LinkedHashMap<String, String>();
	/**
	 * Starts as the shared immutable empty list. addComment swaps in a real list on first use, so
	 * elements without comments allocate no list.
	 */
	private List<List<String>> comments = Collections.emptyList();

	public XMLElement(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void addComment(String comment) {
		addComment(Collections.singletonList(comment));
	}

	public void addComment(List<String> lines) {
		if (comments.isEmpty()) {
			comments = new ArrayList<List<String>>(2);
		}
		comments.add(lines);
	}

	/**
	 * Putting a name that already exists replaces its value but keeps its original position in the
	 * output.
	 */
	public void addAttribute(String attrName, String attrValue) {
		attributes.put(attrName, attrValue);
	}

	public Iterable<XMLElement> children() {
		return children;
	}

	public int getNumChildren() {
		return children.size();
	}

	public String getAttribute(String attrName) {
		return attributes.get(attrName);
	}
	
    public Map<String, String> getAttributes() {
        return attributes;
    }

    /**
     * save reads every value through this overload, so a subclass that overrides it changes what
     * is written. This version ignores the flag and returns the stored value.
     */
    protected String getAttribute(String attrName, boolean maskSensitiveAttrs) {
        return getAttribute(attrName);
    }

	/**
	 * Counts only children: an element with attributes or comments but no children still reports
	 * empty.
	 */
	public boolean isEmpty() {
		return children.isEmpty();
	}

	public void addChild(XMLElement child) {
		children.add(child);
	}

	public XMLElement getChild(int index) {
		return children.get(index);
	}
	
	public void save(XMLWriter writer, boolean maskSensitiveAttrs) {
		for (List<String> lines : comments) {
			writer.comment(lines);
		}
		
		writer.start(getName());
		for (String attrName : attributes.keySet()) {
			String attrValue = getAttribute(attrName, maskSensitiveAttrs);
			writer.attribute(attrName, attrValue);
		}
		for (XMLElement child : children) {
			child.save(writer, maskSensitiveAttrs);
		}

		writer.end(getName());
	}

	public String toString() {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		XMLWriter writer = new XMLWriter(os, false);
		save(writer, false);
		writer.close();
		return Encodings.UTF8.toString(os);
	}
}
