package com.ibm.cic.dev.core.model.internal;

import com.ibm.cic.common.core.definitions.CommonDef;
import com.ibm.cic.common.core.internal.MessageCollector;
import com.ibm.cic.common.core.utils.NLS;
import com.ibm.cic.common.core.utils.Util;
import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;
import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.Messages;
import com.ibm.cic.dev.core.model.IPropertyContext;
import com.ibm.cic.dev.core.model.IPropertyInfo;
import com.ibm.cic.dev.core.model.IPropertyValue;
import com.ibm.cic.dev.core.model.util.PropertyUtils;
import com.ibm.cic.dev.core.utils.PropertyUtil;
import com.ibm.cic.dev.core.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.Version;

/**
 * contains information about a built in property
 * 
 */
public class PropertyInfo implements IPropertyInfo {

	private String id;
	private String displayName = null;
	private String description = null;
	private String defaultValue = null;
	private List<PropertyValue> acceptedValues = null;
	private VersionRange imTolerance = null;
	private Version deprecationVersion = null;
	private String fType = null;
	private String parentPropertyId = null;

	private boolean canBeUserDefined = false;
	private boolean isBoolean = false;
	private boolean valuesAreExclusive = false;
	private boolean isRequirementUnlessCondition = false;

	private String requirementMethod = null;
	private String deprecationMessage = null;

	/*
	 * A property can have 0 or more children
	 */
	private Set<IPropertyInfo> children;

	private List<PropertyValidator> validators = new ArrayList<PropertyValidator>();

	/**
	 * Instantiate list of accepted values.
	 * 
	 * @param id
	 * @param displayName
	 * @param description
	 * @param imTolerance
	 * @param type
	 */
	public PropertyInfo(String id, String displayName, String description, VersionRange imTolerance, String type) {
		this.id = id;
		this.displayName = displayName;
		this.description = description;
		this.imTolerance = imTolerance;
		this.fType = type;
		acceptedValues = new ArrayList<PropertyValue>();
		children = new HashSet<IPropertyInfo>();
	}


	/**
	 * Returns null rather than an empty array when no values have been added, so callers must
	 * check for null.
	 */
	public IPropertyValue[] getAcceptedValues() {
		if (acceptedValues.size() == 0) {
			return null;
		}
		IPropertyValue[] ret = new IPropertyValue[acceptedValues.size()];
		ret = acceptedValues.toArray(ret);
		return ret;
	}

	/**
	 * Add an accepted value.
	 * @param value
	 * @param display_name
	 */
	public void addAcceptedValue(String value, String display_name) {
		addAcceptedValue(value, display_name, false, false, null);
	}

	/**
	 * Add an accepted value for which an input control is displayed
	 * @param value
	 * @param display_name
	 * @param userDefined
	 * @param regEx
	 */
	public void addAcceptedValue(String value, String display_name, boolean userDefined, String regEx) {
		addAcceptedValue(value, display_name, userDefined, false, regEx);
	}

	/**
	 * Add an accepted value for which an input control is displayed
	 * @param value
	 * @param display_name
	 * @param userDefined
	 * @param isDefault
	 * @param regEx
	 */
	public void addAcceptedValue(String value, String display_name, boolean userDefined, boolean isDefault, String regEx) {
		PropertyValue valueObj = new PropertyValue(value, display_name);
		valueObj.setUserDefined(userDefined);
		valueObj.setDefault(isDefault);
		valueObj.setRegex(regEx);		

		// The flag is only ever set here and never cleared, so removing a user-defined value later
		// still leaves canBeUserDefined() true.
		if (userDefined) {
			canBeUserDefined = true;
		}

		// make sure value not already added
		if (!acceptedValues.contains(valueObj)) {
			acceptedValues.add(valueObj);
		}
	}

	/**
	 * unset an accepted value.
	 * @param internalName
	 */
	public void removeAcceptedValue(String internalName) {
		// Removes every entry with this internal name, not just the first; the iterator's remove
		// avoids a ConcurrentModificationException.
		Iterator<PropertyValue> i = acceptedValues.iterator();
		while (i.hasNext()) {
			PropertyValue val = i.next();
			if (val.getInternalName().equals(internalName)) {
				i.remove();
			}
		}		
	}

	/**
	 * Add a validator.
	 * @param methodName
	 * @param message
	 * @param severity
	 */
	public void addValidator(String methodName, String message, String severity) {
		PropertyValidator validator = new PropertyValidator(methodName, message, severity);
		validators.add(validator);
	}

	/**
	 * Returns the internal name of this property.
	 * 
	 * @return String
	 */
	public String getInternalName() {
		return this.id;
	}

	/**
	 * Returns the external name of this property.
	 * 
	 * @return String
	 */
	public String getDisplayName() {
		return PropertyUtils.translate(this.displayName);
	}

	/**
	 * returns the description of this property preceded by the supported IM versions
	 */
	public String getDescription(Version buildCompatibility) {

		// Builds HTML: a bold paragraph with the support message (and the deprecation message if a
		// version is set), followed by the translated description.
		StringBuffer buffer = new StringBuffer();
		
		buffer.append("<p>"); //$NON-NLS-1$
		buffer.append("<b>"); //$NON-NLS-1$
		
		buffer.append(getSupportMessage(false, false));
		if (deprecationVersion != null) {
			buffer.append(" "); //$NON-NLS-1$
			buffer.append(getDeprecationMessage());
		}
		buffer.append("</b>"); //$NON-NLS-1$
		buffer.append("</p>"); //$NON-NLS-1$

		buffer.append(PropertyUtils.translate(description));
		return buffer.toString();
	}

	/**
	 * Returns whether or not the specified version falls within the IM tolerance 
	 * for this property.
	 * 
	 * @param Version ver
	 * @return boolean
	 */
	public boolean isSupported(Version ver) {
		// imTolerance must be non-null here and in the support and deprecation messages, although
		// the constructor accepts null.
		return imTolerance.isIncluded(ver);
	}

	/**
	 * Returns whether or not the specified range overlaps the IM tolerance for 
	 * this property.
	 * 
	 * @param VersionRange range
	 * @return boolean
	 */
	public boolean isSupported(VersionRange range) {

		// Check if either end of the tolerated version range fits within the specified version range of IMs
		if (
				range.isIncluded( imTolerance.getMinimum() ) ||
				range.isIncluded( imTolerance.getMaximum() ) ) {
			return true;
		}

		// Check if there is overlap.  The max of the specified range will be within the min/max of the tolerated range.  
		if ( !imTolerance.isIncluded(range.getMaximum()) ) {
			return false;
		}

		return true;
	}

	/**
	 * returns true if this is a boolean property, false otherwise.
	 */
	public boolean isBoolean() {
		return isBoolean;
	}

	/**
	 * unsets isBoolean property.
	 */
	public void unsetBoolean() {
		isBoolean = false;
		// Boolean values are identified by internal name, so this removes the entries added by
		// setBoolean.
		removeAcceptedValue(CommonDef.True);
		removeAcceptedValue(CommonDef.False);
	}

	/**
	 * set this property as boolean.
	 */
	public void setBoolean(boolean defaultValue) {
		// Exactly one of the two values is marked default, so getDefaultValuesAsString yields that
		// one.
		isBoolean = true;
		if (defaultValue) {
			addAcceptedValue(CommonDef.True, CommonDef.True, false, true, null);
			addAcceptedValue(CommonDef.False, CommonDef.False, false, false, null);
		}
		else {
			addAcceptedValue(CommonDef.True, CommonDef.True, false, false, null);			
			addAcceptedValue(CommonDef.False, CommonDef.False, false, true, null);
		}
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	/**
	 * returns true if this property can be (re)defined by the user.
	 * @return
	 */
	public boolean canBeUserDefined() {
		return canBeUserDefined;
	}

	/**
	 * Returns whether or not this is an advanced property.
	 * 
	 * @return boolean
	 */
	public boolean isAdvanced() {
		if (this.fType != null && this.fType.equals("advanced")) { //$NON-NLS-1$
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Returns whether or not this property is required.
	 * 
	 * @return boolean
	 */
	public boolean isRequired() {
		// if the property is defined as advanced or suggested, return false.
		// else return true
		if (this.fType != null && !this.fType.equals("required")) { //$NON-NLS-1$
			return false;
		}
		else {
			return true;
		}
	}

	/**
	 * @return true if <property type="suggested" ... />, false otherwise
	 */
	public boolean isSuggested() {	
		if (this.fType != null && this.fType.equals("suggested"))  { //$NON-NLS-1$
			return true;
		}
		else {
			return false;
		}
	}

	
	private boolean isRequired(IPropertyContext context) {
		if (requirementMethod == null) {
			return false;
		}
		
		Object obj = PropertyUtil.invoke(requirementMethod, context);
		boolean condition = (obj != null) && Boolean.parseBoolean(obj.toString());

		// XOR flips the condition for "unless" rules. With unless=true and a condition of false,
		// the property is required; with unless=false it is required only when the condition is
		// true. A null result from the method counts as false.
		return isRequirementUnlessCondition ^ condition;
	
	}	
	
	/**
	 * sets the property id which this property is child of.
	 * @param parentId
	 */
	public void setParentPropertyId(String parentId) {
		parentPropertyId = parentId;
	}
	
	/**
	 * returns the property id which this property is child of.
	 * @return
	 */
	public String getParentPropertyId() {
		return parentPropertyId;
	}

	/**
	 * returns true if this property only can have one value.
	 * @return
	 */
	public boolean valuesAreExclusive() {
		// if property is boolean, it's got to be exclusive because you can't have
		// true and false.  Otherwise look at value of valuesAreExclusive
		if (isBoolean() || valuesAreExclusive) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * set whether or not this property is exclusive.
	 * @param exclusive
	 */
	public void setExclusive(boolean exclusive) {
		this.valuesAreExclusive = exclusive;
	}

	/**
	 * returns true if this property can be displayed
	 */
	public boolean isDisplayable() {
		if (displayName != null) {
			return true;
		}
		else {
			return false;
		}
	}

	public String getDefaultValuesAsString() {
		
		// Never returns null. An explicit default value wins. Otherwise default-marked accepted
		// values are joined with ", ". For example, defaults a and b give "a, b", or just "a" when
		// values are exclusive.
		StringBuffer buff = new StringBuffer();
		
		if (!StringUtil.isEmpty(this.defaultValue)) {
			buff.append(this.defaultValue);
		} else if (this.acceptedValues.size() > 0) {

			for (PropertyValue value : this.acceptedValues) {
				if (value.isDefault()) {
					if (buff.length() != 0) {
						buff.append(", "); //$NON-NLS-1$
					}
					buff.append(value.getInternalName());
					if (valuesAreExclusive()) {
						break;
					}
				}
			}
			
			// An exclusive property with no default-marked value falls back to its first accepted
			// value.
			if (valuesAreExclusive() && buff.length() == 0) {
				buff.append(this.acceptedValues.get(0).getInternalName());
			}
		}
		
		return buff.toString();		
	}

	public void setRequirementMethod(String method, boolean unless) {
		requirementMethod = method;
		isRequirementUnlessCondition = unless;
	}

	public void setDeprecationVersion(Version version) {
		deprecationVersion = version;
	}

	public void setDeprecationMessage(String message) {
		deprecationMessage = message;
	}
	
	public String getDeprecationMessage() {
		String message = PropertyUtils.translate(deprecationMessage);
		if (message == null || message.trim().length() == 0) {
			message = Messages.bind(Messages.IPropertyInfo_Deprecated, getInternalName(), this.imTolerance.getMaximum());
		}
		return message;
	}

	public String getSupportMessage() {
		return getSupportMessage(true, false);
	}

	/**
	 * Gets a message describing what versions of IM support the property.
	 * @param detailed if the message is verbose or not.
	 * @param useInternalName if the message should contain the internal or external name of the property.
	 * @return
	 */
	public String getSupportMessage(final boolean detailed, final boolean useInternalName) {
		String supportMessage = null;

		Version minimumVersion = this.imTolerance.getMinimum();
		// The minimum shown is raised to the minimum known version. For example, a tolerance
		// starting at 1.0 with a known minimum of 1.4 is reported as 1.4.
		final Version mimimumKnownVersion = CICDevCore.getDefault().getMinimumKnownVersion();

		// If the minimum known version is higher, use that instead.
		if (minimumVersion.compareTo(mimimumKnownVersion) < 0) {
			minimumVersion = mimimumKnownVersion;
		}

		// Construct a message differently based on what we have for minimum and maximum versions.
		if (this.imTolerance.getMaximum().getMajor() == Integer.MAX_VALUE) {
			if (detailed) {
				if (useInternalName) {
					supportMessage = NLS.bind(Messages.IPropertyInfo_detailedSupportMessage_NoMax, getInternalName(), minimumVersion);
				} else {
					supportMessage = NLS.bind(Messages.IPropertyInfo_detailedSupportMessage_NoMax, getDisplayName(), minimumVersion);
				}
			} else {
				supportMessage = NLS.bind(Messages.IPropertyInfo_supportedMessage_NoMax, minimumVersion);
			}
		} else {
			if (detailed) {
				if (useInternalName) {
					supportMessage = NLS.bind(Messages.IPropertyInfo_detailedSupportedMessage_MinAndMax, new Object[] {getInternalName(), minimumVersion, this.imTolerance.getMaximum()});
				} else {
					supportMessage = NLS.bind(Messages.IPropertyInfo_detailedSupportedMessage_MinAndMax, new Object[] { getDisplayName(), minimumVersion, this.imTolerance.getMaximum() });
				}
			} else {
				supportMessage = NLS.bind(Messages.IPropertyInfo_supportedMessage_MinAndMax, minimumVersion, this.imTolerance.getMaximum());
			}
		}

		return supportMessage;
	}
	
	public boolean valueIsValid(final Map<String, IXMLTextModelItem> currentPropertyValues, final String proposedValue, final Version buildCompatibility) {
		return(getValueProblems(new PropertyContext(this, currentPropertyValues, proposedValue, buildCompatibility)).isEmpty());
	}

	private MessageCollector getValueProblems(final IPropertyContext context) {
		final MessageCollector collector = new MessageCollector();
		final StringBuffer regEx = new StringBuffer();
		final StringBuffer staticValues = new StringBuffer();
		final List<String> values = PropertyUtils.toList(context.getProposedValue(), this.valuesAreExclusive);

		// An empty required value is reported on its own. Validators and accepted-value checks are
		// skipped, but the deprecation and support checks below still run.
		if (isRequired(context) && values.size() == 0) {
			// Severity 3 is an error and 2 a warning, the same numbers
			// PropertyValidator.getSeverity returns.
			collector.addMessage(3, "IPropertyInfo_invalidValue_Required", Messages.bind(Messages.IPropertyInfo_invalidValue_Required, getInternalName())); //$NON-NLS-1$
		} else {
			// Check the validators
			for (PropertyValidator validator : validators) {
				String methodName = validator.getMethodName();
				Object obj = PropertyUtil.invoke(methodName, context);
				// A validator that returns null adds no message; only a result that does not parse
				// as true reports a problem.
				if (obj != null) {
					if (!Boolean.parseBoolean(obj.toString())) {
						String message = Messages.bind(PropertyUtils.translate(validator.getMessage()), getInternalName(), context.getProposedValue());
						collector.addMessage(validator.getSeverity(), methodName, message);
					}
				}
			}

			// Check that all values are valid
			int i = 0;
			while (i < values.size()) {
				boolean valueIsValid = false;
				String currentValue = values.get(i);
				
				// Compare the current value against each accepted value
				for (final Iterator iterator = this.acceptedValues.iterator(); iterator.hasNext();) {
					final PropertyValue pvalue = (PropertyValue) iterator.next();

					// Only add to the regEx or staticValues on the first iteration
					if (i == 0 && pvalue.getRegex() != null) {
						append(regEx, pvalue.getRegex());
					} else if (i == 0 && !pvalue.isUserDefined()) {
						append(staticValues, pvalue.getInternalName());
					}

					if (pvalue.isUserDefined() && pvalue.matchesRegex(currentValue) || !pvalue.isUserDefined() && pvalue.getInternalName().equals(currentValue)) {
						valueIsValid = true;
					}
				}
				
				// Current value didn't match anything
				if (!valueIsValid) {
					if (regEx.length() > 0 && staticValues.length() > 0) {
						final String message = Messages.bind(Messages.IPropertyInfo_invalidValue_StaticAndRegex,
								new String[] { getInternalName(), currentValue, staticValues.toString(), regEx.toString() });
						// The value is part of the message id, so each distinct invalid value gets
						// its own entry.
						final String messageId = "IPropertyInfo_invalidValue_StaticAndRegex_" + currentValue; //$NON-NLS-1$
						collector.addMessage(3, messageId, message);
					} else if (regEx.length() > 0) {
						final String message = Messages.bind(Messages.IPropertyInfo_invalidValue_Regex, 
								new String[] { getInternalName(), currentValue, regEx.toString() });
						final String messageId = "IPropertyInfo_invalidValue_Regex_" + currentValue; //$NON-NLS-1$
						collector.addMessage(3, messageId, message);
					} else if (staticValues.length() > 0) {
						final String message = Messages.bind(Messages.IPropertyInfo_invalidValue_Static,
								new String[] { getInternalName(), currentValue, staticValues.toString() });
						final String messageId = "IPropertyInfo_invalidValue_Static_" + currentValue; //$NON-NLS-1$
						collector.addMessage(3, messageId, message);
					}
				}
				
				i++;
			}
		}
		
		// Test for "deprecated" and "unsupported" values.
		final Version imCompatibility = context.getBuildCompatibility();
		// The deprecation warning appears only when a non-blank value is proposed.
		if (isDeprecated(imCompatibility) && context.getProposedValue() != null && context.getProposedValue().trim().length() != 0) {
			collector.addMessage(2, "deprecated", getDeprecationMessage()); //$NON-NLS-1$
		}
		// Proposing exactly the default string does not trigger the unsupported warning.
		if (!this.isSupported(imCompatibility) &&
				!matchesDefaultValue(context.getProposedValue())) {
			collector.addMessage(2, "unsupported", getSupportMessage(true, true)); //$NON-NLS-1$
		}

		return collector;
	}

	/**
	 * Test if what the value being edited now(proposedValue) matches the existing(or default) value of this property.
	 * @param proposeValue
	 * @return true if they are the same, otherwise false.
	 */
	private boolean matchesDefaultValue(final String proposedValue) {
		String _defaultValue = getDefaultValuesAsString();
		return (proposedValue == null && _defaultValue == null || (proposedValue != null && _defaultValue != null && proposedValue.equals(_defaultValue)))? true: false;
	}

	public MessageCollector getProblems(final Map<String, IXMLTextModelItem> currentPropertyValues, final String proposedValue, final Version buildCompatibility) {
		return(getValueProblems(new PropertyContext(this, currentPropertyValues, proposedValue, buildCompatibility)));
	}
	
	/**
	 * Appends str to buffer, adding a comma to the buffer if there is already something there.
	 * @param buffer
	 * @param str
	 * @return
	 */
	private StringBuffer append(StringBuffer buffer, String str) {
		if (buffer.length() != 0) {
			buffer.append(", "); //$NON-NLS-1$
		}
		buffer.append(str);
		return buffer;
	}
	
	/**
	 * returns whether or not this property matches the specified type.
	 */
	public boolean isOfType(PropertyType type) {
		if (this.fType == null) {
			// the default type is required
			return type.equals(PropertyType.REQUIRED);
		}
		else {
			return this.fType.equals(type.toString());
		}
	}

	/**
	 * Returns whether or not this property is deprecated in the IM with the specified version.
	 * 
	 * @param buildCompatibility
	 * @return
	 */
	public boolean isDeprecated(Version buildCompatibility) {
		// Deprecated from deprecationVersion onward, inclusive; buildCompatibility must be
		// non-null when a deprecation version is set.
		if (deprecationVersion != null && buildCompatibility.compareTo(deprecationVersion) >= 0) {
			return true;
		}
		return false;
	}
	

	public void addChild(IPropertyInfo childPropertyInfo) {
		// The set uses equals and hashCode, so children with the same internal name are kept once.
		this.children.add(childPropertyInfo);
	}
	
	public Set<IPropertyInfo> getChildren() {
		// Returns the live set, so changes made by the caller affect this property.
		return this.children;
	}


	
	/** Checks if this object is equal to the specified object.
	 * Two IPropertyInfo objects are considered to be equal if 
	 * their internal name is identical.
	 */
    public boolean equals(Object obj)
    {
    	boolean result = false;
        if (obj instanceof PropertyInfo)
        {
        	PropertyInfo that = (PropertyInfo)obj;
            // Equality uses only the internal name, which is consistent with hashCode below.
            result = this.getInternalName().equals(that.getInternalName());
        }
        return result;
    }
    
    
    
	/**
	 * Returns a hash code value for the object which is the hash code 
	 * for the string which is the internal name of the property.
	 */
	public int hashCode() 
	{
		return Util.hashCode( this.id );
	}
	
}
