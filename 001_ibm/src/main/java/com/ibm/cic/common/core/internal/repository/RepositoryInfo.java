package com.ibm.cic.common.core.internal.repository;

import com.ibm.cic.common.core.repository.CicFileLocation;
import com.ibm.cic.common.core.repository.ICicLocation;
import com.ibm.cic.common.core.repository.IRepositoryGroup;
import com.ibm.cic.common.core.repository.IRepositoryInfo;
import com.ibm.cic.common.core.repository.RepositoryDescriptor;
import com.ibm.cic.common.core.utils.LinkedProperties;
import com.ibm.icu.util.StringTokenizer;

import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
* This class contains the information about a repository: its name, type,
* version, location, open and writable state, and any other properties.
* It can be serialized to and recreated from a comma separated string.
*/

public class RepositoryInfo implements IRepositoryInfo {

	
	public static RepositoryInfo deserialize(String serializedString)
	{
		return new RepositoryInfo(serializedString);
	}
	
	
	/**
	* Create a repository info object (prepresents a generic repository)
	* given a location and any other necessary information.
	* @param a_repositoryName the name of the installation repository.
	* @param a_location  the location object for the repository.
	* @param a_extraSettings  a serialized string with any other needed properties
	*/
    public RepositoryInfo(String a_repositoryName, String a_repositoryType, String a_repositoryVersion, ICicLocation a_location, String a_extraSettings)
	{
		// Parses the extra settings first so the explicit arguments below take precedence, except
		// that a null argument keeps the parsed value.
		this(a_extraSettings);
		
		if(a_repositoryName!=null)
		{
			m_repositoryName = a_repositoryName;
		}

		if(a_repositoryType!=null)
		{
			m_repositoryType = a_repositoryType;
		}
		
		if(a_repositoryVersion!=null)
		{
			m_repositoryVersion = a_repositoryVersion;
		}
		if(a_location!=null)
		{
			m_repositoryLocation = a_location;
			// Falls back to the location string only when neither the argument nor the settings
			// supplied a name.
			if(m_repositoryName==null)
				m_repositoryName = m_repositoryLocation.toString();
		}
	}

	/**
	* The IRepositoryInfo serialize() function creates a string that can be read in 
	* and will recreate the IRepositoryInfo object.
	* The string is formated as follows:
	* Name=<repository name>,Type=<repository type>,Version=<repository version>,Path=<location>,Opened=<opened>,property1Name=property1Value,property2Name=property2Value....
	* where Name, Type and Version are only written when set.
	**/ 	
	public String serialize()
	{
		StringBuffer sbuf = new StringBuffer();
		
		if(m_repositoryName != null)
		{
			sbuf.append("Name"); //$NON-NLS-1$
			sbuf.append("="); //$NON-NLS-1$
			sbuf.append(m_repositoryName);
			sbuf.append(","); //$NON-NLS-1$
		}
		
		if(m_repositoryType != null)
		{
			sbuf.append("Type"); //$NON-NLS-1$
			sbuf.append("="); //$NON-NLS-1$
			sbuf.append(m_repositoryType);
			sbuf.append(","); //$NON-NLS-1$
		}
		
		if(m_repositoryVersion != null)
		{
			sbuf.append("Version"); //$NON-NLS-1$
			sbuf.append("="); //$NON-NLS-1$
			sbuf.append(m_repositoryVersion);
			sbuf.append(","); //$NON-NLS-1$
		}
		
		sbuf.append("Path"); //$NON-NLS-1$
		sbuf.append("="); //$NON-NLS-1$
		// A missing location is written as the literal "null", which deserializes into a location
		// whose text is "null".
		if(m_repositoryLocation != null)
			sbuf.append(m_repositoryLocation.toString());
		else
			sbuf.append("null"); //$NON-NLS-1$
		
		sbuf.append(","); //$NON-NLS-1$
		sbuf.append("Opened"); //$NON-NLS-1$
		sbuf.append("="); //$NON-NLS-1$
		sbuf.append(Boolean.toString(m_opened));
		
		
		// Properties are written after Opened in the map's iteration order; null keys or values
		// are dropped.
		Iterator i = m_properties.entrySet().iterator();
		
		while(i.hasNext())
		{
			Map.Entry entry = (Map.Entry) i.next();
			// Keys or values containing "," or "=" are not escaped, so they will not read back
			// intact.
			if(entry.getKey()!=null && entry.getValue()!=null)
			{	
				sbuf.append(",");	 //$NON-NLS-1$
				sbuf.append(entry.getKey());
				sbuf.append("=");//$NON-NLS-1$
				sbuf.append(entry.getValue()); 		

			}
		}
		
		return sbuf.toString();
	}
	
	public String toString()
	{
		return serialize();
	}
	
	
	
	
	
	/**
	* Create a repository info object (prepresents a generic repository)
	* based on a serialized String.
	* @param a_repInfo a properly formated String
	*/
    public RepositoryInfo(String a_repInfo)
	{
		if(a_repInfo!=null)
		{
			// Splits on commas only; an empty string or empty tokens leave every field at its
			// default.
			StringTokenizer st = new StringTokenizer(a_repInfo,",");			 //$NON-NLS-1$

			while(st.hasMoreTokens())
			{
				String property = st.nextToken();
				// Splits on the first "=", so "a=b=c" gives tag "a" and value "b=c".
				int index = property.indexOf("=");		 //$NON-NLS-1$
				if(index > -1)
				{
					String tag = property.substring(0,index);
					String val = property.substring(index+1);
				
					if(tag.equals("Name")) //$NON-NLS-1$
					{
						m_repositoryName = val;
					}
					else if (tag.equals("Type")) //$NON-NLS-1$
					{
						m_repositoryType = val;
					}
					else if (tag.equals("Version")) //$NON-NLS-1$
					{
						m_repositoryVersion = val;
					}
					else if (tag.equals("Path")) { //$NON-NLS-1$
						setLocation(new CicFileLocation(val));
					}
					else if (tag.equals("Opened")) { //$NON-NLS-1$
						// Any value other than "true" (case-insensitive) yields false.
						setOpen(Boolean.valueOf(val).booleanValue());
					}
					else
					{
						// Unknown tags become string properties, so a serialized round trip
						// preserves them.
						setProperty(tag,val);
					}
				}
				else {
					//just the string is assumed to be path
					setLocation(new CicFileLocation(property));
				}
			}
			
			// Name defaults to the location text when the string had no Name entry.
			if(m_repositoryName == null && m_repositoryLocation!=null)
			{
				m_repositoryName = m_repositoryLocation.toString();
			}

		}
	
	}
	
	public ICicLocation getLocation()
	{
		return m_repositoryLocation;
	}

	public String getLocationStr()
	{
		// Throws NullPointerException when no location has been set.
		return m_repositoryLocation.toString();
	}

	public void setLocation(ICicLocation location) {
		// Null is ignored, so a location once set cannot be cleared through this method.
		if (location != null) {
			m_repositoryLocation = location;
		}
	}	
	
	public void setProperty(String a_id, Object a_value)
	{
		m_properties.put(a_id, a_value);
	}	
	
	public Object getProperty(String a_id)
	{
		return m_properties.get(a_id);
	}

	public String getProperties() {
		StringBuffer return_value = new StringBuffer();

		boolean first_pass = true;

		Iterator I = m_properties.keySet().iterator();
		while (I.hasNext()) {
			if (first_pass) {
				first_pass = false;
			}
			else {
				return_value.append(',');
			}

			// Assumes every key is a String; a non-String key throws ClassCastException.
			String key = (String) I.next();
			return_value.append(key);
			return_value.append('=');
			return_value.append(m_properties.get(key));
		}

		return return_value.toString();
	}

	public String getStringProperty(String a_id)
	{
		// Throws ClassCastException when the stored value is not a String.
		return (String) m_properties.get(a_id);
	}

	public void removeProperty(String property)
	{
		m_properties.remove(property);
	}
	
	public String getName()
	{
		return m_repositoryName;
	}

	public void setName(String name)
	{
		m_repositoryName = name;
	}
	
	
	public String getType()
	{
		return m_repositoryType;
	}

	public void setType(String type)
	{
		m_repositoryType = type;
	}

	
	public String getVersion()
	{
		return m_repositoryVersion;
	}

	public void setVersion(String version)
	{
		m_repositoryVersion = version;
	}

	/**
	 * Returns a hash code value for this object. 
	 * @return the hash code
	 */
	public int hashCode()
	{
		// Uses the same three fields as equals, keeping hashCode consistent with it; name, open
		// state and properties are not part of identity.
		String hashImage = m_repositoryLocation == null ? "" : m_repositoryLocation.toString(); //$NON-NLS-1$
		hashImage += m_repositoryVersion == null? "": m_repositoryVersion; //$NON-NLS-1$
		hashImage += m_repositoryType == null? "": m_repositoryType; //$NON-NLS-1$
		return hashImage.hashCode();
		
	}

	/**
	 * Indicates whether some other object is "equal to" this one.
	 * @param a_ri the reference object with which to compare.
	 * @return <code>true</code> if this object is the same as
	 * the obj argument; <code>false</code> otherwise.
	 */
	public boolean equals(Object a_ri)
	{
		if(a_ri == this) {
			return true;
		}
		
		if (!(a_ri instanceof RepositoryInfo)) {
			return false;
		}
		
		RepositoryInfo ri = (RepositoryInfo) a_ri;
		
		if (m_repositoryLocation != null) {
			if (!m_repositoryLocation.equals(ri.m_repositoryLocation)) {
				return false;
			}
		} else if (ri.m_repositoryLocation != null){
			return false;
		}
		if (m_repositoryType != null) {
			if (!m_repositoryType.equals(ri.m_repositoryType)) {
				return false;
			}
		} else if (ri.m_repositoryType != null) {
			return false;
		}
		if (m_repositoryVersion != null) {
			if (!m_repositoryVersion.equals(ri.m_repositoryVersion)) {
				return false;
			}
		} else if (ri.m_repositoryVersion != null) {
			return false;
		}
		
		return true;
	}

	public void setRepositoryDescriptor(RepositoryDescriptor descriptor) {
		m_repositoryDescriptor = descriptor;
	}
	
	public RepositoryDescriptor getRepositoryDescriptor() {
		return m_repositoryDescriptor;
	}


	public void setOpen(boolean isOpened) {
		m_opened = isOpened;
	}

	public boolean isOpen() {
		return m_opened;
	}
	public void setWritable(boolean writable) {
		m_writable = writable;
	}

	public boolean isWritable() {
		return m_writable;
	}

	public void setHostingReposityService(IRepositoryGroup service) {
		m_hostingRepositoryService = service;
	}

	public IRepositoryGroup getHostingRepositoryService() {
		return m_hostingRepositoryService;
	}

	

	public String toShortString() {
		StringBuffer sb = new StringBuffer();
		sb.append("RepoInfo"); //$NON-NLS-1$
		String location = null;
		if (m_repositoryLocation != null) {
			location = m_repositoryLocation.toString();
			sb.append(" at '"); //$NON-NLS-1$
			sb.append(location);
			sb.append("'");			 //$NON-NLS-1$
		}
		// The name is shown only when a location exists and the name differs from it.
		if (m_repositoryName != null && location != null) {
			if (!m_repositoryName.equals(location)) {
				sb.append(" name='"); //$NON-NLS-1$
				sb.append(m_repositoryName);
				sb.append("'");				 //$NON-NLS-1$
			}
		}
		return sb.toString();
	}

	public String getNonNullStringProperty(String a_id) {
		String return_value = getStringProperty(a_id);
		return return_value != null ? return_value : "";
	}

	public IStatus getLastOperationStatus() {
		// An unset status reads as OK rather than null.
		return m_lastOperationStatus == null ? Status.OK_STATUS : m_lastOperationStatus;
	}

	public IStatus getRepositoryReportedStatus() {
		return getLastOperationStatus();
	}

	public void setLastOperationStatus(IStatus status) {
		m_lastOperationStatus = status;
	}

	private String m_repositoryName = null;
	private String m_repositoryType = null;
	private String m_repositoryVersion = null;
	private ICicLocation m_repositoryLocation= null;
	
	private RepositoryDescriptor m_repositoryDescriptor;
	
	
	private Map m_properties = new LinkedProperties();
	
	/**
	 * New infos start opened and writable until told otherwise.
	 */
	private boolean m_opened = true;
	private boolean m_writable = true;
	private IRepositoryGroup m_hostingRepositoryService = null;
	IStatus m_lastOperationStatus = null;
   }
