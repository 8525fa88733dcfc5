/*
 * Reads an install-registry XML file into a DOM element and answers lookups over it: the profile
 * whose installLocation property matches a path, the location marked as self, the offering-kind
 * package within a location, and a profile's offerings with their ids and highest listed version.
 * Each lookup takes the root from readInstallRegistry, or an element found by an earlier lookup.
 * It scans only that element's direct children by node name and returns the first match, or null
 * if there is none. Helpers also create an empty DOM document and do literal string replacement.
 */
package com.ibm.cic.ide.ui.actions;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.osgi.framework.Version;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class InstallRegistryHelper {

	public static final String TAG_PROPERTY="property"; //$NON-NLS-1$
	public static final String TAG_PROFILE ="profile";  //$NON-NLS-1$
	public static final String TAG_OFFERING="offering"; //$NON-NLS-1$
	public static final String TAG_VERSION ="version";  //$NON-NLS-1$
	public static final String TAG_LOCATION="location"; //$NON-NLS-1$
	public static final String TAG_PACKAGE="package";  //$NON-NLS-1$

	public static final String ATR_NAME="name";    //$NON-NLS-1$
	public static final String ATR_VALUE="value"; //$NON-NLS-1$
	public static final String ATR_ID="id";    //$NON-NLS-1$
	public static final String ATR_KIND="kind";  //$NON-NLS-1$
	public static final String ATR_VERSION="version"; //$NON-NLS-1$

	public static final String V_SELF="self"; //$NON-NLS-1$
	public static final String V_OFFERING="offering"; //$NON-NLS-1$
	public static final String V_PATH="path"; //$NON-NLS-1$

	public static final String PROPERTY_INSTALL_LOCATION="installLocation"; //$NON-NLS-1$
	public static final String PROPERTY_AGENT_LAUNCHER="agent.launcher"; //$NON-NLS-1$



	/**
	 * Returns the first profile child whose installLocation property equals the given path, or
	 * null. installLocation must be non-null because equals is called on it. A profile with no
	 * such property yields null from getProperty and never matches.
	 */
	public static Element findProfile(Element installRegistry, String installLocation) {
		Element profile=null;
		NodeList list=installRegistry.getChildNodes();
		for (int i=0;i<list.getLength();i++) {
			Node ni=list.item(i);
			if (TAG_PROFILE.equals(ni.getNodeName())) {
				String profileInstallLoci=getProperty((Element)ni, PROPERTY_INSTALL_LOCATION);
				if (installLocation.equals(profileInstallLoci)) {
					profile=(Element)ni;
					break;
				}
			}
		}

		return profile;
	}






	public static Version getPackageVersion(Element pckage) {
		 // Throws IllegalArgumentException when the version attribute is not a valid OSGi version
		 // string.
		 return new Version(pckage.getAttribute(ATR_VERSION));
	}


	/**
	 * Picks the first package child whose kind attribute is offering, ignoring later ones. Returns
	 * null if the location has none.
	 */
	public static Element getOfferingPackage(Element location) {
		Element pckage=null;
		NodeList list=location.getChildNodes();
		for (int i=0;i<list.getLength();i++) {
			Node ni=list.item(i);
			if (TAG_PACKAGE.equals(ni.getNodeName())) {
				Element ei=(Element)ni;
				if (V_OFFERING.equals(ei.getAttribute(ATR_KIND))) {
					pckage=ei;
					break;
				}
			}
		}
		return pckage;
	}








	public static Element findSelfLocation(Element installRegistry) {
		Element location=null;
		NodeList list=installRegistry.getChildNodes();
		for (int i=0;i<list.getLength();i++) {
			Node ni=list.item(i);
			if (TAG_LOCATION.equals(ni.getNodeName())) {
				Element ei=(Element)ni;
				if (V_SELF.equals(ei.getAttribute(ATR_KIND))) {
					location=ei;
					break;
				}
			}
		}
		return location;
	}


	public static String getProfileId(Element profile) {
		return profile.getAttribute(ATR_ID);
	}



	/**
	 * A null profile gives an empty list rather than an exception. The raw list holds the matching
	 * offering Nodes in document order.
	 */
	public static List getOfferings(Element profile) {
		List rc=new ArrayList();
		if (profile==null) {
			return rc;
		}
		NodeList list=profile.getChildNodes();
		for (int i=0;i<list.getLength();i++) {
			Node ni=list.item(i);
			if (TAG_OFFERING.equals(ni.getNodeName())) {
				rc.add(ni);
			}
		}
		return rc;
	}




	public static String getOfferingId(Element offering) {
		return offering.getAttribute(ATR_ID);
	}



	// Returns the highest version listed for the offering, or null if none.
	public static String getOfferingVersion(Element offering) {
		Version rc=null;
		NodeList list=offering.getChildNodes();
		for (int i=0;i<list.getLength();i++) {
			Node ni=list.item(i);
			if (TAG_VERSION.equals(ni.getNodeName())) {
				String svi=((Element)ni).getAttribute(ATR_VALUE);
				Version vi=new Version(svi);
				// The first version found seeds the maximum. After that, only a strictly greater
				// version replaces it, so equal versions keep the earlier one. For values 1.0,
				// 2.1, 2.0 the result is 2.1.
				if (rc==null) {
					rc=vi;
				}
				if (vi.compareTo(rc)>0) {
					rc=vi;
				}
			}
		}
		// Version.toString normalises the text, so a stored value of 2 comes back as 2.0.0.
		return rc==null?null:rc.toString();
	}




	public static Element readInstallRegistry(File inputFile) throws Exception {
        Element rc=null;
		// The stream is opened outside the try, so close runs only once opening has succeeded.
		// Parse errors still reach the caller after the stream is closed.
		FileInputStream fis=new FileInputStream(inputFile);
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Do not resolve external entities or DTDs
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
            factory.setXIncludeAware(false);
            factory.setExpandEntityReferences(false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc = builder.parse(fis);
            // Only the root element is kept; the Document stays reachable through its
            // getOwnerDocument.
            rc = doc.getDocumentElement();
        }
        finally {
        	fis.close();
        }

        return rc;
	}



	/**
	 * Returns the value attribute of the first property child whose name matches, or null if none
	 * does. propertyName must be non-null.
	 */
	public static String getProperty(Element elm,String propertyName) {
		String rc=null;
		NodeList list=elm.getChildNodes();
		for (int i=0;i<list.getLength();i++) {
			Node ni=list.item(i);
			if (TAG_PROPERTY.equals(ni.getNodeName())) {
				String pnami=((Element)ni).getAttribute(ATR_NAME);
				if (propertyName.equals(pnami)) {
					rc=((Element)ni).getAttribute(ATR_VALUE);
					break;
				}
			}
		}

		return rc;
	}



	public static Document newXMLFile() {
		Document outputDoc=null;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			outputDoc = builder.newDocument();
		} catch (ParserConfigurationException e) {
			// Wraps the checked exception so callers need no throws clause.
			throw new RuntimeException(e);
		}
		return outputDoc;
	}

    /**
     * Replaces every non-overlapping occurrence of what, scanning left to right. For example,
     * ("aaa", "aa", "b") gives "ba", and ("a.b.c", ".", "/") gives "a/b/c".
     */
    public static String strReplace(String s, String what, String to) {
        StringBuffer rc=new StringBuffer();

        String src=s;
        int pos=src.indexOf(what);
        while (pos>=0) {
            rc.append(src.substring(0, pos));
            rc.append(to);
            // Resuming after the match means inserted text is never rescanned, so a replacement
            // that contains what cannot cause repeated expansion.
            src=src.substring(pos+what.length());
            pos=src.indexOf(what);
        }
        rc.append(src);
        return rc.toString();
    }


}
