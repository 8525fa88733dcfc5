/*
 * Adds license-text content to a plugin. Construction registers one extension for the license text
 * point on the given plugin, and each later call adds a child element to that extension: either a
 * license element naming a file and a license id, or an offering binding that ties a license id to
 * an offering and a version range. The content appears only when the plugin's element tree is
 * serialized.
 */
package com.ibm.cic.author.core.model.plugin;

import com.ibm.cic.author.core.model.IDOMSerializable;

import org.eclipse.osgi.service.resolver.VersionRange;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CICLicenseTextExt implements ICICLicenseTextFileExtension {

	private IAuthorExtensionPoint fPoint;
	
	public CICLicenseTextExt(IAuthorPlugin plugin) {
		super();
		
		// The extension is created and attached to the plugin at once, so each instance adds its
		// own extension element even if no info is ever set.
		fPoint = plugin.createExtensionPoint(POINT_ID);
	}

	/* (non-Javadoc)
	 * @see com.ibm.cic.author.core.model.plugin.ICICLicenseTextFileExtension#setLicenseFileInfo(java.lang.String, java.lang.String)
	 */
	public void setLicenseFileInfo(String filePath, String licId) {
		// Each call adds another license element rather than replacing the previous one.
		fPoint.addChild(new LicenseFileElement(filePath, licId));
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.cic.author.core.model.plugin.ICICLicenseTextFileExtension#setOfferingBindingInfo(java.lang.String, java.lang.String, java.lang.String, org.eclipse.osgi.service.resolver.VersionRange)
	 */
	public void setOfferingBindingInfo(String licenseId, String offeringId, String offeringName, VersionRange tolerance) {
		// The range is stored in its string form; a null tolerance throws a NullPointerException
		// here.
		fPoint.addChild(new LicenseOfferingBinding(licenseId, offeringId, tolerance.toString(), offeringName));
	}
	
	
	public class LicenseFileElement implements IDOMSerializable {
		private String file;
		private String id;
		
		public LicenseFileElement(String filePath, String licId) {
			super();
			
			this.file = filePath;
			this.id = licId;
		}
		
		/* (non-Javadoc)
		 * @see com.ibm.cic.author.core.model.IDOMSerializable#toElement(org.w3c.dom.Document)
		 */
		public Element toElement(Document document) {
			Element el = document.createElement(ELEMENT_LICENSE);
			el.setAttribute(ATTR_FILE, file);
			el.setAttribute(ATTR_LICENSE_ID, id);
			return el;
		}
	}
	
	public class LicenseOfferingBinding implements IDOMSerializable {

		private String licId;
		private String offId;
		private String tolerance;
		private String offerName;
		
		public LicenseOfferingBinding(String licenseId, String offeringId, String offeringTolerance, String offeringName) {
			super();
			
			this.licId = licenseId;
			this.offId = offeringId;
			this.tolerance = offeringTolerance;
			this.offerName = offeringName;
		}
		
		/* (non-Javadoc)
		 * @see com.ibm.cic.author.core.model.IDOMSerializable#toElement(org.w3c.dom.Document)
		 */
		public Element toElement(Document document) {
			Element el = document.createElement(ELEMENT_OFFER_BINDING);
			// The offering name fills both the grouping and the label attributes, and primary is
			// always set to true.
			el.setAttribute(ATTR_GROUPING, offerName);
			el.setAttribute(ATTR_LABEL, offerName);
			el.setAttribute(ATTR_LICENSE_ID, licId);
			el.setAttribute(ATTR_OFF_ID, offId);
			el.setAttribute(ATTR_OFF_VER, tolerance);
			el.setAttribute(ATTR_PRIMARY, String.valueOf(true));
			return el;

		}
	}

}
