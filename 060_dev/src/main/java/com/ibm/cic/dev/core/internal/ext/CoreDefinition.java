/*
 * Reads the version and schema path from a type definition element, parsing the version first. An
 * invalid version records an error status and skips the schema read. Otherwise the status is the
 * result of reading the schema from the contributing bundle.
 */
package com.ibm.cic.dev.core.internal.ext;

import com.ibm.cic.author.core.tools.IVersioned;
import com.ibm.cic.dev.core.Messages;
import com.ibm.cic.dev.core.internal.CICDevCoreStatus;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IStatus;
import org.osgi.framework.Version;

/**
 * A versioned schema contributed as a core type definition.
 * 
 */
public class CoreDefinition extends SchemaProvidingExtension implements
		IVersioned {

	private static final String ATTR_VERSION = "version"; //$NON-NLS-1$
	private static final String ATTR_SCHEMA = "schema"; //$NON-NLS-1$
	private String fVerStr;
	private Version fVersion;
	private IStatus fInitStatus;

	public CoreDefinition(IConfigurationElement element) {
		fVerStr = element.getAttribute(ATTR_VERSION);
		try {
			// Catching RuntimeException, not only IllegalArgumentException, makes any failure to
			// build the version an invalid-version error, and then fVersion stays null.
			fVersion = new Version(fVerStr);
		} catch (RuntimeException e) {
			fInitStatus = new CICDevCoreStatus(IStatus.ERROR, Messages.CoreDefinition_errInvalidVersion);
			return;
		}
		String schema = element.getAttribute(ATTR_SCHEMA);
		fInitStatus = readSchemaFromContributor(element,schema);

	}

	public Version getVersion() {
		return fVersion;
	}

	public IStatus getInitStatus() {
		return fInitStatus;
	}
}
