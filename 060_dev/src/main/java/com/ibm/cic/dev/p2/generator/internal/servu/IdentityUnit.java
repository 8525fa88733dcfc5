/*
 * Base for config entries identified by an id and a version string, with a flag to mark the entry
 * as ignored.
 */
package com.ibm.cic.dev.p2.generator.internal.servu;

import com.ibm.cic.author.core.tools.IVersioned;
import com.ibm.cic.dev.core.index.IndexUtils;

import org.osgi.framework.Version;

public class IdentityUnit implements IVersioned {
	protected String fId;
	protected String fVersion;
	protected boolean fIgnore;
	
	public IdentityUnit()
	{
		
	}

	public String getId() {
		return fId;
	}

	public void setId(String id) {
		fId = id;
	}

	
	public String getVersionStr() {
		return fVersion;
	}
	
	/**
	 * Parses the stored string on each call through IndexUtils.safeToVersion.
	 */
	public Version getVersion()
	{
		return IndexUtils.safeToVersion(fVersion);
	}

	public void setVersion(String version) {
		fVersion = version;
	}

	/**
	 * Two distinct instances are equal only when both ids and both version strings are non-null
	 * and match, so an entry with a null id or version equals only itself.
	 */
	public boolean equals(Object other)
	{
		if (other == this)
			return true;
			
		if (other instanceof IdentityUnit)
		{
			IdentityUnit o = (IdentityUnit) other;
			return (o.fId != null && o.fId.equals(fId) &&
					o.fVersion != null && o.fVersion.equals(fVersion)) ? true : false;
		}
		return false;
	}
	
	public boolean getIgnore() {
		return fIgnore;
	}

	public void setIgnore(boolean val) {
		fIgnore = val;
	}

}
