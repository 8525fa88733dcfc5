/*
 * Parses a serviceable unit configuration from an XML model into ServiceableUnit objects, and lets
 * callers look up, add and remove units afterwards. read goes down from the Units root to each
 * Unit element, then to its bundle and feature children, and from each feature to its bundles,
 * included features and build dependencies. Every unit, bundle and feature id is required. Every
 * version must parse as an OSGi version and defaults to 0.0.0 when absent. The first failure ends
 * parsing with a CoreException.
 */
package com.ibm.cic.dev.p2.generator.internal.servu;

import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.internal.Messages;
import com.ibm.cic.dev.core.model.buildtime.internal.BuildSEDependency;
import com.ibm.cic.dev.core.model.buildtime.internal.BuilderDependencies;
import com.ibm.cic.dev.core.model.buildtime.internal.BuilderDependencyProvider;
import com.ibm.cic.common.xml.core.model.IXMLModel;
import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.runtime.CoreException;
import org.osgi.framework.Version;

/**
 * Parses and holds the serviceable unit configuration
 *
 */
public class ServiceableUnitConfig {
	
	private static final String	BUILD_BUILD_DEPENDENCIES	= "build:build-dependencies";								//$NON-NLS-1$
	
	private static final String	INCLUDED_FEATURE	= "includedFeature";		//$NON-NLS-1$
	private static final String IGNORE = "ignore";  	//$NON-NLS-1$
	private static final String RESTRICTED = "restricted"; 			//$NON-NLS-1$
	private static final String UNIT = "Unit";					//$NON-NLS-1$
	private static final String UNITS = "Units";					//$NON-NLS-1$
	private static final String PLUGIN = "bundle";   				//$NON-NLS-1$
	private static final String FEATURE = "feature";  				//$NON-NLS-1$
	private static final String ID = "id"; //$NON-NLS-1$
	private static final String VERSION = "version";    //$NON-NLS-1$
	
	
	/**
	 * Units in document order; read replaces this list, so units added before a read are dropped.
	 */
	ArrayList fUnits;
	
	public ServiceableUnitConfig(){
		fUnits = new ArrayList();
	}
	
	public void read(IXMLModel model) throws CoreException{
		IXMLTextModelItem [] roots = model.getChildrenByName(UNITS);
		// Only the first Units element is parsed; any later ones are ignored.
		if (roots.length == 0){
			throw new CoreException(CICDevCore.getDefault().createErrorStatus(Messages.bind(Messages.ServiceableUnitConfig_errNoRoot, UNITS), null));
		}
		root(roots[0]);
	}
	
	private void root(IXMLTextModelItem root) throws CoreException{
		IXMLTextModelItem [] units = root.getChildrenByName(UNIT);
		// Starts a new list instead of appending; units read before a later failure stay in it.
		fUnits = new ArrayList(units.length);
		for (int i =0; i < units.length; i++){
			unit(units[i]);
		}
	}
	
	private void unit(IXMLTextModelItem unit) throws CoreException{
		ServiceableUnit service = new ServiceableUnit();
		
		String id = unit.getAttributeValue(ID);
		// missingAttr always throws, so a missing or empty id stops the whole read here.
		if (id == null || id.length() < 1){
			missingAttr(ID, UNIT);
		}
		String ver = unit.getAttributeValue(VERSION);
		if (ver == null || ver.length() < 1){
			ver = "0.0.0";  //$NON-NLS-1$
		}
		checkVersionValue(ver);
		service.setId(id);
		service.setVersion(ver);
		
		// Bundles are parsed before features; the unit is added only after all its children parse,
		// so a bad child leaves it out.
		IXMLTextModelItem [] plugins = unit.getChildrenByName(PLUGIN);
		for (int i =0; i < plugins.length; i++){
			plugin(service, plugins[i]);
		}
		IXMLTextModelItem [] features = unit.getChildrenByName(FEATURE);
		for (int i =0; i < features.length; i++){
			feature(service, features[i]);
		}
		
		fUnits.add(service);
	}
	
	private void plugin(ServiceableUnit unit, IXMLTextModelItem plugin) throws CoreException{
		String id = plugin.getAttributeValue(ID);
		String ver = plugin.getAttributeValue(VERSION);
		if (id == null || id.length() < 1){
			missingAttr(ID, UNIT);
		}
		if (ver == null || ver.length() < 1){
			ver = "0.0.0";  //$NON-NLS-1$
		}
		
		String restrictedStr = plugin.getAttributeValue(RESTRICTED);
		// A bundle is restricted by default when the attribute is absent or empty; Boolean.valueOf
		// gives false for any value other than true, in any case.
		boolean restricted = true;
		if (restrictedStr != null && restrictedStr.length() > 0){
			restricted = Boolean.valueOf(restrictedStr).booleanValue();
		}

		String ignoreStr = plugin.getAttributeValue(IGNORE);
		boolean ignore = false;
		if (ignoreStr != null && ignoreStr.length() > 0){
			ignore = Boolean.valueOf(ignoreStr).booleanValue();
		}
		
		checkVersionValue(ver);
		
		PluginDescription desc = new PluginDescription();
		desc.setId(id);
		desc.setVersion(ver);
		desc.setIgnore(ignore);
		desc.setRestricted(restricted);

		unit.addPlugin(desc);
	}
	
	private void feature(ServiceableUnit unit, IXMLTextModelItem feature) throws CoreException{
		String id = feature.getAttributeValue(ID);
		String ver = feature.getAttributeValue(VERSION);
		if (id == null || id.length() < 1){
			missingAttr(ID, UNIT);
		}
		if (ver == null || ver.length() < 1){
			ver = "0.0.0";  //$NON-NLS-1$
		}
		
		String restrictedStr = feature.getAttributeValue(RESTRICTED);
		// Unlike bundles, features default to not restricted.
		boolean restricted = false;
		if (restrictedStr != null && restrictedStr.length() > 0){
			restricted = Boolean.valueOf(restrictedStr).booleanValue();
		}

		String ignoreStr = feature.getAttributeValue(IGNORE);
		boolean ignore = false;
		if (ignoreStr != null && ignoreStr.length() > 0){
			ignore = Boolean.valueOf(ignoreStr).booleanValue();
		}
		
		checkVersionValue(ver);
				
		FeatureDescription desc = new FeatureDescription();
		// Each build dependency element is read by the provider and flattened into one pair of
		// dependency id and selector per selector, so a dependency with three selectors adds three
		// pairs.
		IXMLTextModelItem [] deps = feature.getChildrenByName(BUILD_BUILD_DEPENDENCIES);
		BuilderDependencyProvider provider = new BuilderDependencyProvider();
		for (int i =0; i <deps.length; i++){
			BuilderDependencies depends = (BuilderDependencies) provider.read(deps[i]);
			BuildSEDependency [] seDep = depends.getDependencies();
			for (int j =0; j < seDep.length; j++){
				String [] sels = seDep[j].getSelectors();
				for (int k =0; k < sels.length; k++){
					desc.addBuildDependency(seDep[j].getId(), sels[k]);
				}
			}
		}
		
		
		desc.setId(id);
		desc.setVersion(ver);
		desc.setIgnore(ignore);
		desc.setRestricted(restricted);

		// The description is added before its bundles and included features are parsed; they are
		// added to this same object afterwards.
		unit.addFeature(desc);
		
		IXMLTextModelItem [] plugs = feature.getChildrenByName(PLUGIN);
		for (int i =0; i < plugs.length; i++){
			featurePlugin(desc, plugs[i]);
		}

		IXMLTextModelItem [] incFeatures = feature.getChildrenByName(INCLUDED_FEATURE);
		for (int i =0; i < incFeatures.length; i++){
			includedFeature(desc, incFeatures[i]);
		}
		
	}
	
	/**
	 * Included features are not checked: id and version are stored as the model returns them,
	 * possibly null.
	 */
	private void includedFeature(FeatureDescription owner, IXMLTextModelItem inc){
		IncludedFeatureDescription desc = new IncludedFeatureDescription();
		desc.setId(inc.getAttributeValue(ID));
		desc.setVersion(inc.getAttributeValue(VERSION));
		owner.addIncludedFeature(desc);
	}
	
	private void featurePlugin(FeatureDescription feature, IXMLTextModelItem plugin) throws CoreException{
		String id = plugin.getAttributeValue(ID);
		String ver = plugin.getAttributeValue(VERSION);
		if (id == null || id.length() < 1){
			missingAttr(ID, UNIT);
		}
		if (ver == null || ver.length() < 1){
			ver = "0.0.0";  //$NON-NLS-1$
		}
		
		String restrictedStr = plugin.getAttributeValue(RESTRICTED);
		// Bundles inside a feature default to restricted, like top-level bundles.
		boolean restricted = true;
		if (restrictedStr != null && restrictedStr.length() > 0){
			restricted = Boolean.valueOf(restrictedStr).booleanValue();
		}

		String ignoreStr = plugin.getAttributeValue(IGNORE);
		boolean ignore = false;
		if (ignoreStr != null && ignoreStr.length() > 0){
			ignore = Boolean.valueOf(ignoreStr).booleanValue();
		}

		checkVersionValue(ver);
		
		

		PluginDescription desc = new PluginDescription();
		desc.setId(id);
		desc.setVersion(ver);
		desc.setIgnore(ignore);
		desc.setRestricted(restricted);

		feature.addPlugin(desc);
		
	}
	
	/**
	 * Only checks that the string parses; the parsed Version is discarded and the original string
	 * is what gets stored.
	 */
	private void checkVersionValue(String ver) throws CoreException{
		try{
			new Version(ver);
		}
		catch (IllegalArgumentException e){
			throw new CoreException(CICDevCore.getDefault().createErrorStatus(Messages.bind(Messages.ServiceableUnitConfig_errBadVersion, ver), null));
		}

	}
	
	private void missingAttr(String element, String attrName) throws CoreException{
		throw new CoreException(CICDevCore.getDefault().createErrorStatus(Messages.bind(Messages.ServiceableUnitConfig_errMissingReqAttr, attrName, element), null));
	}
	
	public ServiceableUnit [] getUnits(){
		if (fUnits == null){
			return new ServiceableUnit[0];
		}
		ServiceableUnit [] ret = new ServiceableUnit[fUnits.size()];
		return (ServiceableUnit[]) fUnits.toArray(ret);
	}
	
	/**
	 * Matches on id only and returns the first unit with that id, whatever its version, or null.
	 */
	public ServiceableUnit getUnit(String id){
		if (fUnits == null){
			return null;
		}
		Iterator iter = fUnits.iterator();
		while (iter.hasNext()){
			ServiceableUnit su = (ServiceableUnit) iter.next();
			if (su.getId().equals(id)){
				return su;
			}
		}
		return null;
	}
	
	/**
	 * Appends without checking for an existing unit with the same id and without checking the
	 * version.
	 */
	public ServiceableUnit addUnit(String id, String version){
		ServiceableUnit ret = new ServiceableUnit();
		ret.setId(id);
		ret.setVersion(version);
		fUnits.add(ret);
		return ret;
	}
	
	/**
	 * Removes the first element equal to unit and does nothing if there is none.
	 */
	public void removeUnit(ServiceableUnit unit){
		fUnits.remove(unit);
	}

}
