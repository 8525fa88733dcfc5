package com.ibm.cic.agent.publish;

import com.ibm.cic.common.core.utils.IXMLConstants;

/**
 * Names used in installed.xml. Changing any value changes the published format that the bundled
 * stylesheet and schema read.
 */
public interface InstallPublicationXML extends IXMLConstants {
	/* constants for writing management of XML for InstallPublishInfo */
	public interface Elements {
		/* element names */
		/**
		 * Root element 'installInfo'.
		 */
		public static final String INSTALL_PUBLICATION = "installInfo"; //$NON-NLS-1$
		/**
		 * Represents a location 'location'.
		 */
		public static final String LOCATION = "location"; //$NON-NLS-1$
		/**
		 * Represents a package.
		 */
		public static final String PACKAGE = "package"; //$NON-NLS-1$
	}
	
	public interface Attrs {
		/* ATTRIBUTES */
		/**
		 * Attribute path.
		 */
		public static final String PATH = "path"; //$NON-NLS-1$
		/**
		 * Attribute name.
		 */
		public static final String NAME = "name"; //$NON-NLS-1$
		/**
		 * Attribute id.
		 */
		public static final String ID = "id"; //$NON-NLS-1$
		/**
		 * Attribute version.
		 */
		public static final String VERSION = "version"; //$NON-NLS-1$
		/**
		 * Attribute package kind - offering, feature, or fix
		 */
		public static final String KIND = "kind"; //$NON-NLS-1$
		/**
		 * Attribute xml schema namespace definition.
		 */
		public static final String XML_SCHEMA_DEF = "xmlns:xsi"; //$NON-NLS-1$
		/**
		 * Attribute namespace definition.
		 */
		public static final String INSTALLED_NAMESPACE = "xmlns:installed"; //$NON-NLS-1$
		/**
		 * Attribute schema location.
		 */
		public static final String SCHEMA_LOCATION = "xsi:schemaLocation"; //$NON-NLS-1$
		/**
		 * used to denote that the document contains no data
		 */
		public static final String EMPTY = "empty"; //$NON-NLS-1$
		
		/**
		 * Written as a property name under each offering, not as an XML attribute, despite being
		 * grouped here.
		 */
		public static final String REPO_INFO = "agent.sourceRepositoryLocation"; //$NON-NLS-1$
		
	}
	

    /**
	 * Attribute values definitions
	 */
	public interface Values {
		
		/**
		 * Values of the kind attribute that tell offerings, features and fixes apart, since all
		 * three use the same package element.
		 */
		public static final String OFFERING_KIND = "offering"; //$NON-NLS-1$
		
		public static final String FEATURE_KIND = "feature"; //$NON-NLS-1$
		
		public static final String FIX_KIND = "fix"; //$NON-NLS-1$
		
		/**
		 * The XML schema URL definition.
		 */
		public static final String SCHEMA_DEF = "http://www.w3.org/2001/XMLSchema-instance"; //$NON-NLS-1$
		/**
		 * Namespace definition for cic.installedPackages.
		 */
		public static final String NAMESPACE_DEF = "http://www.ibm.com/rational/com.ibm.cic.installed"; //$NON-NLS-1$
		/**
		 * Namespace location for cic.installedPackages.
		 */
		public static final String NAMESPACE_LOC = "http://www.ibm.com/rational/com.ibm.cic.installed"; //$NON-NLS-1$
	}
	
	/**
	 * Interface representing property elements.
	 */
	public interface Keys {
		/* property values */
		/* PROPERTIES */
		public static final String INFO_NAME = "cic.info.name"; //$NON-NLS-1$
		
		public static final String INFO_VERSION = "cic.info.version"; //$NON-NLS-1$
		
		public static final String INFO_DESCRIPTION = "cic.info.description"; //$NON-NLS-1$
		
		public static final String INFO_PROVIDER = "cic.info.provider"; //$NON-NLS-1$
		
		/**
		 * Property names written under package elements. The bundled stylesheet selects properties
		 * by these names.
		 */
		public static final String FEATURE_KIND = "cic.feature.kind"; //$NON-NLS-1$
		
		public static final String FIXED_PROBLEMS = "cic.fixed.problems"; //$NON-NLS-1$
		
		/**
		 * Prefixes: the problem id is appended to form the full property name, for example
		 * cic.fixed.problem.displayId_ followed by the id.
		 */
		public static final String FIXED_PROBLEM_DISPLAYID = "cic.fixed.problem.displayId_"; //$NON-NLS-1$
		
		public static final String FIXED_PROBLEM_DESC = "cic.fixed.problem.description_"; //$NON-NLS-1$
		
	}
	
	/**
	 * Processing instructions placed ahead of the root element: the publication version and the
	 * stylesheet reference.
	 */
	public interface PI {
		public static final String INSTALL_PUBLICATION = "installInfo"; //$NON-NLS-1$
		
		/**
		 * The PI used to specify the XML stylesheet
		 */
		public static final String INSTALL_STYLESHEET = "xml-stylesheet"; //$NON-NLS-1$
		/**
		 * The PI attribute specifying the type of file referred to
		 */
		public static final String STYLESHEET_TYPE = "type"; //$NON-NLS-1$
		/**
		 * The PI attribute holding the value for "type" used for XSL stylesheets
		 */
		public static final String STYLESHEET_TEXT = "text/xsl"; //$NON-NLS-1$
		/**
		 * The PI attribute specifying the "URI" to the stylesheet
		 */
		public static final String STYLESHEET_HREF = "href"; //$NON-NLS-1$
		/**
		 * The PI attribute specifying the name of the source XSL file
		 */
		public static final String STYLESHEET_TARGET = "installed.xsl"; //$NON-NLS-1$
	}
	
}
