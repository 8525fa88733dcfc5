/*
 * Pairs a parsed XML build document with the factory that loads the other documents it refers to.
 */
package com.ibm.cic.dev.core.eclipse.build;

import org.w3c.dom.Document;

public class EclipseBuildDocument {
	protected EclipseBuildDocFactory fFactory;
	Document fDoc;

	public EclipseBuildDocument(Document doc, EclipseBuildDocFactory factory) {
		fFactory = factory;
		fDoc = doc;
	}
}
