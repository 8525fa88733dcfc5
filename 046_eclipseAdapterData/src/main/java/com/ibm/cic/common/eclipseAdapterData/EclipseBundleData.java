/*
 * Describes one bundle entry: the inherited id and version plus start level, expected state,
 * explode flag and singleton flag. The defaults are level 5, state RESOLVED, not exploded and
 * singleton. getAttrNameValuePairs turns these fields into XML attributes, and the state is
 * written as its name through convertState(int). convertState(String) maps names back to OSGi
 * state constants. Only the singleton flag can change after construction.
 */
package com.ibm.cic.common.eclipseAdapterData;

import com.ibm.cic.common.core.model.adapterdata.CommonAdapterData;
import com.ibm.cic.common.eclipseAdapterData.internal.IXMLConstants;
import com.ibm.cic.common.eclipseAdapterData.internal.Messages;

import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Bundle;
import org.osgi.framework.Version;

public class EclipseBundleData extends EclipseIdVersionData
{
	public static final int DEFAULT_BUNDLE_LEVEL = 5;
	public static final int DEFAULT_BUNDLE_STATE = Bundle.RESOLVED;
	public static final boolean DEFAULT_BUNDLE_EXPLODE = false;
	public static final boolean DEFAULT_BUNDLE_SINGLETON = true;
	
	private final int startLevel;
	private final int expectedState;
	private final boolean explode;
	private boolean singleton;
	
	public EclipseBundleData(String id, Version version, int level, int state, boolean explode)
	{
		this(id, version, level, state, explode, DEFAULT_BUNDLE_SINGLETON);
	}
	
	public EclipseBundleData(String id, Version version, int level, int state, boolean explode, boolean singleton)
	{
		super(id, version);
		this.startLevel = level;
		this.expectedState = state;
		this.explode = explode;
		this.singleton = singleton;
	}
	
	public static String getKind()
	{
		return IXMLConstants.BUNDLE_ELEMENT_NAME;
	}
	
	/**
	 * Fills every other field with the DEFAULT_BUNDLE_* values.
	 */
	protected EclipseBundleData(String id, Version version)
	{
		this(id, version, DEFAULT_BUNDLE_LEVEL, DEFAULT_BUNDLE_STATE, DEFAULT_BUNDLE_EXPLODE, DEFAULT_BUNDLE_SINGLETON);
	}
	
	/**
	 * @return the startLevel
	 */
	public int getStartLevel()
	{
		return startLevel;
	}

	/**
	 * @return the expectedState
	 */
	public int getExpectedState()
	{
		return expectedState;
	}

	/**
	 * @return the explode
	 */
	public boolean getExploded()
	{
		return explode;
	}
	
	public boolean isSingleton()
	{
		return singleton;
	}
	
	public void setSingleton(boolean singleton)
	{
		this.singleton = singleton;
	}
	
	public String getElementName()
	{
		return EclipseBundleData.getKind();
	}

	/**
	 * Exploded is written only when true and singleton only when false, so a bundle that keeps the
	 * defaults carries neither attribute. Level is written as a decimal string, for example 5
	 * becomes "5".
	 */
	protected CommonAdapterData.NameValuePairs getAttrNameValuePairs()
	{
		return new CommonAdapterData.NameValuePairs()
		.add(IXMLConstants.BUNDLE_ID_ATTRIBUTE, this.id)
		.add(IXMLConstants.BUNDLE_VERSION_ATTRIBUTE, this.version)
		.add(IXMLConstants.BUNDLE_LEVEL_ATTRIBUTE, Integer.toString(this.startLevel))
		.add(IXMLConstants.BUNDLE_STATE_ATTRIBUTE, EclipseBundleData.convertState(this.expectedState))
		.addIfTrue(IXMLConstants.BUNDLE_EXPLODED_ATTRIBUTE, this.explode)
		.addIfFalse(IXMLConstants.BUNDLE_SINGLETON_ATTRIBUTE, this.singleton);
	}

	/**
	 * Names are matched without regard to case, so "active" gives Bundle.ACTIVE. A null or unknown
	 * name matches nothing and throws with a formatted message.
	 */
	public static int convertState(String stringState) throws IllegalArgumentException
	{
		if(IXMLConstants.BUNDLE_STATE_RESOLVED.equalsIgnoreCase(stringState))
			return Bundle.RESOLVED;
		if(IXMLConstants.BUNDLE_STATE_ACTIVE.equalsIgnoreCase(stringState))
			return Bundle.ACTIVE;
		if(IXMLConstants.BUNDLE_STATE_INSTALLED.equalsIgnoreCase(stringState))
			return Bundle.INSTALLED;
		if(IXMLConstants.BUNDLE_STATE_UNINSTALLED.equalsIgnoreCase(stringState))
			return Bundle.UNINSTALLED;
		throw new IllegalArgumentException(NLS.bind(Messages.EclipseData_invalid_bundle_state, stringState));
	}
	
	/**
	 * Any state other than RESOLVED or ACTIVE maps to "INSTALLED". For example, Bundle.UNINSTALLED
	 * is written as INSTALLED, and the other overload then reads it back as Bundle.INSTALLED.
	 */
	public static String convertState(int intState)
	{		
		if(intState == Bundle.RESOLVED)
			return IXMLConstants.BUNDLE_STATE_RESOLVED;
		if(intState == Bundle.ACTIVE)
			return IXMLConstants.BUNDLE_STATE_ACTIVE;
		return IXMLConstants.BUNDLE_STATE_INSTALLED;
	}
}
