package com.ibm.cic.common.core.repository;

import org.eclipse.core.runtime.IStatus;

/**
 * Class contains information for repository.
 * It supports persistence model and provides API to return
 * object which represents artifacts, metadata set etc. 
 *  
 */
public interface IRepositoryInfo {
	
	// string to use when serialize to separate records
	public static final String RECORD_SEPARATOR = ";";
	// string to use when serialize to separate properties (pairs) 
	public static final String PROPERTY_SEPARATOR = ",";
	// string to use when serialize to separate name/value
	public static final String VALUE_SEPARATOR = "=";

	/**
	 * Property key under which the open state is recorded, alongside the other keys below.
	 */
	public static final String OPENED = "Opened";
	
	/**
	 * Keys for the common properties; LOCATION maps to "Path", not "Location", so serialized
	 * records use that name.
	 */
	public static final String NAME = "Name";
	public static final String TYPE = "Type";
	public static final String VERSION = "Version";
	public static final String LOCATION = "Path";
		
	/*
	 * Returns location for repository
	 */
	public abstract ICicLocation getLocation();
	
	/*
	 * Returns string representation for repository location
	 */
	public abstract String getLocationStr();

	/**
	 * Replaces the location returned by getLocation and getLocationStr.
	 */
	public abstract void setLocation(ICicLocation location);
	
	/**
	 * Returns the raw property value stored under the given key.
	 */
	public abstract Object getProperty(String name);
	
	public abstract void setProperty(String name, Object value);

	/*
	 * Returns string representation for all specific properties
	 */
	public abstract String getProperties();

	/**
	 * String view of a property; the non-null variant exists for callers that cannot handle a
	 * missing value.
	 */
	public abstract String getStringProperty(String name);
	public abstract String getNonNullStringProperty(String name);

	public abstract void removeProperty(String name);
	
	public abstract void setName(String name);
	
	public abstract String getName();
	
	/**
	 * The descriptor ties this info to the driver that handles its type and version.
	 */
	public abstract void setRepositoryDescriptor(RepositoryDescriptor rd);
	
	public abstract RepositoryDescriptor getRepositoryDescriptor();
	
	abstract public String getType();
	
	abstract public void setType(String type);
	
	abstract public String getVersion();
	
	abstract public void setVersion(String version);
	
	/**
	 * Open and writable are runtime states, separate from the last operation status below.
	 */
	public abstract void setOpen(boolean open);
	
	public abstract boolean isOpen();
	
	public abstract void setWritable(boolean writable);
	
	public abstract boolean isWritable();
	
	/**
	 * Produces text using RECORD_SEPARATOR, PROPERTY_SEPARATOR and VALUE_SEPARATOR, so values
	 * containing ";", "," or "=" can clash with them.
	 */
	abstract public String serialize();
	
	public abstract IRepositoryGroup getHostingRepositoryService();
	
	public abstract String toShortString();
	
	/**
	 * Returns the last failing operation's status.  This is not the 
	 * repository's state, merely the result of the most recent action
	 * (open, rebuild, etc).
	 */
	public abstract IStatus getLastOperationStatus();

	/**
	 * The status the repository reported when it was last tried at this info's location.
	 */
	public abstract IStatus getRepositoryReportedStatus();
	/**
	 * Sets the last failing operation's status.  This is not the 
	 * repository's state, merely the result of the most recent action
	 * (open, rebuild, etc).
	 * @param status, the status.  Pass ok to clear it. Non null expected.
	 */
	public abstract void setLastOperationStatus(IStatus status);
	
}
