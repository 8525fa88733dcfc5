/*
 * Attribute declaration filled in through package-private setters. It keeps a default value,
 * required and prohibited flags, an ordered list of distinct enumeration values, and a type name
 * with its resolved type. The type is looked up through the schema resolver when the name is set,
 * and again on read if that first lookup gave null. setType replaces the resolved type directly.
 */
package com.ibm.cic.dev.xml.core.internal.model.schema;

import com.ibm.cic.dev.xml.core.model.schema.IAttributeDefinition;
import com.ibm.cic.dev.xml.core.model.schema.IReferencable;
import com.ibm.cic.dev.xml.core.model.schema.ISchema;

import java.util.ArrayList;

import org.w3c.dom.Element;

public class AttributeDefinition extends Type implements IAttributeDefinition {

	private String fDefault;
	private String fType;
	private IReferencable fResolvedType;
	private boolean fRequired;
	private boolean fProhibited;

	private ArrayList fEnum = new ArrayList();

	public AttributeDefinition(Element node, ISchema schema) {
		super(node, schema);
	}

	@Override
	public String[] getEnumValues() {
		String[] ret = new String[fEnum.size()];
		return (String[]) fEnum.toArray(ret);
	}

	void addEnumValue(String value) {
		// Duplicates are dropped, so values keep the order in which they were first added.
		if (!fEnum.contains(value)) {
			fEnum.add(value);
		}
	}

	void setName(String name) {
		fName = name;
	}

	@Override
	public String getName() {
		return fName;
	}

	void setAttributeType(String type) {
		fType = type;
		// Resolves at once; a null result is retried later by getAttributeType.
		fResolvedType = fSchema.getResolver().lookupType(type);
	}

	@Override
	public String getAttributeTypeName() {
		return fType;
	}


	@Override
	public boolean isEnum() {
		return false;
	}

	void setRequired(boolean required) {
		fRequired = required;
	}

	@Override
	public boolean isRequired() {
		return fRequired;
	}

	void setDefault(String value) {
		fDefault = value;
	}

	@Override
	public String getDefault() {
		return fDefault;
	}

	@Override
	public boolean isProhibited() {
		return fProhibited;
	}

	void setProhibited(boolean value) {
		fProhibited = value;
	}

	@Override
	public byte getType() {
		return TYPE_ATTRIBUTE;
	}

	public void setType(SimpleType type) {
		fResolvedType = type;
	}

	@Override
	public IReferencable getAttributeType() {
		// Retries resolution on every call while the result stays null.
		if (fResolvedType == null) {
			fResolvedType = fSchema.getResolver().lookupType(fType);
		}
		return fResolvedType;
	}


}
