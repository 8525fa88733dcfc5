package com.ibm.ims.dli.types;


/**
 * XML text held in a field, validated against the named schema by the caller.
 */
public class XMLClobConverter extends StringConverter {

	private String xmlSchema;

	public XMLClobConverter(String xmlSchema) {
		this.xmlSchema = xmlSchema;
	}

	public String getXMLSchema() {
		return xmlSchema;
	}
}
