/*
 * Holds an attribute declaration read from a schema, filled through package-level setters. The
 * declared type name is resolved to a schema object through the schema's resolver, first in
 * setAttributeType and again in getAttributeType if that first lookup gave null. setType replaces
 * the resolved object directly, and the enumeration values are kept without duplicates.
 */
package com.ibm.cic.common.xml.core.internal.model.schema;

import com.ibm.cic.common.xml.core.model.schema.IAttributeDefinition;
import com.ibm.cic.common.xml.core.model.schema.IReferencable;
import com.ibm.cic.common.xml.core.model.schema.ISchema;

import java.util.ArrayList;

import org.w3c.dom.Element;

public class AttributeDefinition extends Type implements IAttributeDefinition {

	private String fDefault;
	private String fType;
	private IReferencable fResolvedType;
	
	private boolean fRequired;
	private boolean fProhibited;
	private final ArrayList fEnum = new ArrayList();
	

	public AttributeDefinition(Element node, ISchema schema) {
		super(node, schema);
	}
	
	
	public String[] getEnumValues() {
		String[] ret = new String[fEnum.size()];
		return (String[]) fEnum.toArray(ret);
	}
	
	/**
	 * A value that is already present is skipped, so getEnumValues lists each value once in
	 * first-insertion order.
	 */
	void addEnumValue(String value) {
		if (!fEnum.contains(value)) {
			fEnum.add(value);
		}
	}
	
	void setName(String name) {
		this.fName = name;
	}
	
	public String getName() {
		return fName;
	}
	
	/**
	 * The name and the resolved object are set together, so calling this again replaces any type
	 * given earlier through setType.
	 */
	void setAttributeType(String type) {
		this.fType = type;
		this.fResolvedType = fSchema.getResolver().lookupType(type);
	}
	
	public String getAttributeTypeName() {
		return fType;
	}

	public boolean isEnum() {
		return false;
	}


	void setRequired(boolean required) {
		this.fRequired = required;
	}
	public boolean isRequired() {
		return fRequired;
	}

	void setDefault(String value) {
		this.fDefault = value;
	}
	
	public String getDefault() {
		return fDefault;
	}


	public boolean isProhibited() {
		return fProhibited;
	}
	void setProhibited(boolean value) {
		fProhibited = value;
	}
	public byte getType() {
		return TYPE_ATTRIBUTE;
	}


	public void setType(SimpleType type) {
		fResolvedType = type;
	}


	/**
	 * A null lookup result is not cached, so the resolver is asked again on every call until it
	 * finds the type.
	 */
	public IReferencable getAttributeType() {
		if (fResolvedType == null) {
			fResolvedType = fSchema.getResolver().lookupType(fType);
		}
		return fResolvedType;
	}

}
