/*
 * Wraps a model offering so that it can carry extra data of its own while acting as the offering.
 * Nearly every model getter and setter forwards straight to the wrapped offering. The wrapper
 * keeps its own string map, which holds the recommended flag, and three base-offering fields that
 * together mark the offering as an update. Equality and hash code come from the wrapped offering
 * alone, so the local data never affects identity.
 */
package com.ibm.cic.common.core.repository;

import com.ibm.cic.common.core.model.IAssembly;
import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.model.IFeatureGroup;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.Information;
import com.ibm.cic.common.core.utils.LinkedProperties;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Version;

public class OfferingReference implements IOfferingReference {

	/**
	 * Every forwarding method below passes its arguments and results to and from this offering
	 * unchanged.
	 */
	IOffering m_theModelOffering;
	/**
	 * Local string-to-string store, separate from the wrapped offering's properties; get, put and
	 * the recommended flag use this map.
	 */
	HashMap m_properties = new HashMap();
	/**
	 * Together with the two fields below, this marks the reference as an update; isUpdate needs
	 * all three to be non-null.
	 */
	String m_baseOfferingId;
	String m_baseOfferingVersion;
	String m_baseOfferingDisplayVersion;;

	public OfferingReference(IOffering a_theModelOffering) {
		m_theModelOffering = a_theModelOffering;
	}

	public IAssembly getAssembly() {
		return m_theModelOffering.getAssembly();
	}

	public void setAssembly(IAssembly assembly) {
		m_theModelOffering.setAssembly(assembly);
	}

	public IIdentity getAssemblyId() {
		return m_theModelOffering.getAssemblyId();
	}

	public void setAssemblyId(IIdentity assemblyId) {
		m_theModelOffering.setAssemblyId(assemblyId);
	}

	public Version getAssemblyVersion() {
		return m_theModelOffering.getAssemblyVersion();
	}

	public void setAssemblyVersion(Version assemblyVersion) {
		m_theModelOffering.setAssemblyVersion(assemblyVersion);
	}

	public String getName() {
		return m_theModelOffering.getName();
	}

	public Information getInformation() {
		return m_theModelOffering.getInformation();
	}

	public void setInformation(Information info) {
		m_theModelOffering.setInformation(info);
	}

	public Version getVersion() {
		return m_theModelOffering.getVersion();
	}

	public IIdentity getIdentity() {
		return m_theModelOffering.getIdentity();
	}

	public void setIdentity(IIdentity id) {
		m_theModelOffering.setIdentity(id);
	}

	public void setVersion(Version version) {
		m_theModelOffering.setVersion(version);
	}

	public boolean hasChildren() {
		return m_theModelOffering.hasChildren();
	}

	public void setChildrenCount(int count) {
		m_theModelOffering.setChildrenCount(count);
	}

	public List getChildren() {
		return m_theModelOffering.getChildren();
	}

	/**
	 * Returns the wrapped offering's properties, not the local map used by get and put.
	 */
	public LinkedProperties getProperties() {
		return m_theModelOffering.getProperties();
	}

	public List getFilteredFeatures(IOffering.FeatureFilter filter) {
		return m_theModelOffering.getFilteredFeatures(filter);
	}

	public IFeatureGroup getFeatureGroup() {
		return m_theModelOffering.getFeatureGroup();
	}

	public void setFeatureGroup(IFeatureGroup featureGroup) {
		m_theModelOffering.setFeatureGroup(featureGroup);
	}

	/**
	 * Adapts this wrapper, not the wrapped offering, through the platform adapter manager, so
	 * adapter factories see the wrapper type.
	 */
	public Object getAdapter(Class adapter) {
		return Platform.getAdapterManager().getAdapter(this, adapter);
	}

	/**
	 * Reads only the local map, so it returns null for a key that was never put here, even if the
	 * wrapped offering has it.
	 */
	public String get(String key) {
		return (String) m_properties.get(key);
	}
	
	public void put(String key, String value) {
		m_properties.put(key,  value);
	}

	public IRepository getRepository() {
		return m_theModelOffering.getRepository();
	}

	public ICicLocation getLocation() {
		return m_theModelOffering.getLocation();
	}

	public IOffering getOffering() {
		return m_theModelOffering;
	}

	public void setRepository(IRepository containigRepository) {
		m_theModelOffering.setRepository(containigRepository);
	}

	public void setLocation(ICicLocation location) {
		m_theModelOffering.setLocation(location);
	}

	public int compareVersion(IContent other) {
		return m_theModelOffering.compareVersion(other);
	}

	/**
	 * Two references that wrap equal offerings are equal even if their local properties or
	 * base-offering fields differ; hashCode matches this.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof OfferingReference)
			return m_theModelOffering.equals(((OfferingReference)obj).getOffering());
		return false;
	}

	public int hashCode() {
		return m_theModelOffering.hashCode();
	}

	public String toString() {
		return m_theModelOffering.toString();
	}

	public int getLineNumber() {
		return m_theModelOffering.getLineNumber();
	}
	
	public void setLineNumber(int lineNumber) {
		m_theModelOffering.setLineNumber(lineNumber);
	}
	
	public boolean isRecommended() {
		// The check ignores case, so "TRUE" gives true, while "yes" or a missing entry gives
		// false.
		String value = (String) m_properties.get("recommended");
		if (value!=null && value.equalsIgnoreCase("true"))
			return true;
		return false;
	}

	public void setRecommended(boolean value) {
		// Stores "true" or "false", which isRecommended reads back.
		m_properties.put("recommended", Boolean.toString(value));
	}

	public void addInstallableUnit(IInstallableUnit iu) {
		m_theModelOffering.addInstallableUnit(iu);
	}

	public boolean hasInstallableUnits() {
		return m_theModelOffering.hasInstallableUnits();
	}

	public List getInstallableUnits() {
		return m_theModelOffering.getInstallableUnits();
	}
	
	public Map getPropertyKeys() {
		return m_theModelOffering.getPropertyKeys();
	}

	public boolean isResolved() {
		return m_theModelOffering.isResolved();
	}

	public String getProperty(String key) {
		return m_theModelOffering.getProperty(key);
	}

	public List getProblemsResolvedList() {
		return m_theModelOffering.getProblemsResolvedList();
	}
	
	/**
	 * Returns null until a display version has been set, or after unsetUpdate.
	 */
	public String getBaseOfferingDisplayVersion() {
		return m_baseOfferingDisplayVersion!=null?m_baseOfferingDisplayVersion:null;
	}
	
	public void setBaseOfferingDispalayVersion(String baseOfferingDisplayVersion) {
		m_baseOfferingDisplayVersion = baseOfferingDisplayVersion;
	}
	
	public String getBaseOfferingId() {
		return m_baseOfferingId!=null?m_baseOfferingId:null;
	}

	public void setBaseOfferingId(String baseOfferingId) {
		m_baseOfferingId = baseOfferingId;
	}

	public String getBaseOfferingVersion() {
		return m_baseOfferingVersion!=null?m_baseOfferingVersion:null;
	}

	public void setBaseOfferingVersion(String baseOfferingVersion) {
		m_baseOfferingVersion = baseOfferingVersion;
	}
	
	public boolean isUpdate() {
		// Example: an id and version that are set but a null display version give false.
		if (m_baseOfferingId != null && m_baseOfferingVersion != null && 
				m_baseOfferingDisplayVersion != null){
			return true;
		}else{
			return false;
		}
	}
	
	public void unsetUpdate(){
		// Clearing all three fields makes isUpdate return false; the local properties and the
		// wrapped offering stay unchanged.
		m_baseOfferingId = null;
		m_baseOfferingVersion = null;
		m_baseOfferingDisplayVersion = null;
	}

}
