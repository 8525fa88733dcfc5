package com.ibm.cic.author.eclipse.reader.model;

import com.ibm.cic.author.eclipse.reader.internal.Messages;

import java.io.File;
import java.net.URL;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.eclipse.update.core.ISite;
import org.eclipse.update.core.SiteManager;

/**
 * Model that represents either an Eclipse installation or an Eclipse update site.
 */
public class EclipseModel {

	private String location = null;
	private boolean isUpdateSite = false;
	private ISite site = null;

	private static final String FEATURES = "features";
	private static final String PLUGINS = "plugins";

	/**
	 * Stays OK unless process or validate records a failure.
	 */
	private IStatus status = new Status(IStatus.OK, "com.ibm.cic.author.eclipse.reader", IStatus.OK, "", null);

	/**
	 * EclipseModel constructor
	 * 
	 * @param location	Location of the Eclipse installation or update site
	 */
	public EclipseModel(String location) {
		process(location, null);
	}

	/**
	 * EclipseModel constructor
	 * 
	 * @param location		Location of the Eclipse installation or update site
	 * @param monitor		Progress monitor
	 */
	public EclipseModel(String location, IProgressMonitor monitor) {
		process(location, monitor);
	}

	/**
	 * EclipseModel constructor
	 * 
	 * @param locationFile	Location of the Eclipse installation or update site
	 */
	public EclipseModel(File locationFile) {
		process(locationFile.getAbsolutePath(), null);
	}

	/**
	 * EclipseModel constructor
	 * 
	 * @param locationFile	Location of the Eclipse installation or update site
	 * @param monitor		Progress monitor
	 */
	public EclipseModel(File locationFile, IProgressMonitor monitor) {
		process(locationFile.getAbsolutePath(), monitor);
	}

	/**
	 * An http or https URL with a host, or a local directory containing site.xml, is an update
	 * site. Anything else is checked as an installation. A null or empty location throws; all
	 * other failures go into status.
	 */
	void process(String eclipseSrc, IProgressMonitor monitor) {
		if ( (eclipseSrc == null) || (eclipseSrc.length() == 0) )
			throw new IllegalArgumentException(Messages.EclipseModel_IllegalLocationValue);
		
		// SiteManager always receives a non-null monitor.
		if ( monitor == null )
			monitor = new NullProgressMonitor();
		
		location = eclipseSrc;
		
		try {
			if ( (eclipseSrc.startsWith("http:")) || (eclipseSrc.startsWith("https:")) ) {
				URL locationURL = new URL(eclipseSrc);
				// A URL with an empty host is not marked as a site, so validate() checks it as a
				// local installation path.
				if ( locationURL.getHost().length() > 0 ) {
					isUpdateSite = true;
					site = SiteManager.getSite(locationURL, monitor);
				}
			} else {
				File file = new File(eclipseSrc);
				if ((new File(file, "site.xml")).exists()) {
					isUpdateSite = true; 
					site = SiteManager.getSite(file.toURL(), monitor);
				}
			} 
		} catch (Exception e) {
			// validate() still runs after this. For an update site with no site loaded, it
			// replaces this status with one that carries no exception.
			status = new Status(IStatus.ERROR, "com.ibm.cic.author.eclipse.reader", IStatus.OK, 
					NLS.bind(Messages.EclipseModel_CannotProcessAsEclipseSite, location), e);
		}
		
		validate();
	}
	
	/**
	 * An installation is valid only if the location exists and contains a features or plugins
	 * entry.
	 */
	private void validate() {		
		if (isUpdateSite) {
			if (site == null)
				status = new Status(IStatus.ERROR, "com.ibm.cic.author.eclipse.reader", IStatus.OK, 
						NLS.bind(Messages.EclipseModel_CouldNotFindUpdateSite, location), null);
		}
		else { // assume that it is an Eclipse installation
			File file = new File(location);
			if ( (!file.exists()) || ((!(new File(file, FEATURES)).exists()) && (!(new File(file, PLUGINS)).exists())) )
				status = new Status(IStatus.ERROR, "com.ibm.cic.author.eclipse.reader", IStatus.OK, 
						NLS.bind(Messages.EclipseModel_CouldNotFindEclipseInstallation, location), null);
		}
	}
	
	/**
	 * Get the location of this Eclipse installation/site
	 * 
	 * @return	Location of the Eclipse installation or update site
	 */
	public String getLocation() {
		return location;
	}

	/**
	 * Get whether this is an Eclipse installation or an update site
	 * 
	 * @return	return true if this is an update site. 
	 */
	public boolean isUpdateSite() {
		return isUpdateSite;
	}
	
	/**
	 * Return this status. 
	 * 
	 * @return	Success status if model is valid, Error status otherwise.
	 */
	public IStatus getStatus() {
		return status;
	}
	
	public ISite getSite() {
		return site;
	}
	
}
