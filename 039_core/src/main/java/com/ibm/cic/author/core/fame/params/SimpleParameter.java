/*
 * Holds one named string value and renders it as template text, which is the parameterized name, a
 * space, then the value.
 */
package com.ibm.cic.author.core.fame.params;

public class SimpleParameter extends FameParameterType{
	String value;
	public SimpleParameter(String name, String value){
		this.name = name;
		this.value = value;
	}
	public String getValue(){
		return value;
	}
	public void setValue(String value){
		this.value = value;
	}
	/**
	 * Returns a one-element array holding the same text as createTemplateSingleLine; a null value
	 * concatenates as "null".
	 */
	public String[] createTemplateLines() {
		String[] returnString = new String[1];
		returnString[0] = parameterizeName() + " " + value;
		return returnString;
	}
	public String createTemplateSingleLine(){
		return parameterizeName() + " " + value;
	}
}
