package com.ibm.cic.common.core.model;

import java.util.List;
import java.util.Map;

import org.osgi.framework.Version;

/**
 * Common contract of offerings and fixes: installable content with properties that names the
 * assembly it installs.
 */
public interface IOfferingOrFix extends IInstallableUnitContainer, IHasProperties {

	IAssembly getAssembly();

	void setAssembly(IAssembly assembly);

	IIdentity getAssemblyId();

	void setAssemblyId(IIdentity assemblyId);

	Version getAssemblyVersion();

	void setAssemblyVersion(Version assemblyVersion);

	void setChildrenCount(int count);

	/**
	 * Returns the map of property keys to the keys of their translated values.
	 */
	Map getPropertyKeys();

	/**
	 * Returns the value of the property, or null.
	 */
	String getProperty(String key);

	/**
	 * Returns the {@link IProblemsResolved} groups of this package.
	 */
	List getProblemsResolvedList();

	/**
	 * Tells whether the assembly has been resolved against a repository.
	 */
	boolean isResolved();
}
