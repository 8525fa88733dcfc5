package com.ibm.cic.author.eclipse.reader;

import com.ibm.cic.author.eclipse.reader.internal.EclipseInstallGeneratorInfo;

/**
 * Generator information object that can be used to configure
 * a BaseEclipseInstallGenerator object.
 */
public class BaseEclipseGeneratorInfo extends EclipseInstallGeneratorInfo {

	/**
	 * Every setting is made afterwards through setParameter.
	 */
	public BaseEclipseGeneratorInfo() {
	//empty constructor
	}

	/* (non-Javadoc)
	 * @see com.ibm.cic.author.eclipse.reader.internal.EclipseInstallGeneratorInfo#getParameter(java.lang.String)
	 */
	public Object getParameter(String key) {
		// Widened to public so callers outside the internal package can read generator settings.
		return super.getParameter(key);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.cic.author.eclipse.reader.internal.EclipseInstallGeneratorInfo#setParameter(java.lang.String, java.lang.Object)
	 */
	public void setParameter(String key, Object value) {
		// Widened to public so callers outside the internal package can configure the generator.
		super.setParameter(key, value);
	}
}
