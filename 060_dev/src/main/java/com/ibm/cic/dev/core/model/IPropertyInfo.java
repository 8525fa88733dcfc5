/*
 * Describes one metadata property: its internal and display names, and its accepted values with
 * optional regular expressions. It also holds validators, a default, deprecation details, parent
 * and child properties, and the versions it is supported for. It is built up through its setters
 * and add methods. getProblems then checks a proposed value against the current property values
 * for a build compatibility version and gathers the resulting messages.
 */
package com.ibm.cic.dev.core.model;

import com.ibm.cic.common.core.internal.MessageCollector;
import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;
import java.util.Map;
import java.util.Set;
import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.Version;

/**
 * What is known about a metadata property: its name, values and the IM versions it applies to.
 */
public interface IPropertyInfo {

	/**
	 * The kinds of property, as named by the type attribute of the property map.
	 */
	public enum PropertyType {
		/**
		 * The text given to each constant is the type attribute value it stands for.
		 */
		REQUIRED("required"), SUGGESTED("suggested"), ADVANCED("advanced"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		private final String fName;

		private PropertyType(String name) {
			fName = name;
		}

		/**
		 * Gives the lower-case text, so REQUIRED prints as required, while name() still gives the
		 * constant name.
		 */
		public String toString() {
			return fName;
		}
	}


	public IPropertyValue[] getAcceptedValues();

	public void addAcceptedValue(String value, String display_name);

	public void addAcceptedValue(String value, String display_name, boolean userDefined, String regEx);

	/**
	 * The fullest form, which also marks the value as the default; the shorter overloads leave
	 * some of these settings out.
	 */
	public void addAcceptedValue(String value, String display_name, boolean userDefined, boolean isDefault, String regEx);

	public void addValidator(String methodName, String message, String severity);

	public String getInternalName();

	public String getDisplayName();

	public String getDescription(Version buildCompatibility);

	public boolean isSupported(Version ver);

	public boolean isSupported(VersionRange range);

	public void setBoolean(boolean defaultValue);

	public void setDefaultValue(String defaultValue);

	public boolean isAdvanced();

	public boolean isRequired();

	public boolean isSuggested();

	public void setParentPropertyId(String parentId);

	public void setExclusive(boolean exclusive);

	public String getDefaultValuesAsString();

	public void setRequirementMethod(String method, boolean unless);

	public void setDeprecationVersion(Version version);

	public void setDeprecationMessage(String message);

	/**
	 * The map holds the current property values keyed by property name, each as its XML item.
	 */
	public MessageCollector getProblems(final Map<String, IXMLTextModelItem> currentPropertyValues, final String proposedValue, final Version buildCompatibility);

	public void addChild(IPropertyInfo childPropertyInfo);

}
