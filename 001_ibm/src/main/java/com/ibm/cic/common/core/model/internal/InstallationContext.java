package com.ibm.cic.common.core.model.internal;

import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IInstallationContext;
import com.ibm.cic.common.core.model.InstallationContextScope;
import com.ibm.cic.common.core.utils.LinkedProperties;
import com.ibm.icu.util.StringTokenizer;

import org.osgi.framework.Version;

public class InstallationContext extends ShareableUnit implements IInstallationContext {
	private boolean isShareable = true;
	private boolean isQualifiable = false;
	private InstallationContextScope scope = InstallationContextScope.NONE_SCOPE; 
	private String[] adaptorTypes;
	private LinkedProperties properties;
	
	public InstallationContext(IIdentity id, Version version) {
		super(id, version);
	}
	
	/**
	 * @return <strong>true</strong>
	 */
	public boolean definesAnInstallationContext() {
		return true;
	}



	public boolean isShareable() {
		return isShareable;
	}
	
	
	
	public void setIsShareable(boolean shareable) {
		this.isShareable = shareable;
	}
	
	
	
	public boolean isQualifiable() {
		return isQualifiable;
	}
	
	
	
	public void setIsQualifiable(boolean qualifiable) {
		this.isQualifiable = qualifiable;
	}
	
	
	
	public InstallationContextScope getScope() {
		return scope;
	}


	
	public void setScope(InstallationContextScope scope) {
		this.scope = scope;
	}


	/**
	 * @return adaptor types, or an empty array
	 */
	public String[] getAdaptorTypes() {
		return adaptorTypes != null? adaptorTypes : new String[0];
	}



	public void setAdaptorTypes(String[] adaptorTypes) {
		this.adaptorTypes = adaptorTypes;
	}
	
	
	
	public void setAdaptorTypes(String adaptors) {
		if (adaptors != null) {
			StringTokenizer tokenizer = new StringTokenizer(adaptors, ","); //$NON-NLS-1$
			// Empty tokens are skipped by the tokenizer; for "a, b" the result is {"a", "b"} after
			// trimming.
			adaptorTypes = new String[tokenizer.countTokens()];
			for (int index = 0; index < adaptorTypes.length && tokenizer.hasMoreTokens(); ++index) {
				adaptorTypes[index] = tokenizer.nextToken().trim();
			}			
		} else {
			adaptorTypes = new String[0];
		}
	}
	
	
	
	/**
	 * @return a comma separated listing of this context's 
	 * associated adaptor types.
	 */
	public String getAdaptorTypesImage() {
		StringBuffer buffer = new StringBuffer();
		// Like getAdaptorTypes, an unset value defaults to an empty array, giving an empty
		// listing.
		String[] adaptorTypes = getAdaptorTypes();
		for (int index = 0; index < adaptorTypes.length; ++index) {
			buffer.append(new StringBuffer(String.valueOf(adaptorTypes[index]))
										   .append(index < adaptorTypes.length - 1? ", " : "") //$NON-NLS-1$ //$NON-NLS-2$
										   .toString());							
		}
		return buffer.toString();		
	}
	
	
	/**
	 * @return the bag that contains context properties; never null.	
	 */
	public LinkedProperties getProperties() {
		if (properties == null) {
			properties = new LinkedProperties();
		}		
		return properties;
	}

	
	
	public String getProperty(String key) {
		return properties == null ? null : properties.getProperty(key);
	}

	/**
	 * @return returns a set of keys of the property bag.
	 * Does not return <code>null</code>, but possibly an
	 * empty array.
	 */
	public String[] getPropertyKeys() {
		java.util.Set keys = getProperties().getPropertyKeys();
		return (String[]) keys.toArray(new String[keys.size()]);
	}
}
