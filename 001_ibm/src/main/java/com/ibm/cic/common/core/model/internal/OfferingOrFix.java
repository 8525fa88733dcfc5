/*
 * Holds the link from an offering or fix to its assembly, its installable units, its properties
 * and its resolved-problems list, and creates each collection on first access. The assembly is
 * kept either as an attached object or as a separate id and version. Once an object is attached,
 * its identity and version take precedence and isResolved turns true. Installable units live in
 * the single child list, and addInstallableUnit also makes this unit the parent of each child it
 * adds.
 */
package com.ibm.cic.common.core.model.internal;

import com.ibm.cic.common.core.model.IAssembly;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.utils.LinkedProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.osgi.framework.Version;

public abstract class OfferingOrFix extends BaseUnit implements IOfferingOrFix {
	
	private IIdentity assemblyId;
	private Version assemblyVersion;
	private IAssembly assembly;
	private ArrayList/*<IInstallableUnit>*/ installableUnits;
	private LinkedProperties properties;
	private Properties propertyKeys;
	private ArrayList/*<IProblemsResolved>*/ problemsResolved;
	
	public OfferingOrFix(IIdentity id,Version version) {
		super(id,version);
	}
	public IAssembly getAssembly() {
		return assembly;
	}
	
	public void setAssembly(IAssembly assembly) {
		this.assembly = assembly;
	}
	
	public IIdentity getAssemblyId() {
		// An attached assembly wins, so its identity is returned even when setAssemblyId stored a
		// different id. The stored id is only a fallback until setAssembly is called.
		return (assembly != null) ? assembly.getIdentity() : assemblyId;
	}
	
	public void setAssemblyId(IIdentity assemblyId)	{
		this.assemblyId = assemblyId;
	}

	public Version getAssemblyVersion() {
		return (assembly != null) ? assembly.getVersion() : assemblyVersion;
	}

	public void setAssemblyVersion(Version assemblyVersion)	{
		this.assemblyVersion = assemblyVersion;
	}	
	/**
	 * The duplicate check runs only with assertions enabled; without them a repeated unit is
	 * appended again. Setting the parent gives the child a back-reference to this unit.
	 */
	public void addInstallableUnit(IInstallableUnit iu) {
		assert ! getChildren().contains(iu);
		getChildren().add(iu);
		iu.setParent(this);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.cic.common.core.model.IOfferingOrFix#hasInstallableUnits()
	 */
	public boolean hasInstallableUnits() {
		return hasChildren();
	}

	/* (non-Javadoc)
	 * @see com.ibm.cic.common.core.model.IOfferingOrFix#getInstallableUnits()
	 */
	public List /*<IInstallableUnit>*/ getInstallableUnits() {
		return getChildren();
	}
	
	/**
	 * This is true as soon as the list exists, even while it is empty, because getChildren and
	 * setChildrenCount allocate it. It does not count units.
	 */
	public boolean hasChildren() {
		if (installableUnits != null){
			return true;
		}
		return false;
	}
	/**
	 * Only capacity is reserved and the size stays the same: a count of 10 on an empty list leaves
	 * it empty with room for 10.
	 */
	public void setChildrenCount(int count) {
		assert count > 0; 
		
		if (!hasChildren()){
			installableUnits = new ArrayList/*<IInstallableUnit>*/(count);
		} else {
			installableUnits.ensureCapacity(count);
		}
	}
	public List/*<IInstallableUnit>*/ getChildren() {
		if (installableUnits == null){
			installableUnits = new ArrayList/*<IInstallableUnit>*/(4);
		}
		return installableUnits;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.cic.common.core.model.IOfferingOrFix#getProperties()
	 */
	public LinkedProperties getProperties() {
		if (properties == null){
			properties = new LinkedProperties();
		}
		return properties;
	}
	/* (non-Javadoc)
	 * @see com.ibm.cic.common.core.model.IOfferingOrFix#getPropertyKeys()
	 */
	public Map getPropertyKeys() {
		if (propertyKeys == null) {
			propertyKeys = new Properties();
		}
		return propertyKeys;
	}

	
	/**
	 * This reads without creating the property table, so null comes back both for a missing key
	 * and when getProperties was never called.
	 */
	public String getProperty(String key) {
		return properties == null ? null : properties.getProperty(key);
	}

	public List/*<IProblemsResolved>*/ getProblemsResolvedList() {
		if (problemsResolved == null) {
			problemsResolved = new ArrayList(1);
		}
		return problemsResolved;
	}

	/**
	 * Resolved once the assembly itself is attached, not only its id and version.
	 */
	public boolean isResolved() {
		return assembly != null;
	}
}
