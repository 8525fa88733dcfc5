/*
 * Reads one schemaMapping configuration element: its id, adapter id, version string and visible
 * flag. It then parses the version and loads the schema from the contributing bundle through the
 * inherited reader. The result is kept as an init status, which callers check before using the
 * mapping. A version string that does not parse ends construction early with an error status, and
 * no schema is read.
 */
package com.ibm.cic.dev.core.internal.ext;

import com.ibm.cic.author.core.tools.IVersioned;
import com.ibm.cic.dev.core.Messages;
import com.ibm.cic.dev.core.internal.CICDevCoreStatus;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IStatus;
import org.osgi.framework.Version;

/**
 * A declared schema mapping for an adapter. It holds the adapter id, the
 * version the mapping applies to, its visibility and the schema read from the
 * contributing bundle.
 * 
 */
public class AdapterMapping extends SchemaProvidingExtension implements
		IVersioned {

	private static final String ATTR_ADAPTER_ID = "adapterId";//$NON-NLS-1$
	private static final String ATTR_VERISON = "version"; //$NON-NLS-1$
	private static final String ATTR_SCHEMA = "schema"; //$NON-NLS-1$
	private static final String ATTR_ID = "id"; //$NON-NLS-1$
	private static final String ATTR_VISIBLE = "visible"; //$NON-NLS-1$

	private String fId;
	private Version fVersion;
	private String fVerString;
	private String fAdapter;
	private IStatus fInitStatus;
	private String fVisible;

	public AdapterMapping(IConfigurationElement element) {
		fId = element.getAttribute(ATTR_ID);
		fAdapter = element.getAttribute(ATTR_ADAPTER_ID);
		fVerString = element.getAttribute(ATTR_VERISON);
		fVisible = element.getAttribute(ATTR_VISIBLE);
		// A missing or empty version attribute is not an error: fVersion stays null and the schema
		// is still read. Only a non-empty string that Version rejects fails.
		if(fVerString != null && fVerString.length() > 0)
		{
			try {
				fVersion = new Version(fVerString);			}
			catch(IllegalArgumentException ex)
			{
				fInitStatus = CICDevCoreStatus.error(Messages.bind(Messages.AdapterMapping_errInvalidAdpater,fId), ex);
				// Returning here skips the schema read, so getSchema returns null for this
				// mapping.
				return;
			}
		}
		String strSchema = element.getAttribute(ATTR_SCHEMA);
		fInitStatus = readSchemaFromContributor(element,strSchema);

		
		
		
	}

	public IStatus getInitStatus() {
		return fInitStatus;
	}

	public Version getVersion() {
		return fVersion;
	}
	
	public String getVersionStr()
	{
		return fVerString;
	}

	public String getAdapter() {
		return fAdapter;
	}

	public boolean isVisible() {
		// parseBoolean is true only for "true", ignoring case. A missing attribute (null) or any
		// other value gives false, so a mapping is hidden unless it is declared visible.
		return Boolean.parseBoolean(fVisible);
	}

}
