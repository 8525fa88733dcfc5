package com.ibm.cic.dev.xml.core.model;

public interface IXMLElementVisitor {

	//If the visit callee returns false no children are visited.
	//The callee should keep track of any elements returned here.
	boolean visit(IXMLTextModelItem item);
}
