/*
 * Reads, once at construction, every schema element contributed to the refSchema extension point
 * and maps its namespace URL to a SchemaHolder for the schema file inside the contributing bundle.
 * getReferenceSchema looks a URL up in that map and returns null for a URL no contribution
 * registered. For a known URL, the holder parses the schema on the first request.
 */
package com.ibm.cic.dev.xml.core.internal.ext;

import com.ibm.cic.dev.xml.core.model.schema.ISchema;

import java.net.URL;
import java.util.HashMap;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IContributor;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class ReferenceSchemaExtensions {
	private static final String EXT_REF_SCHEMA = "com.ibm.cic.dev.xml.core.refSchema"; //$NON-NLS-1$

	private static final String ELEMENT_REF_SCHEMA = "schema"; //$NON-NLS-1$

	private static final String ATTR_URL = "namespaceURL"; //$NON-NLS-1$

	private static final String ATTR_FILE = "schemaFile"; //$NON-NLS-1$

	/**
	 * Keys are namespaceURL strings and values are SchemaHolder objects; two contributions with
	 * the same URL leave only the one read later.
	 */
	private HashMap fRefs = new HashMap();

	public ReferenceSchemaExtensions() {
		IConfigurationElement[] configs = Platform.getExtensionRegistry().getConfigurationElementsFor(EXT_REF_SCHEMA);
		for (int i = 0; i < configs.length; i++) {
			if (ELEMENT_REF_SCHEMA.equals(configs[i].getName())) {
				String refURL = configs[i].getAttribute(ATTR_URL);
				String schemaFile = configs[i].getAttribute(ATTR_FILE);

				IContributor contributor = configs[i].getContributor();
				String bundleId = contributor.getName();
				Bundle source = Platform.getBundle(bundleId);
				// The schemaFile path is resolved inside the bundle that made the contribution,
				// not inside this one.
				URL schemaURL = source.getResource(schemaFile);

				SchemaHolder holder = new SchemaHolder(configs[i], schemaURL);
				fRefs.put(refURL, holder);
			}
		}
	}

	public ISchema getReferenceSchema(String url) {
		SchemaHolder holder = (SchemaHolder) fRefs.get(url);
		if (holder != null) {
			return holder.getSchema();
		}
		return null;
	}

}
