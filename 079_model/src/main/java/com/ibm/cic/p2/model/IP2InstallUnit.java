package com.ibm.cic.p2.model;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.osgi.framework.Version;

/**
 * A p2 installable unit as the program sees it; adapts to the p2 unit it wraps.
 */
public interface IP2InstallUnit extends IAdaptable {

	public String getId();

	public Version getVersion();

	public String getVersionStr();

	/**
	 * @return one of the P2Consts TYPE_ values
	 */
	public byte getType();

	public IP2Provide[] getProvides();

	public IP2Provide[] getProvides(String namespace);

	public IP2Require[] getRequires();

	public IP2Require[] getRequires(String namespace);

	/** Requirements in the install unit namespace. */
	public IP2Require[] getRequiredIUs();

	/** Requirements in the osgi.bundle namespace. */
	public IP2Require[] getRequiredBundles();

	public IP2ArtifactKey[] getArtifacts();

	public boolean isSingleton();

	public boolean isSource();

	public boolean isZipped();

	public boolean isEclipseFragment();

	public boolean isNLFragment();

	/** Id of the bundle or feature this unit stands for. */
	public String getEclipseContentId();

	/** Version of the bundle or feature this unit stands for. */
	public String getEclipseContentVersion();

	/** The unit's LDAP filter, or null. */
	public String getFilter();

	public boolean satisfies(IP2Require req);

	/**
	 * Finds, in the given sources, the units that meet each of this unit's requirements; see
	 * getResolvedUnits.
	 */
	public IStatus resolveRequirements(IP2MetadataSource[] sources, IProgressMonitor monitor);

	/**
	 * @return the units found by the last resolveRequirements for the requirement, or null when
	 *         none was found
	 */
	public IP2InstallUnit[] getResolvedUnits(IP2Require req);
}
