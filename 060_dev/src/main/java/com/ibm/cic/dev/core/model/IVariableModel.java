/*
 * Stores variable values by file identifier and name. It writes them to a DOM element and reads
 * them back, with read returning any problems as statuses.
 */
package com.ibm.cic.dev.core.model;

import org.eclipse.core.runtime.IStatus;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The variables of an authoring project and their values.
 */
public interface IVariableModel {

	public void addVariable(String fileIdentifier, String name, String value);

	public String getVariableValue(String fileId, String name);

	public String[] getVariables(String fileId);

	public Element toElement(Document document);

	public IStatus[] read(Element element);
}
