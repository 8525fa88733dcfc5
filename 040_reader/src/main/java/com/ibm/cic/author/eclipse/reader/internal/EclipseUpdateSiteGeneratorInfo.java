package com.ibm.cic.author.eclipse.reader.internal;

import java.io.File;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

/**
 * Generator information for an update site: the input location is kept as given.
 */
public class EclipseUpdateSiteGeneratorInfo extends GeneratorInfo {

	/**
	 * The input location must also hold a site.xml.
	 */
	public IStatus validate() {
		IStatus status = super.validate();
		if (status.isOK() && !new File((String) getInputLocation(), "site.xml").isFile()) { //$NON-NLS-1$
			return new Status(IStatus.ERROR, EclipseReaderPlugin.PLUGIN_ID, 0, NLS.bind(Messages.EclipseUpdateGeneratorInfo_CannotProcessAsUpdateSite, getInputLocation()), null);
		}
		return status;
	}
}
