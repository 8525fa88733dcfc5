package com.ibm.ims.dli.types;


/**
 * XML text held in a field, validated against the named schema by the caller.
 */
public class XMLConverter extends StringConverter {

	private String xmlSchema;

	public XMLConverter(String xmlSchema) {
		this.xmlSchema = xmlSchema;
	}

	public String getXMLSchema() {
		return xmlSchema;
	}
}
