/*
 * Constants for the installed.xml format: element and attribute names, the kind values of package
 * elements, property keys, and processing-instruction text. InstallPublication uses them through
 * its nested XML class. PI.STYLESHEET_TARGET is both the href in the stylesheet instruction and
 * the file name written beside the XML, so one change moves both together.
 */
package com.ibm.cic.agent.publish;

import com.ibm.cic.common.core.utils.IXMLConstants;

public interface InstallPublicationXML extends IXMLConstants {

	/**
	 * INSTALL_PUBLICATION here and in Elements hold the same string; one names the version
	 * instruction and the other the root element.
	 */
	interface PI {
		String INSTALL_PUBLICATION = "installInfo"; //$NON-NLS-1$

		// processing instructions
		String INSTALL_STYLESHEET = "xml-stylesheet"; //$NON-NLS-1$
		String STYLESHEET_TYPE = "type"; //$NON-NLS-1$
		String STYLESHEET_TEXT = "text/xsl"; //$NON-NLS-1$
		String STYLESHEET_HREF = "href"; //$NON-NLS-1$
		String STYLESHEET_TARGET = "installed.xsl"; //$NON-NLS-1$
	}

	interface Elements {
		String INSTALL_PUBLICATION = "installInfo"; //$NON-NLS-1$
		String LOCATION = "location"; //$NON-NLS-1$
		String PACKAGE = "package"; //$NON-NLS-1$
	}

	interface Attrs {
		String EMPTY = "empty"; //$NON-NLS-1$
		String PATH = "path"; //$NON-NLS-1$
		String NAME = "name"; //$NON-NLS-1$
		String ID = "id"; //$NON-NLS-1$
		String VERSION = "version"; //$NON-NLS-1$
		String KIND = "kind"; //$NON-NLS-1$

		/**
		 * These are literal prefixed attribute names written onto the root element.
		 */
		String XML_SCHEMA_DEF = "xmlns:xsi"; //$NON-NLS-1$
		String INSTALLED_NAMESPACE = "xmlns:installed"; //$NON-NLS-1$
		String SCHEMA_LOCATION = "xsi:schemaLocation"; //$NON-NLS-1$;
	}

	/**
	 * The three kind values tell apart the package elements written for offerings, features and
	 * fixes.
	 */
	interface Values {
		String OFFERING_KIND = "offering"; //$NON-NLS-1$
		String FEATURE_KIND = "feature"; //$NON-NLS-1$
		String FIX_KIND = "fix"; //$NON-NLS-1$
		String SCHEMA_DEF = "http://www.w3.org/2001/XMLSchema-instance"; //$NON-NLS-1$
		String NAMESPACE_DEF = "http://www.ibm.com/rational/com.ibm.cic.installed"; //$NON-NLS-1$
		String NAMESPACE_LOC = "http://www.ibm.com/rational/com.ibm.cic.installed"; //$NON-NLS-1$

	}

	/**
	 * Keys used with writeProperty for information fields and the feature kind.
	 */
	interface Keys {
		// properties
		String INFO_NAME = "cic.info.name"; //$NON-NLS-1$
		String INFO_VERSION = "cic.info.version"; //$NON-NLS-1$
		String INFO_DESCRIPTION = "cic.info.description"; //$NON-NLS-1$
		String INFO_PROVIDER = "cic.info.provider"; //$NON-NLS-1$
		String FEATURE_KIND = "cic.feature.kind"; //$NON-NLS-1$
	}

}
