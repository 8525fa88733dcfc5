/*
 * Fills one license-text extension point on a plugin with license file entries and
 * license-to-offering bindings. Each setter call appends one child to that point, and nothing is
 * replaced, so repeated calls add more elements. The elements are written when the plugin is
 * serialized.
 */
package com.ibm.cic.dev.core.model.plugin;

import com.ibm.cic.dev.core.model.IDOMSerializable;

import org.eclipse.osgi.service.resolver.VersionRange;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CICLicenseTextExt implements ICICLicenseTextFileExtension {

	private IAuthorExtensionPoint fPoint;

	public CICLicenseTextExt(IAuthorPlugin plugin) {
		// Creating the point here ties this object to exactly one extension element on the plugin.
		this.fPoint = plugin.createExtensionPoint(ICICLicenseTextFileExtension.POINT_ID);
	}
	
	public void setLicenseFileInfo(String filePath, String licId) {
		fPoint.addChild(new LicenseFileElement(filePath, licId));
	}

	public void setOfferingBindingInfo(String licenseId, String offeringId, String offeringName, VersionRange tolerance) {
		// The version range is stored in string form, so tolerance must not be null.
		fPoint.addChild(new LicenseOfferingBinding(licenseId, offeringId, tolerance.toString(), offeringName));
	}

	/**
	 * Serializes to a license element carrying the file path and license id.
	 */
	public static class LicenseFileElement implements IDOMSerializable {

		private String file;
		private String id;
		
		public LicenseFileElement(String filePath, String licId) {
			this.file = filePath;
			this.id = licId;
		}
		
		public Element toElement(Document document) {
			Element el = document.createElement(ICICLicenseTextFileExtension.ELEMENT_LICENSE);
			el.setAttribute(ICICLicenseTextFileExtension.ATTR_FILE, this.file);
			el.setAttribute(ICICLicenseTextFileExtension.ATTR_LICENSE_ID, this.id);
			return el;
		}
		
	}

	public static class LicenseOfferingBinding  implements IDOMSerializable {

		private String licId;
		private String offId;
		private String tolerance;
		private String offerName;
		public LicenseOfferingBinding(String licenseId, String offeringId, String offeringTolerance, String offeringName) {
			this.licId = licenseId;
			this.offId = offeringId;
			this.tolerance = offeringTolerance;
			this.offerName = offeringName;
		}
		
		public Element toElement(Document document) {
			Element el = document.createElement(ICICLicenseTextFileExtension.ELEMENT_OFFER_BINDING);
			// The offering name serves as both grouping and label, and every binding is marked
			// primary with the text "true".
			el.setAttribute(ICICLicenseTextFileExtension.ATTR_GROUPING, this.offerName);
			el.setAttribute(ICICLicenseTextFileExtension.ATTR_LABEL, this.offerName);
			el.setAttribute(ICICLicenseTextFileExtension.ATTR_LICENSE_ID, this.licId);
			el.setAttribute(ICICLicenseTextFileExtension.ATTR_OFF_ID, this.offId);
			el.setAttribute(ICICLicenseTextFileExtension.ATTR_OFF_VER, this.tolerance);		
			el.setAttribute(ICICLicenseTextFileExtension.ATTR_PRIMARY, String.valueOf(true));
			return el;
		}
	}
}
