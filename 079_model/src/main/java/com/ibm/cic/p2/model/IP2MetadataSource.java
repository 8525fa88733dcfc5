package com.ibm.cic.p2.model;

import java.net.URI;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.osgi.framework.Version;

/**
 * A p2 metadata repository opened through an IP2Session; adapts to the p2 repository.
 */
public interface IP2MetadataSource extends IAdaptable {

	public URI getLocation();

	public String getLocationStr();

	/**
	 * Reads the units of the repository; the unit queries below read it on first use.
	 */
	public void read(IProgressMonitor monitor);

	public IP2InstallUnit[] getAllUnits();

	public IP2InstallUnit[] getBundleIUs();

	public IP2InstallUnit[] getGroupIUs();

	/** Units that are neither bundles nor groups. */
	public IP2InstallUnit[] getOtherIUs();

	public IP2InstallUnit[] findIU(String id);

	/** @return the unit of the id and version, or null */
	public IP2InstallUnit findIU(String id, Version version);

	/** @return the units that satisfy the requirement */
	public IP2InstallUnit[] findRequired(IP2Require req);

	/** @return the fragments whose host is the given bundle unit */
	public IP2InstallUnit[] findFragmentsOf(IP2InstallUnit unit);

	/** Adds the units to the repository; fails on a read-only repository. */
	public void addInstallUnits(IP2InstallUnit[] units) throws CoreException;
}
