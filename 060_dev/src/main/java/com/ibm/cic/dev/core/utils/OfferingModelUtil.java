package com.ibm.cic.dev.core.utils;

import com.ibm.cic.common.core.model.FeatureKind;
import com.ibm.cic.common.core.repository.nls.ContentResourceManager;
import com.ibm.cic.common.core.utils.NLS;
import com.ibm.cic.common.xml.core.CicXMLCore;
import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;
import com.ibm.cic.dev.core.Messages;
import com.ibm.cic.dev.core.im.VersionedOfferingProperties;
import com.ibm.cic.dev.core.model.IAuthorProject;
import com.ibm.cic.dev.core.model.IAuthorPropertiesFile;
import com.ibm.cic.dev.core.model.IAuthorProperty;
import com.ibm.cic.dev.core.model.IPropertyInfo;

import java.util.Hashtable;
import java.util.Map;

/**
 * Utility methods related to the Offering model.
 */
public class OfferingModelUtil {
	
	/** Offering property patterns that are not allowed in an extension offering */
	private static final String[] invalidExtensionOfferingPropertyPatterns = {
			"default.(.*\\.)?location.*", "default\\.(.*\\.)?commonlocation.*", "default\\.(.*\\.)?profile" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	
	/*
	 * Hashtable of Properties from the offering XMLTextModelItem.
	 * 
	 * @param offering XMLTextModelItem representing the offering.
	 * 
	 * @return Map of properties where the key is the name of the property and its hash value is the properties XMLTextModelItem.
	 */
	public static Map<String, IXMLTextModelItem> getOfferingProperties(IXMLTextModelItem offering) {
		// Two property elements with the same name keep only the later one in the returned array.
		// The map is newly built, so callers can change the model while iterating its keys.
		Map<String, IXMLTextModelItem> ret = new Hashtable<String, IXMLTextModelItem>();
		if(offering != null) {
			IXMLTextModelItem properties[] = offering.getChildrenByName("property"); //$NON-NLS-1$
			for(IXMLTextModelItem property: properties) {
				// Hashtable rejects null keys and values, so a property with no readable name
				// cannot be stored here.
				if(property.getAttributeValue("name") != null) { //$NON-NLS-1$
					ret.put(property.getAttributeValue("name"), property); //$NON-NLS-1$
				}
			}
			// A null offering yields an empty map, never null.
			return ret;
		} else {
			return ret;
		}
	}
	
	/*
	 * Get the value of a property defined in the offering of modelItem.
	 * First search the offering's <property> entries.
	 * If not specified, then search the default properties based on the spec version of
	 * the offering.
	 * Note: In default properties, if "@" is found as the first character in the value
	 * it is interpreted as a "directive" and the rest of the value is an offering
	 * property. Compute the value from this offering property.
	 * 
	 * @param offering XMLTextModelItem representing the offering.
	 * @param propertyName a String representing the name of the property to retrieve.
	 * @return property value (or null if the property does not exist).
	 */
	public static String getOfferingPropertyValue(IXMLTextModelItem offering, String propertyName) {
		String propertyValue = null;

		// The map is built before the name check so a null offering still yields an empty map, and
		// the result is null.
		Map<String,IXMLTextModelItem> offeringProperties = getOfferingProperties(offering);
		if(propertyName != null) {
			IXMLTextModelItem singleProperty = offeringProperties.get(propertyName);
			if(singleProperty != null) {
				propertyValue = singleProperty.getAttributeValue("value"); //$NON-NLS-1$
			}
			// An explicit but empty value counts as unset and falls through to the versioned
			// default.
			if(StringUtil.isEmpty(propertyValue)) {
				propertyValue = getDefaultOfferingPropertyValue(offering, propertyName);
			}
		}
		return propertyValue;
	}
	
	/*
	 * Get the default value of a property defined in the offering of modelItem.
	 * Use default properties based on the spec version of the offering.
	 * Note: In default properties, if "@" is found as the first character in the value
	 * it is interpreted as a "directive" and the rest of the value is an offering
	 * property. Compute the value from this offering property.
	 * 
	 * @param offering XMLTextModelItem representing the offering.
	 * @param propertyName a String representing the name of the property to retrieve.
	 * @return default property value (or null if the property does not exist).
	 */
	public static String getDefaultOfferingPropertyValue(IXMLTextModelItem offering, String propertyName) {
		String defaultPropertyValue = null;
		IPropertyInfo propertyInfo = VersionedOfferingProperties.getPropertyInfo(propertyName);
		if (propertyInfo != null) {
			defaultPropertyValue = propertyInfo.getDefaultValuesAsString();
			// "@name" in a default means "use the offering's value of name". For example,
			// "@offering.x" returns whatever offering.x resolves to. A lone "@" is kept as a
			// literal value. This calls back into getOfferingPropertyValue, so "@" defaults must
			// not form a cycle or the recursion never ends.
			if(!StringUtil.isEmpty(defaultPropertyValue) && defaultPropertyValue.startsWith("@") && defaultPropertyValue.length() > 1) { //$NON-NLS-1$
				String referencedPropertyName = defaultPropertyValue.substring(1);
				defaultPropertyValue = getOfferingPropertyValue(offering, referencedPropertyName);
			}
		}
		// An empty default is reported as null, so callers only have to test for null.
		return StringUtil.isEmpty(defaultPropertyValue) ? null : defaultPropertyValue;
	}
	
	/*
	 * Once an offering has been modified it cannot be fully identified as an extension offering.
	 * Check for the presence of values that are not allowed in an extension offering.
	 * 
	 * @param offering XMLTextModelItem representing the offering.
	 * @return <code>true</code> if the offering contains no values that are disallowed in an extension offering.
	 */
	public static boolean isExtensionOffering(IXMLTextModelItem offering) {
		Map<String,IXMLTextModelItem> properties = getOfferingProperties(offering);
		// String.matches tests the whole name. For example, "default.profile" matches the third
		// pattern, but "my.default.profile" matches none.
		for(String propertyName: properties.keySet()) {
			for(String pattern: invalidExtensionOfferingPropertyPatterns) {
				if(propertyName.matches(pattern)) {
					return false;
				}
			}
		}
		return true;
	}
	
	/*
	 * Get the Offering's attribute value.
	 * 
	 * @param offering XMLTextModelItem representing the offering.
	 * @param attributeName a String representing the name of the attribute to retrieve.
	 * @return String value of the attribute.
	 */
	public static String getOfferingAttribute(IXMLTextModelItem offering, String attributeName) {
		String attributeValue = null;
		if(offering != null) {
			attributeValue = offering.getAttributeValue(attributeName);
		}

		return attributeValue;
	}
	
	/*
	 * Set the Offering's attribute value.
	 * 
	 * @param offering XMLTextModelItem representing the offering.
	 * @param attributeName a String representing the name of the attribute to set.
	 * @param value a String representing the value to set the attribute to.
	 * @return boolean whether or not the attribute value was set.
	 */
	public static boolean setOfferingAttribute(IXMLTextModelItem offering, String attributeName, String value) {
		boolean isDirty = false;

		String currentValue = getOfferingAttribute(offering, attributeName);
		// Writes only when the value really changes. Null and null count as equal, null and "" do
		// not. A null offering or an empty attribute name always returns false.
		if(offering != null && !StringUtil.isEmpty(attributeName) && !StringUtil.matches(value, currentValue)) {
			offering.setAttributeValue(attributeName, value);
			isDirty = true;
		}
		
		return isDirty;
	}
	
	/*
	 * Get the Offering's child XMLTextModelItem of the specified type.
	 * 
	 * @param offering XMLTextModelItem representing the offering.
	 * @param childName the name of the child element type.
	 * @return XMLTextModelItem of the child element (null if the child doesn't exist).
	 */
	public static IXMLTextModelItem getOfferingChild(IXMLTextModelItem offering, String childName) {
		if(offering != null && childName != null) {
			IXMLTextModelItem children[] = offering.getChildrenByName(childName);
			// One matching child is expected. Several throw IllegalArgumentException, and none
			// yields null.
			if(children.length != 0) {
				if(children.length > 1) {
					throw new IllegalArgumentException(NLS.bind(Messages.OfferingModel_offeringChildException, childName));
				}
				return children[0];
			}
		}

		return null;
	}
	
	/*
	 * Get the Offering's child XMLTextModelItem's attribute of the specified type.
	 * 
	 * @param offering XMLTextModelItem representing the offering.
	 * @param childName the name of the child element type.
	 * @param attributeName the name of the child's attribute.
	 * @return String value of the child element's attribute (null if the child doesn't exist).
	 */
	public static String getOfferingChildAttribute(IXMLTextModelItem offering, String childName, String attributeName) {
		IXMLTextModelItem child = getOfferingChild(offering, childName);
		if(child != null) {
			return child.getAttributeValue(attributeName);
		}
		
		return null;
	}
	
	/*
	 * Remove the Offering's child XMLTextModelItem's attribute of the specified type.
	 * 
	 * @param offering XMLTextModelItem representing the offering.
	 * @param childName the name of the child element type.
	 * @param attributeName the name of the child's attribute to remove.
	 * @return boolean whether or not the attribute value was removed.
	 */
	public static boolean removeOfferingChildAttribute(IXMLTextModelItem offering, String childName, String attributeName) {
		boolean isDirty = false;

		IXMLTextModelItem child = getOfferingChild(offering, childName);
		if(child != null && child.hasAttribute(attributeName)) {
			child.removeAttribute(attributeName);
			isDirty = true;
		}
		
		return isDirty;
	}
	
	/*
	 * Set the Offering's child XMLTextModelItem's attribute of the specified type.
	 * 
	 * @param offering XMLTextModelItem representing the offering.
	 * @param childName the name of the child element type.
	 * @param attributeName the name of the child's attribute to set.
	 * @param value a String representing the new value of the attribute.
	 * @return boolean whether or not the attribute value was set.
	 */
	public static boolean setOfferingChildAttribute(IXMLTextModelItem offering, String childName, String attributeName, String value) {
		boolean isDirty = false;

		IXMLTextModelItem child = getOfferingChild(offering, childName);
		if(child != null) {
			// The child is looked up again here, which is the same element as child above.
			String currentValue = getOfferingChildAttribute(offering, childName, attributeName);
			if(!StringUtil.isEmpty(attributeName) && !StringUtil.matches(value, currentValue)){
				child.setAttributeValue(attributeName, value);
				isDirty = true;
			}
		} else {
			// If the child is missing it is created and appended, so offering must be non-null on
			// this path. Creating always reports a change.
			IXMLTextModelItem newChild = CicXMLCore.getDefault().createItem(childName);
			newChild.setAttributeValue(attributeName, value);
			offering.addChild(newChild);
			isDirty = true;
		}
		
		return isDirty;
	}
	
	/*
	 * Get the Offering's child XMLTextModelItem's cdata value of the specified type.
	 * 
	 * @param offering XMLTextModelItem representing the offering.
	 * @param childName the name of the child element type.
	 * @return String the value of the cdata (null if the child doesn't exist).
	 */
	public static String getOfferingChildCDATA(IXMLTextModelItem offering, String childName) {
		IXMLTextModelItem child = getOfferingChild(offering, childName);
		if(child != null) {
			return child.getElementCDATA();
		}

		return null;
	}
	
	/*
	 * Set the Offering's child XMLTextModelItem's cdata value of the specified type.
	 * 
	 * @param offering XMLTextModelItem representing the offering.
	 * @param childName the name of the child element type.
	 * @param data the String value of the cdata to set.
	 * @return boolean whether or not the cdata value was set.
	 */
	public static boolean setOfferingChildCDATA(IXMLTextModelItem offering, String childName, String data) {
		boolean isDirty = false;

		// Same rule as setOfferingChildAttribute: an unchanged value is a no-op, and a missing
		// child is created and appended to offering.
		IXMLTextModelItem child = OfferingModelUtil.getOfferingChild(offering, childName);
		if(child != null) {
			String currentData = OfferingModelUtil.getOfferingChildCDATA(offering, childName);
			if(!StringUtil.matches(data, currentData)){
				child.setElementCDATA(data);
				isDirty = true;
			}
		} else {
			IXMLTextModelItem newChild = CicXMLCore.getDefault().createItem(childName);
			newChild.setElementCDATA(data);
			offering.addChild(newChild);
			isDirty = true;
		}
		
		return isDirty;
	}
	
	/*
	 * Add or update the Offering's property child XMLTextModelItem of the specified name with the specified value.
	 * If the value is null, empty or equal to the default value, the property is removed.  If the property
	 * already exists with the specified value then do nothing.
	 * 
	 * @param offering XMLTextModelItem representing the offering.
	 * @param name the name of the property to set.
	 * @param value the String value of the property to set.
	 * @return boolean whether or not the property was modified in any way.
	 */
	public static boolean addOrUpdateOfferingProperty(IXMLTextModelItem offering, String name, String value) {
		boolean isDirty = false;
		Map<String, IXMLTextModelItem> offeringProperties = getOfferingProperties(offering);
		// The default is read before any change. An explicit entry equal to the default is dropped
		// so that the default applies. For example, with default "X", setting "X" removes the
		// entry, and reads still return "X".
		String defaultValue = OfferingModelUtil.getDefaultOfferingPropertyValue(offering, name);
		
		// If the value is equal to the default value then the existing property entry should be deleted.
		if((!StringUtil.isEmpty(value) && (defaultValue == null || !defaultValue.equals(value)))) {
			// Add or update the offering property
			if(offeringProperties.containsKey(name)) {
				IXMLTextModelItem item = offeringProperties.get(name);
				// Rewriting the same value is not reported as a change.
				if(!value.equals(item.getAttributeValue("value"))) { //$NON-NLS-1$
					item.setAttributeValue("value", value); //$NON-NLS-1$
					isDirty = true;
				}
			} else {
				IXMLTextModelItem item = CicXMLCore.getDefault().createItem("property"); //$NON-NLS-1$
				item.setAttributeValue("name", name); //$NON-NLS-1$
				item.setAttributeValue("value", value); //$NON-NLS-1$
				// The new property is appended after the offering's other children.
				offering.addChild(item);
				isDirty = true;
			}
		} else {
			// The value is empty or equal to the default, so remove that property.
			isDirty = OfferingModelUtil.removeOfferingProperty(offering, name);
		}

		return isDirty;
	}

	/*
	 * Remove the Offering's property child XMLTextModelItem of the specified name.
	 * 
	 * @param offering XMLTextModelItem representing the offering.
	 * @param name the name of the property to remove.
	 * @return boolean whether or not the property was removed.
	 */
	public static boolean removeOfferingProperty(IXMLTextModelItem offering, String name) {
		boolean isDirty = false;

		if (name != null) {
			// Only the entry kept by getOfferingProperties is removed. If the name appears twice,
			// the earlier entry remains and becomes visible.
			IXMLTextModelItem item = OfferingModelUtil.getOfferingProperties(offering).get(name);
			if(item != null) {
				// It is detached through its own parent, which is the offering that listed it.
				item.getParent().removeChild(item);
				isDirty = true;
			}
		}
		
		return isDirty;
	}
	
	/*
	 * Get a list of all the properties featured in the offering that are not valid in an extension offering.
	 * 
	 * @param offering XMLTextModelItem representing the offering.
	 * @return String representing a new-line delimited list of the display names of those properties.
	 */
	public static String getInvalidExtensionOfferingProperties(IXMLTextModelItem offering) {
		StringBuffer sb = new StringBuffer();
		// Order follows Hashtable key iteration, which is unspecified. A name matching several
		// patterns is listed once per pattern. Every line ends in '\n', and the result is "" when
		// nothing matches.
		for(String propertyName: OfferingModelUtil.getOfferingProperties(offering).keySet()) {
			for(String pattern: invalidExtensionOfferingPropertyPatterns) {
				if(propertyName.matches(pattern)) {
					IPropertyInfo prop = VersionedOfferingProperties.getPropertyInfo(propertyName);
					sb.append(prop != null ? prop.getDisplayName() : propertyName);
					sb.append('\n');
				}
			}
		}
		return sb.toString();
	}
	
	/*
	 * Remove all properties in the offering that are not valid in an extension offering.
	 * 
	 * @param offering XMLTextModelItem representing the offering.
	 * @return boolean whether or not any of the properties were removed.
	 */
	public static boolean removeInvalidExtensionOfferingProperties(IXMLTextModelItem offering) {
		boolean isDirty = false;
		// Iterates a fresh map, so removals from the model here do not disturb this loop.
		for(String propertyName: OfferingModelUtil.getOfferingProperties(offering).keySet()) {
			for(String pattern: invalidExtensionOfferingPropertyPatterns) {
				if(propertyName.matches(pattern)) {
					if(OfferingModelUtil.removeOfferingProperty(offering, propertyName) && !isDirty) {
						isDirty = true;
					}
				}
			}
		}
		return isDirty;
	}
	
	/*
	 * A human-readable offering version
	 * 
	 * @param offering XMLTextModelItem representing the offering.
	 * @return returns the human-readable offering version.
	 */
	public static String getDisplayableOfferingVersion(IXMLTextModelItem offering) {
		return getOfferingChildAttribute(offering, "information", "version"); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	/*
	 * Get the EFD Version of the offering.
	 * 
	 * @param offering XMLTextModelItem representing the offering.
	 * @return returns the offering's EFD version.
	 */
	public static String getEfdVersion(IXMLTextModelItem offering) {
		// An absent or empty offering.efdVersion falls back to the version attribute of the
		// information child.
		String efdVersion = OfferingModelUtil.getOfferingPropertyValue(offering, "offering.efdVersion"); //$NON-NLS-1$
		if(StringUtil.isEmpty(efdVersion)) {
			efdVersion = OfferingModelUtil.getDisplayableOfferingVersion(offering);
		}
		return efdVersion;
	}
	
	/*
	 * Set the EFD Version of the offering.
	 * 
	 * @param offering XMLTextModelItem representing the offering.
	 * @param value the String value of the EFD version.
	 * @return boolean whether or not the EFD version was set.
	 */
	public static boolean setEfdVersion(IXMLTextModelItem offering, String value) {
		boolean isDirty = false;
		// value must be non-null. An unchanged effective EFD version is a no-op.
		if(!value.equals(OfferingModelUtil.getEfdVersion(offering))) {
			if (value.equals(OfferingModelUtil.getDisplayableOfferingVersion(offering))) {
				isDirty = OfferingModelUtil.removeOfferingProperty(offering, "offering.efdVersion"); //$NON-NLS-1$
			} else {
				isDirty = OfferingModelUtil.addOrUpdateOfferingProperty(offering, "offering.efdVersion", value); //$NON-NLS-1$
			}
		}
		return isDirty;
	}
	
	/*
	 * Get the offering's ID.
	 * 
	 * @param offering XMLTextModelItem representing the offering.
	 * @return String value of the offering id.
	 */
	public static String getOfferingId(IXMLTextModelItem offering) {
		return getOfferingAttribute(offering, "id"); //$NON-NLS-1$
	}
	
	/*
	 * Get the offering's Display Name.
	 * 
	 * @param offering XMLTextModelItem representing the offering.
	 * @return String value of the offering display name.
	 */
	public static String getOfferingDisplayName(IXMLTextModelItem offering) {
		return getOfferingChildAttribute(offering, "information", "name"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/*
	 * Get the value of the offering display name as it is defined in the offering NL files.
	 * 
	 * @param project IAuthorProject representing the authoring project.
	 * @param offering XMLTextModelItem representing the offering.
	 * @return String value of the value in the offering NL files.
	 */
	public static String getOfferingDisplayNameFromOfferingNLFiles(IAuthorProject project, IXMLTextModelItem offering) {
		String sourceValue = getOfferingChildAttribute(offering, "information", "name"); //$NON-NLS-1$ //$NON-NLS-2$
		// A missing name stays null. Otherwise the NL lookup returns the name itself when it
		// cannot resolve it.
		return sourceValue != null ? getValueFromOfferingNLFiles(project, sourceValue) : sourceValue;
	}

	/*
	 * Set the offering's Display Name.
	 * 
	 * @param offering XMLTextModelItem representing the offering.
	 * @param value the String value of the offering display name.
	 * @return boolean whether or not the display name was set.
	 */
	public static boolean setOfferingDisplayName(IXMLTextModelItem offering, String value) {
		return setOfferingChildAttribute(offering, "information", "name", value); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	/*
	 * Remove the offering's Display Name.
	 * 
	 * @param offering XMLTextModelItem representing the offering.
	 * @return boolean whether or not the display name was removed.
	 */
	public static boolean removeOfferingDisplayName(IXMLTextModelItem offering) {
		return removeOfferingChildAttribute(offering, "information", "name"); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	/*
	 * Get the offering's runtime Version.
	 * 
	 * @param offering XMLTextModelItem representing the offering.
	 * @return String value of the offering's runtime version.
	 */
	public static String getOfferingVersion(IXMLTextModelItem offering) {
		return getOfferingAttribute(offering, "version"); //$NON-NLS-1$
	}
	
	/*
	 * Get the offering's Display Version.
	 * 
	 * @param offering XMLTextModelItem representing the offering.
	 * @return String value of the offering's display version.
	 */
	public static String getOfferingDisplayVersion(IXMLTextModelItem offering) {
		return getOfferingChildAttribute(offering, "information", "version"); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	/*
	 * Set the offering's Display Version.
	 * 
	 * @param offering XMLTextModelItem representing the offering.
	 * @param value the String value of the display version.
	 * @return boolean whether or not the version was modified.
	 */
	public static boolean setOfferingDisplayVersion(IXMLTextModelItem offering, String value) {
		return setOfferingChildAttribute(offering, "information", "version", value); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	/*
	 * Remove the offering's Display Version.
	 * 
	 * @param offering XMLTextModelItem representing the offering.
	 * @return boolean whether or not the version was removed.
	 */
	public static boolean removeOfferingDisplayVersion(IXMLTextModelItem offering) {
		return removeOfferingChildAttribute(offering, "information", "version"); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	/*
	 * Get the offering's Description.
	 * 
	 * @param offering XMLTextModelItem representing the offering.
	 * @return String value of the offering's description.
	 */
	public static String getOfferingDescription(IXMLTextModelItem offering) {
		return getOfferingChildCDATA(offering, "information"); //$NON-NLS-1$
	}
	
	/*
	 * Set the offering's Description.
	 * 
	 * @param offering XMLTextModelItem representing the offering.
	 * @param value the String value of the description.
	 * @return boolean whether or not the offering's description was set. 
	 */
	public static boolean setOfferingDescription(IXMLTextModelItem offering, String value) {
		return setOfferingChildCDATA(offering, "information", value); //$NON-NLS-1$
	}
	
	/*
	 * Get the feature's ID.
	 * 
	 * @param feature XMLTextModelItem representing the feature.
	 * @return String value of the feature's id.
	 */
	public static String getFeatureId(IXMLTextModelItem feature) {
		// feature must be non-null, unlike the offering helpers.
		return feature.getAttributeValue("id"); //$NON-NLS-1$
	}
	
	/*
	 * Get the feature's kind.  (featureKind or bundleKind).
	 * 
	 * @param featureOrFeatureGroup XMLTextModelItem representing the feature or feature group.
	 * @return FeatureKind of the feature.
	 */
	public static FeatureKind getFeatureKind(IXMLTextModelItem featureOrFeatureGroup) {
		String featureKind = featureOrFeatureGroup.getAttributeValue("kind"); //$NON-NLS-1$
		// A missing kind attribute yields null instead of a FeatureKind.
		return featureKind != null ? FeatureKind.nameToFeatureKind(featureKind) : null; 
	}

	/*
	 * Get the feature's Display Name.
	 * 
	 * @param featureOrFeatureGroup XMLTextModelItem representing the feature.
	 * @return String value of the feature's display name.
	 */
	public static String getFeatureDisplayName(IXMLTextModelItem featureOrFeatureGroup) {
		// Only the first information child is used. Unlike getOfferingChild, extra children do not
		// throw.
		IXMLTextModelItem informationElement[] = featureOrFeatureGroup.getChildrenByName("information"); //$NON-NLS-1$
		if(informationElement != null && informationElement.length > 0) {
			String sourceValue = informationElement[0].getAttributeValue("name"); //$NON-NLS-1$
			return sourceValue;
		}
		
		return null;
	}
	
	/*
	 * Get the value of the feature display name as it is defined in the offering NL files.
	 * 
	 * @param proj IAuthorProject representing the authoring project.
	 * @param featureOrFeatureGroup XMLTextModelItem representing the feature.
	 * @return String value of the value in the offering NL files.
	 */
	public static String getFeatureDisplayNameFromOfferingNLFiles(IAuthorProject proj, IXMLTextModelItem featureOrFeatureGroup) {
		String sourceValue = getFeatureDisplayName(featureOrFeatureGroup);
		if(sourceValue != null) {
			return getValueFromOfferingNLFiles(proj, sourceValue);
		}
		
		return null;
	}

	/*
	 * Get the value from the offering NL Files.
	 * 
	 * @param project IAuthorProject representing the authoring project.
	 * @param value String value of the property to retrieve.
	 * @return String value of the value in the offering NL files.
	 */
	public static String getValueFromOfferingNLFiles(IAuthorProject project, String value) {
		// Resolves only NL keys, against the project's messages.properties. With no project, a
		// non-key value, no file or no entry, the input is returned unchanged.
		if(project != null && ContentResourceManager.isNLKey(value)) {
			IAuthorPropertiesFile propertiesFile = project.getOfferingPropertiesFile("messages.properties"); //$NON-NLS-1$
			if(propertiesFile != null) {
				IAuthorProperty authorProperty = propertiesFile.getProperty(value);
				if(authorProperty != null) {
					return authorProperty.getValue();
				}
			}
		}

		return value;
	}
}
