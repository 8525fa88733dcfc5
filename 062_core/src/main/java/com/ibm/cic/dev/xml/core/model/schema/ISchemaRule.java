/*
 * One schema check run on a node of the XML text model, given a source converter.
 */
package com.ibm.cic.dev.xml.core.model.schema;

import com.ibm.cic.dev.xml.core.ISourceConverter;
import com.ibm.cic.dev.xml.core.model.IXMLTextModelItem;

public interface ISchemaRule {
	public void check(ISchema schema, ISourceConverter converter, IXMLTextModelItem node);
}
