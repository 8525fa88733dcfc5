/*
 * Feature-type component part that also holds the feature's jar install unit and its parsed
 * FeatureJar, which IESComponentBuild uses for slicing and for following included features.
 */
package com.ibm.cic.dev.core.ies.internal;

import com.ibm.cic.dev.p2.internal.FeatureJar;
import com.ibm.cic.p2.model.IP2InstallUnit;

public class IESComponentFeature extends IESComponentPart
{
	private IP2InstallUnit fJarUnit;

	private FeatureJar fJar;

	public IESComponentFeature(String id, String ver)
	{
		super(id, ver);
	}
	
	public void setJarUnit(IP2InstallUnit jarUnit)
	{
		this.fJarUnit = jarUnit;
	}

	public IP2InstallUnit getJarUnit()
	{
		return fJarUnit;
	}
	
	public void setFeatureJar(FeatureJar jar)
	{
		this.fJar = jar;
	}
	
	public FeatureJar getJar()
	{
		return fJar;
	}

	public void setVersion(String ver)
	{
		fVersion = ver;
	}

	/**
	 * Compares id and version as plain strings, so "1.0" and "1.0.0" count as different features.
	 * A non-feature argument, or null, gives false.
	 */
	public boolean equals(Object o)
	{
		if (o instanceof IESComponentFeature)
		{
			IESComponentFeature other = (IESComponentFeature) o;
			if (other.getId().equals(this.getId()) && other.getVersion().equals(this.getVersion()))
				return true;
		}
		return false;
	}
}
