/*
 * Loads the offering property catalogue from maps/properties.xml in this plugin's bundle into a
 * static map of PropertyInfo objects keyed by name, and answers which properties apply to an
 * installer version or range. The static block captures the bundle and calls refresh, which clears
 * the range cache and reparses the file. Lookups filter the map by each property's imtolerance and
 * cache the filtered map under the range's string form. A fixed list of extension property names
 * is kept apart in its own VersionHolder.
 */
package com.ibm.cic.dev.core.im;

import com.ibm.cic.author.core.tools.VersionHolder;
import com.ibm.cic.common.core.utils.FileUtil;
import com.ibm.cic.common.core.utils.NLS;
import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.Messages;
import com.ibm.cic.dev.core.model.IPropertyInfo;
import com.ibm.cic.dev.core.model.internal.PropertyInfo;
import com.ibm.cic.dev.core.model.internal.PropertyValidator;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.Bundle;
import org.osgi.framework.Version;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class VersionedOfferingProperties
{
	private static final String PROPERTY_MAP = "maps/properties.xml"; //$NON-NLS-1$

	private static final String NODE_PROPERTIES = "properties"; //$NON-NLS-1$
	private static final String NODE_PROPERTY = "property"; //$NON-NLS-1$
	private static final String NODE_ENUM = "enum"; //$NON-NLS-1$
	private static final String NODE_REQUIRED = "required"; //$NON-NLS-1$
	private static final String NODE_DEPRECATED = "deprecated"; //$NON-NLS-1$
	private static final String NODE_VALIDATOR = "validator"; //$NON-NLS-1$

	private static final String ATTRIBUTE_NAME = "name"; //$NON-NLS-1$
	private static final String ATTRIBUTE_VERSION = "version"; //$NON-NLS-1$
	private static final String ATTRIBUTE_DISPLAY_NAME = "displayname"; //$NON-NLS-1$
	private static final String ATTRIBUTE_DESCRIPTION = "description"; //$NON-NLS-1$
	private static final String ATTRIBUTE_IMTOLERANCE = "imtolerance"; //$NON-NLS-1$
	private static final String ATTRIBUTE_TYPE = "type"; //$NON-NLS-1$
	private static final String ATTRIBUTE_EXCLUSIVE = "exclusive"; //$NON-NLS-1$
	private static final String ATTRIBUTE_BOOLEAN = "boolean"; //$NON-NLS-1$
	private static final String ATTRIBUTE_DEFAULT = "default"; //$NON-NLS-1$

	private static final String ATTRIBUTE_VALUE = "value"; //$NON-NLS-1$
	private static final String ATTRIBUTE_USERDEFINED = "userdefined"; //$NON-NLS-1$
	private static final String ATTRIBUTE_SELECTEDBYDEFAULT = "selectedByDefault"; //$NON-NLS-1$
	private static final String ATTRIBUTE_REGEX = "regex"; //$NON-NLS-1$
	private static final String ATTRIBUTE_IF = "if"; //$NON-NLS-1$
	private static final String ATTRIBUTE_UNLESS = "unless"; //$NON-NLS-1$

	private static final String ATTRIBUTE_MESSAGE = "message"; //$NON-NLS-1$
	private static final String ATTRIBUTE_METHOD = "method"; //$NON-NLS-1$
	private static final String ATTRIBUTE_SEVERITY = "severity"; //$NON-NLS-1$

	private static final String XPATH_ALL_PROPERTIES = "properties/property"; //$NON-NLS-1$

	private static VersionHolder sExtVersions = new VersionHolder();
	private static VersionHolder sVersions = new VersionHolder();

	/**
	 * Every parsed property, keyed by internal name. TreeMap keeps the keys sorted, so names drawn
	 * from it come out in ascending string order. A reparse overwrites names it meets again and
	 * leaves other entries in place.
	 */
	private static Map<String, IPropertyInfo> properties = new TreeMap<String, IPropertyInfo>();

	/**
	 * Filtered maps keyed by VersionRange.toString(). refresh empties this map so that results are
	 * recomputed after a reparse.
	 */
	static protected final Map<String, Map<String, IPropertyInfo>> cache = new Hashtable<String, Map<String, IPropertyInfo>>();

	private static Bundle currentBundle = null;

	public static final String[] PRE_111_EXT_PROPS = {
			"offering.dependencies.hint", //$NON-NLS-1$
			"maxCacheLocationPathLength.linux", //$NON-NLS-1$
			"maxCacheLocationPathLength.win32", //$NON-NLS-1$
			"maxInstallLocationPathLength.linux", //$NON-NLS-1$
			"maxInstallLocationPathLength.win32", //$NON-NLS-1$
			"minimum.eclipse.ide.platform.version", //$NON-NLS-1$
			"packaged.jre.for.eclipse.ide", //$NON-NLS-1$
			"release.date", //$NON-NLS-1$
			"offering.service.repositories", //$NON-NLS-1$
			"vendor.name", //$NON-NLS-1$
			"ws", //$NON-NLS-1$
			"os", //$NON-NLS-1$
			"agent.tolerance" //$NON-NLS-1$
	};

	static
	{
		// Must precede refresh, which resolves PROPERTY_MAP from this bundle. The boolean returned
		// by refresh is not checked here, so after a failure the map holds whatever was parsed
		// before it.
		currentBundle = CICDevCore.getDefault().getBundle();

		refresh();

		sExtVersions.addVersion(new VersionedPropertySet(PRE_111_EXT_PROPS, new Version(
				0, 0, 1)));
	}

	/**
	 * Return recognized offering properties for the given installation manager
	 * target version
	 */
	public static Map<String, IPropertyInfo> getOfferingPropertiesInfo(Version ver)
	{
		// Builds the exact range [ver, ver], inclusive at both ends, so a property qualifies only
		// if its tolerance covers that one version.
		return getOfferingPropertiesInfo(new VersionRange(ver, true, ver, true));
	}

	/**
	 * A null range skips filtering and returns every property in a fresh map that is not cached.
	 * For a non-null range, the cached map instance is returned when present, so all callers for
	 * the same range share one map and a change made by one caller is seen by the others.
	 */
	public static Map<String, IPropertyInfo> getOfferingPropertiesInfo(VersionRange range)
	{
		if (range != null && cache.containsKey(range.toString()))
		{
			return cache.get(range.toString());
		}

		Iterator<IPropertyInfo> iterator = properties.values().iterator();
		Map<String, IPropertyInfo> supportedProperties = new TreeMap<String, IPropertyInfo>();
		while (iterator.hasNext())
		{
			IPropertyInfo propertyInfo = iterator.next();
			if (range == null || propertyInfo.isSupported(range))
			{
				supportedProperties.put(propertyInfo.getInternalName(), propertyInfo);
			}
		}

		if (range != null)
		{
			cache.put(range.toString(), supportedProperties);
		}

		return supportedProperties;
	}

	public static String[] getOfferingProperties(Version ver)
	{
		Map<String, IPropertyInfo> supportedProperties = getOfferingPropertiesInfo(ver);
		// The keys come from a TreeMap, so the names are in ascending string order.
		String[] ret = new String[supportedProperties.keySet().size()];
		ret = supportedProperties.keySet().toArray(ret);
		return ret;
	}

	/**
	 * A property is added when the flag matching the requested type is set. A PropertyType other
	 * than REQUIRED, SUGGESTED or ADVANCED matches nothing and gives an empty array. The result
	 * follows the sorted name order.
	 */
	private static IPropertyInfo[] getPropertiesOfType(VersionRange range,
			IPropertyInfo.PropertyType type)
	{
		Map<String, IPropertyInfo> supportedProperties = getOfferingPropertiesInfo(range);
		Iterator iterator = supportedProperties.values().iterator();

		ArrayList<IPropertyInfo> propertiesOfRequestedType = new ArrayList<IPropertyInfo>();
		while (iterator.hasNext())
		{
			IPropertyInfo propertyInfo = (IPropertyInfo) iterator.next();
			if ((type.equals(IPropertyInfo.PropertyType.REQUIRED) && propertyInfo
					.isRequired())
					|| (type.equals(IPropertyInfo.PropertyType.SUGGESTED) && propertyInfo
							.isSuggested())
					|| (type.equals(IPropertyInfo.PropertyType.ADVANCED) && propertyInfo
							.isAdvanced()))
			{
				propertiesOfRequestedType.add(propertyInfo);
			}
		}

		IPropertyInfo[] ret = new IPropertyInfo[propertiesOfRequestedType.size()];
		ret = propertiesOfRequestedType.toArray(ret);
		return ret;
	}

	public static IPropertyInfo[] getRequiredProperties(VersionRange range)
	{
		return getPropertiesOfType(range, IPropertyInfo.PropertyType.REQUIRED);
	}

	public static IPropertyInfo[] getSuggestedProperties(VersionRange range)
	{
		return getPropertiesOfType(range, IPropertyInfo.PropertyType.SUGGESTED);
	}

	public static IPropertyInfo[] getAdvancedProperties(VersionRange range)
	{
		return getPropertiesOfType(range, IPropertyInfo.PropertyType.ADVANCED);
	}

	public static String[] getExtensionOfferingProperties(Version ver)
	{
		// Any version for which the holder returns no set yields an empty array, not null.
		VersionedPropertySet set = (VersionedPropertySet) sExtVersions.get(ver);
		if (set != null)
		{
			return set.getProperties();
		}
		return new String[0];
	}

	/**
	 * Returns null for a null or unknown name; the lookup is exact on the internal name.
	 */
	public static IPropertyInfo getPropertyInfo(String property)
	{
		if (property == null)
			return null;
		return properties.get(property);
	}

	/**
	 * Clears the cache first, so even a failed refresh drops stale filtered maps. Returns false
	 * after logging when the resource cannot be resolved, opened or parsed, which includes the
	 * IllegalArgumentException for a bad validator severity. Properties added before a failure
	 * stay in the map, and the stream is closed in every case.
	 */
	public static boolean refresh()
	{
		cache.clear();

		URL url = currentBundle.getResource(PROPERTY_MAP);

		InputStream is = null;

		try
		{
			url = FileLocator.resolve(url);
			is = url.openStream();

			populateProperties(is);
		}
		catch (Exception ex)
		{
			CICDevCore.getDefault().logException(ex);
			return false;
		}
		finally
		{
			FileUtil.close(is);
		}

		return true;
	}

	protected static void populateProperties(InputStream properties_map)
			throws ParserConfigurationException, SAXException, IOException,
			XPathExpressionException
	{
		// Obtain a new instance of a DocumentBuilderFactory.
		DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
		docFactory.setNamespaceAware(true);

		// The factory creates a builder to create the XML document, which we can parse
		// in order to obtain a Document object
		DocumentBuilder builder = docFactory.newDocumentBuilder();
		Document document = builder.parse(properties_map);

		// Create an XPathFactory, compile XPaths, and create NodeList objects to store
		// the Nodes that will be returned
		XPathFactory xpathFactory = XPathFactory.newInstance();
		XPathExpression xpath = xpathFactory.newXPath().compile(XPATH_ALL_PROPERTIES);
		// Selects only property elements directly under a top-level properties element; property
		// elements nested in any other way are not read.
		NodeList propertyNodes = (NodeList) xpath.evaluate(document,
				XPathConstants.NODESET);

		// Loop through the properties in the map, and add each to properties
		for (int i = 0; i < propertyNodes.getLength(); i++)
		{
			Node currentNode = propertyNodes.item(i);
			// The name, description and imtolerance attributes are mandatory. getNamedItem returns
			// null for a missing attribute, and the chained getNodeValue then throws
			// NullPointerException, which refresh catches. imtolerance must also parse as a
			// VersionRange.
			String name = currentNode.getAttributes().getNamedItem(ATTRIBUTE_NAME)
					.getNodeValue();
			String description = currentNode.getAttributes()
					.getNamedItem(ATTRIBUTE_DESCRIPTION).getNodeValue();
			VersionRange imtolerance = new VersionRange(currentNode.getAttributes()
					.getNamedItem(ATTRIBUTE_IMTOLERANCE).getNodeValue());

			String displayName = null;
			Node displayNameNode = currentNode.getAttributes().getNamedItem(
					ATTRIBUTE_DISPLAY_NAME);
			if (displayNameNode != null)
			{
				displayName = displayNameNode.getNodeValue();
			}

			String type = null;
			Node typeNode = currentNode.getAttributes().getNamedItem(ATTRIBUTE_TYPE);
			if (typeNode != null)
			{
				type = typeNode.getNodeValue();
			}

			// displayName and type are optional and are passed as null when absent.
			PropertyInfo propInfo = new PropertyInfo(name, displayName, description,
					imtolerance, type);

			Node exclusiveAttribute = currentNode.getAttributes().getNamedItem(
					ATTRIBUTE_EXCLUSIVE);
			if (exclusiveAttribute != null)
			{
				// Boolean.parseBoolean gives true only for "true" in any letter case, so any other
				// value counts as false.
				propInfo.setExclusive(Boolean
						.parseBoolean(exclusiveAttribute.getNodeValue()));
			}

			Node booleanNode = currentNode.getAttributes().getNamedItem(ATTRIBUTE_BOOLEAN);
			// The presence of the boolean attribute alone marks the property as boolean. Its
			// default attribute then sets the boolean default, so default="no" gives false, and
			// true is assumed when default is absent. Without the boolean attribute, default is
			// kept as a plain string.
			if (booleanNode != null)
			{
				// Don't bother looking at the value here - If it isn't supposed to be a
				// boolean property, this attribute can be removed
				Node defaultNode = currentNode.getAttributes().getNamedItem(ATTRIBUTE_DEFAULT);
				if (defaultNode != null)
				{
					propInfo.setBoolean(Boolean.parseBoolean(defaultNode.getNodeValue()));
				}
				else
				{
					propInfo.setBoolean(true);
				}
			}
			else
			{
				Node defaultNode = currentNode.getAttributes().getNamedItem(ATTRIBUTE_DEFAULT);
				if (defaultNode != null)
				{
					propInfo.setDefaultValue(defaultNode.getNodeValue());
				}
			}

			// Loop through enums for the property and add them
			ArrayList<String> enumerations = new ArrayList<String>();
			// Only child elements named enum, required, deprecated or validator are handled; text
			// nodes and any other names are skipped.
			NodeList propertyChildNodes = currentNode.getChildNodes();
			for (int j = 0; j < propertyChildNodes.getLength(); j++)
			{
				Node currentChild = propertyChildNodes.item(j);
				if (currentChild.getNodeName().equals(NODE_ENUM))
				{
					// An enum with no value attribute contributes the empty string, and its
					// display name falls back to the value. A missing userdefined or
					// selectedByDefault attribute parses as false.
					String value = ""; //$NON-NLS-1$
					Node valueNode = currentChild.getAttributes().getNamedItem(
							ATTRIBUTE_VALUE);
					if (valueNode != null)
					{
						value = valueNode.getNodeValue();
					}

					String valueDisplayName = value;
					Node valueDisplayNameNode = currentChild.getAttributes()
							.getNamedItem(ATTRIBUTE_DISPLAY_NAME);
					if (valueDisplayNameNode != null)
					{
						valueDisplayName = valueDisplayNameNode.getNodeValue();
					}

					String userDefined = null;
					Node userDefinedNode = currentChild.getAttributes().getNamedItem(
							ATTRIBUTE_USERDEFINED);
					if (userDefinedNode != null)
					{
						userDefined = userDefinedNode.getNodeValue();
					}

					String selectedByDefault = null;
					Node selectedByDefaultNode = currentChild.getAttributes().getNamedItem(
							ATTRIBUTE_SELECTEDBYDEFAULT);
					if (selectedByDefaultNode != null)
					{
						selectedByDefault = selectedByDefaultNode.getNodeValue();
					}

					String regex = null;
					Node regexNode = currentChild.getAttributes().getNamedItem(
							ATTRIBUTE_REGEX);
					if (regexNode != null)
					{
						regex = regexNode.getNodeValue();
					}

					propInfo.addAcceptedValue(value, valueDisplayName, Boolean
							.parseBoolean(userDefined), Boolean
							.parseBoolean(selectedByDefault), regex);
				}
				else if (currentChild.getNodeName().equals(NODE_REQUIRED))
				{
					Node requiredIfNode = currentChild.getAttributes().getNamedItem(ATTRIBUTE_IF);
					Node requiredUnlessNode = currentChild
							.getAttributes().getNamedItem(ATTRIBUTE_UNLESS);

					// If both if and unless are given, only if is used, and it is passed with
					// false; unless alone is passed with true. A required element with neither
					// attribute is ignored.
					if (requiredIfNode != null)
					{
						propInfo
								.setRequirementMethod(requiredIfNode.getNodeValue(), false);
					}
					else if (requiredUnlessNode != null)
					{
						propInfo.setRequirementMethod(requiredUnlessNode.getNodeValue(), true);
					}
				}
				else if (currentChild.getNodeName().equals(NODE_DEPRECATED))
				{
					Node deprecationMessageNode = currentChild.getAttributes()
							.getNamedItem(ATTRIBUTE_MESSAGE);
					if (deprecationMessageNode != null)
					{
						propInfo.setDeprecationMessage(deprecationMessageNode.getNodeValue());
					}

					Node deprecationVersion = currentChild.getAttributes()
							.getNamedItem(ATTRIBUTE_VERSION);
					if (deprecationVersion != null)
					{
						// Version's string constructor throws IllegalArgumentException on a
						// malformed version, which aborts the whole parse.
						propInfo.setDeprecationVersion(new Version(deprecationVersion.getNodeValue()));
					}
				}
				else if (currentChild.getNodeName().equals(NODE_VALIDATOR))
				{
					String methodName = null;

					Node methodNameNode = currentChild.getAttributes().getNamedItem(
							ATTRIBUTE_METHOD);
					if (methodNameNode != null)
					{
						methodName = methodNameNode.getNodeValue();
					}

					String message = null;

					Node messageNode = currentChild.getAttributes().getNamedItem(
							ATTRIBUTE_MESSAGE);
					if (messageNode != null)
					{
						message = messageNode.getNodeValue();
					}

					// Severity defaults to ERROR. The attribute is matched without regard to case,
					// so "warning" is stored as WARNING. Any value other than error or warning
					// throws, naming the bad value, the property and the accepted severities.
					String severity = "ERROR"; //$NON-NLS-1$
					Node severityNode = currentChild.getAttributes().getNamedItem(
							ATTRIBUTE_SEVERITY);
					if (severityNode != null)
					{
						String specifiedSeverity = severityNode.getNodeValue();
						if (!specifiedSeverity
								.equalsIgnoreCase("ERROR")) //$NON-NLS-1$
						{
							if (!specifiedSeverity
									.equalsIgnoreCase("WARNING")) //$NON-NLS-1$
							{
								throw new IllegalArgumentException(NLS.bind(
										Messages.VersionedOfferingProperties_invalidSeverity,
										new Object[] {
												specifiedSeverity,
												currentNode.getAttributes()
														.getNamedItem(ATTRIBUTE_NAME)
														.getNodeValue(),
												Arrays
														.asList(
																PropertyValidator.ACCEPTED_SEVERITIES)
														.toString() }));
							}
							severity = "WARNING"; //$NON-NLS-1$
						}
					}
					propInfo.addValidator(methodName, message, severity);
				}
			}

			String[] acceptableValues = null;
			if (enumerations.size() > 0)
			{
				acceptableValues = new String[enumerations.size()];
				acceptableValues = enumerations.toArray(acceptableValues);
			}

			// A later property element with the same name replaces the earlier one.
			properties.put(propInfo.getInternalName(), propInfo);
		}

		// Links each property to its ancestors by name. For "a.b.c" the loop tries "a.b" and then
		// "a". Each one present receives the property as a child and is set as its parent id, so
		// the last parent id set is the shortest existing ancestor. The walk stops when no dot
		// remains or when the only dot is at position zero, as in ".x".
		Iterator<IPropertyInfo> i = properties.values().iterator();
		while (i.hasNext())
		{
			PropertyInfo propInfo = (PropertyInfo) i.next();
			// Determine whether the property has a parent

			// Roll back the current possible parent until we run out of "."
			// delimiters, linking the property to each existing ancestor property
			String possibleParent = propInfo.getInternalName();
			do
			{
				int lastPeriod = possibleParent.lastIndexOf("."); //$NON-NLS-1$
				if (lastPeriod <= 0)
				{
					break;
				}
				possibleParent = possibleParent.substring(0, lastPeriod);
				if (properties.containsKey(possibleParent))
				{
					propInfo.setParentPropertyId(possibleParent);
					IPropertyInfo parent = properties.get(possibleParent);
					parent.addChild(propInfo);
				}
			}
			while (possibleParent != null && possibleParent.trim().length() > 0);
		}
	}
}
