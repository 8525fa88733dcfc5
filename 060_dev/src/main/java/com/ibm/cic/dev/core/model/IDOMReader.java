/*
 * Reads state from a DOM element and returns the resulting statuses.
 */
package com.ibm.cic.dev.core.model;

import org.eclipse.core.runtime.IStatus;
import org.w3c.dom.Element;

public interface IDOMReader {
	public IStatus[] read(Element elem);
}
