/*
 * Static helpers for the core model. The adapterDataParser extension point is read lazily into a
 * map from adapter id to configuration element. An element is turned into a parser object on first
 * request, and that object is cached in place of the element; DefaultAdapterDataParser is the
 * fallback when nothing usable exists. Per-offering path-length limits are read from offering
 * properties, with defaults chosen by the platform's OS.
 */
package com.ibm.cic.common.core.model.internal;

import com.ibm.cic.common.core.internal.ComIbmCicCommonCorePlugin;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.adapterdata.DefaultAdapterDataParser;
import com.ibm.cic.common.core.model.adapterdata.IAdapterDataParser;
import com.ibm.cic.common.logging.Logger;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

public class Util {
	private static final Logger log = Logger.getLogger(Util.class);

	private static final String PT_PARSER = "adapterDataParser"; //$NON-NLS-1$
	private static final String PT_ADAPTERID_ATTR = "adapterId"; //$NON-NLS-1$
	private static final String PT_CLASS_ATTR = "class"; //$NON-NLS-1$

	/**
	 * Null until the first getAdapterIds or getAdapterDataParser call fills it; each value starts
	 * as an IConfigurationElement and is replaced by the created object, or by null if creation
	 * failed.
	 */
	private static Map/*<String(adapterId), IConfigurationElement>*/ adapterDataParsers = null;
	public static final boolean IS_WIN32 = Platform.getOS().equals(
			"win32"); //$NON-NLS-1$

	public static Collection/*<String>*/ getAdapterIds()
	{
		if (adapterDataParsers == null)
			adapterDataParsers = initializeExtensions(PT_PARSER);
		return adapterDataParsers.keySet();
	}

	/**
	 * Never returns null: a missing id, a failed creation or an object that is not an
	 * IAdapterDataParser all give a new DefaultAdapterDataParser, and only the last case is logged
	 * here.
	 */
	public static IAdapterDataParser getAdapterDataParser(String adapterId)
	{
		if (adapterDataParsers == null)
			adapterDataParsers = initializeExtensions(PT_PARSER);
		Object extension = getAdapterDataExtension(adapterDataParsers,
				adapterId);
		if (extension instanceof IAdapterDataParser)
			return (IAdapterDataParser) extension;
		if (extension != null)
		{
			log.error(NLS.Util_class_for_extension_point_does_not_implement, extension.getClass(), PT_PARSER, IAdapterDataParser.class.getSimpleName());
		}
		return new DefaultAdapterDataParser();
	}

	/**
	 * Returns what is cached for the id: null for an unknown id, the stored object if it was
	 * already created, otherwise it instantiates the element's class attribute and caches the
	 * result.
	 */
	private static Object getAdapterDataExtension(Map extensions, String adapterId)
	{
		Object obj = extensions.get(adapterId);
		if (obj == null)
			return null;
		if (!(obj instanceof IConfigurationElement))
			return obj;

		IConfigurationElement element = (IConfigurationElement) obj;
		Object extension = null;
		try
		{
			extension = element.createExecutableExtension(PT_CLASS_ATTR);
		}
		catch (CoreException e)
		{
			log.error(NLS.Util_failed_to_create_executable_extension, element.getAttribute(PT_CLASS_ATTR), 
					e.getMessage());
		}
		// Storing the result even when it is null means a failed class is not retried; later calls
		// see null and fall back.
		extensions.put(adapterId, extension);
		return extension;
	}
	/**
	 * Builds the id-to-element map from this plug-in's extension point; an absent registry or
	 * point gives an empty map, which then stays cached.
	 */
	private static Map/*<String(adapterId), IConfigurationElement>*/ initializeExtensions(String extPointId)
	{
		// Outside a running platform there is no registry, and so no extensions.
		if (Platform.getExtensionRegistry() == null)
			return new HashMap(0);
		IExtensionPoint point = Platform.getExtensionRegistry()
				.getExtensionPoint(ComIbmCicCommonCorePlugin.getPluginId(),
						extPointId);
		if (point == null)
			return new HashMap(0);
		IExtension[] extensions = point.getExtensions();
	
		Map result = new HashMap(extensions.length);
		for (int i = 0; i < extensions.length; i++)
		{
			IConfigurationElement[] elements = extensions[i]
					.getConfigurationElements();
			for (int j = 0; j < elements.length; j++)
			{
				IConfigurationElement element = elements[j];
				if (extPointId.equalsIgnoreCase(element.getName()))
				{
					String adapterId = element
							.getAttribute(PT_ADAPTERID_ATTR);
					// When two elements declare the same adapterId, an error is logged and the
					// later element replaces the earlier one.
					Object prev = result.get(adapterId);
					if (prev != null)
					{
						log.error(NLS.Util_more_than_one_extension_for, new Object[] { extPointId, adapterId, prev, element });
					}
					result.put(adapterId, element);
				}
				
			}
		}
		return result;
	}
	
	private Util()
	{
		//not meant for instances
	}
	  
	/**
	 * Any OS other than win32 reads the .linux key, so the default is 256 on win32 and 1024
	 * everywhere else.
	 */
	public static int getMaxInstallLocationLengthForOffering(IOffering offering)
	{
		if (IS_WIN32) {
			return getOfferingPropertyAsInt(offering, 
					"maxInstallLocationPathLength.win32", //$NON-NLS-1$
					256);
		}
		return getOfferingPropertyAsInt(offering, 
				"maxInstallLocationPathLength.linux", //$NON-NLS-1$
				1024);
	}

	public static int getMaxCacheLocationLengthForOffering(IOffering offering) 
	{
		if (IS_WIN32) {
			return getOfferingPropertyAsInt(offering, 
					"maxCacheLocationPathLength.win32", //$NON-NLS-1$
					256);
		}
		return getOfferingPropertyAsInt(offering, 
				"maxCacheLocationPathLength.linux", //$NON-NLS-1$
				1024);
	}

	/**
	 * A null offering, a missing property or a value that Integer.parseInt rejects all return the
	 * default; for example "300" gives 300, while " 300" or "abc" give the default.
	 */
	private static int getOfferingPropertyAsInt(IOffering offering, String propertyName, int defaultValue) 
	{
		int result = defaultValue;
		if (offering != null) 
		{
			String value = offering.getProperties().getProperty(propertyName);
			if (value != null)
			{
				try
				{
					result = Integer.parseInt(value);
				}
				catch (NumberFormatException e)
				{
					// skip and use default value
				}
			}
		}
		return result;
	}
}
