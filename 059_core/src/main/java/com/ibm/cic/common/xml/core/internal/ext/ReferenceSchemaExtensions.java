/*
 * Collects the reference schemas that plug-ins contribute through the refSchema extension point,
 * keyed by namespace URL. The constructor scans the extension registry once and wraps each schema
 * element in a SchemaHolder. getReferenceSchema then asks that holder for the parsed schema, which
 * is read only on first request.
 */
package com.ibm.cic.common.xml.core.internal.ext;

import com.ibm.cic.common.xml.core.model.schema.ISchema;

import java.net.URL;
import java.util.HashMap;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IContributor;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class ReferenceSchemaExtensions {
	
	/**
	 * Maps namespace URL strings to SchemaHolder instances.
	 */
	private final HashMap fRefs = new HashMap();
	
	private static final String EXT_REF_SCHEMA = "com.ibm.cic.common.xml.core.refSchema"; //$NON-NLS-1$
	private static final String ELEMENT_REF_SCHEMA = "schema"; //$NON-NLS-1$
	private static final String ATTR_URL = "namespaceURL"; //$NON-NLS-1$
	private static final String ATTR_FILE = "schemaFile"; //$NON-NLS-1$
	
	public ReferenceSchemaExtensions() {
		IConfigurationElement[] configs = Platform.getExtensionRegistry().
				getConfigurationElementsFor(EXT_REF_SCHEMA);
		for(IConfigurationElement config : configs) {
			if(ELEMENT_REF_SCHEMA.equals(config.getName())) {
				String refURL = config.getAttribute(ATTR_URL);
				String schemaFile = config.getAttribute(ATTR_FILE);
				IContributor contributor = config.getContributor();
				String bundleId = contributor.getName();
				Bundle source = Platform.getBundle(bundleId);
				// schemaFile is resolved as a resource of the bundle that contributed the
				// extension, not of this plug-in.
				URL schemaURL = source.getResource(schemaFile);
				SchemaHolder holder = new SchemaHolder(config, schemaURL);
				// If two contributions declare the same namespaceURL, the one read later from the
				// registry replaces the earlier one.
				fRefs.put(refURL, holder);
			}
		}
	}
	
	/**
	 * Returns null for a URL that no extension registered, and also when its holder failed to read
	 * the schema.
	 */
	public ISchema getReferenceSchema(String url) {
		SchemaHolder holder = (SchemaHolder)fRefs.get(url);
		if(holder != null) {
			return holder.getSchema();
		}
		return null;
	}

}
