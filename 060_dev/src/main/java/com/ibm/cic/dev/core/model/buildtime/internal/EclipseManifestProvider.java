/*
 * Converts between the eclipse-manifest builder-data element and an EclipseManifest model of
 * features and their bundles. read walks the feature children, then the bundle children of each
 * feature, building EclipseFeature and EclipseBundle objects. toXML does the reverse and nests one
 * bundle element per bundle under its feature element. Reading requires an id at both levels,
 * while a version is optional in both directions.
 */
package com.ibm.cic.dev.core.model.buildtime.internal;

import com.ibm.cic.common.xml.core.CicXMLCore;
import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;
import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.model.buildtime.IPDBuilderData;
import com.ibm.cic.dev.core.model.buildtime.IPDBuilderDataProvider;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;

/**
 * Builder data to allow users to define eclipse features to include in the package
 * 
 * <pre><code>
 * &lt;md >
 *   &lt;build >
 *     &lt;builder-data >
 *       <b>&lt;eclipse-manifest > 
 *         &lt;feature id="my.eclipse.feature" version="3.1.0.0" >
 *            &lt;bundle id="my.plugin" /> 
 *         &lt;/feature >
 *       &lt;/eclipse-manifest></b> 
 *     &lt;/builder-data >
 *   &lt;/build >
 * &lt;/md >
 * 
 * </code></pre>
 */
public class EclipseManifestProvider implements IPDBuilderDataProvider {

	//element tags
	private static final String ROOT = "eclipse-manifest"; //$NON-NLS-1$
	private static final String FEATURE = "feature"; //$NON-NLS-1$
	private static final String BUNDLE = "bundle"; //$NON-NLS-1$
	
	//attrs
	private static final String ATTR_ID = "id"; //$NON-NLS-1$
	private static final String ATTR_VERSION = "version"; //$NON-NLS-1$

	/**
	 * Provider identifier for Eclipse manifest
	 */
    public static final String ID = "eclipse-manifest"; //$NON-NLS-1$

	
	/**
	 * ROOT and ID hold the same string, so getProviderId and getId return equal values, and the
	 * element name toXML writes matches the provider id.
	 */
	public String getProviderId() {
		return ROOT;
	}

	
	public String getId() {
		return ID;
	}
	
	
	/**
	 * Children are read in document order, and the first feature or bundle without an id throws,
	 * so no partial manifest reaches the caller.
	 */
	public IPDBuilderData read(IXMLTextModelItem xml) throws CoreException {
		EclipseManifest ret = new EclipseManifest();
		IXMLTextModelItem[] features = xml.getChildrenByName(FEATURE);
		for( int i=0 ; i < features.length; i++){
			EclipseManifest.EclipseFeature f = new EclipseManifest.EclipseFeature();
			f.fId = features[i].getAttributeValue(ATTR_ID);
			f.fVersion = features[i].getAttributeValue(ATTR_VERSION);
			if(f.fId == null){
				IStatus err = CICDevCore.getDefault().createErrorStatus("Missing id attribute in feature element of builder data. <eclipse-manifest>", null); //$NON-NLS-1$
				throw new CoreException(err);
			}
			// The feature is added before its bundles are read; the manifest keeps this same
			// object, so bundles added afterwards still appear in it.
			ret.addFeature(f);
			IXMLTextModelItem[] bundles = features[i].getChildrenByName(BUNDLE);
			for(int j = 0; j < bundles.length; j++){
				EclipseManifest.EclipseBundle b = new EclipseManifest.EclipseBundle();
				b.fId = bundles[j].getAttributeValue(ATTR_ID);
				b.fVersion = bundles[j].getAttributeValue(ATTR_VERSION);
				if(b.fId == null){
					IStatus err = CICDevCore.getDefault().createErrorStatus("Missing id attribute in bundle element of builder data. <eclipse-manifest>", null); //$NON-NLS-1$
					throw new CoreException(err);
				}
				f.addBundle(b);
			}
		}
		return ret;
	}

	/**
	 * Only EclipseManifest is accepted; the root comes from createBuilderNode, while feature and
	 * bundle elements are plain items created through CicXMLCore.
	 */
	public IXMLTextModelItem toXML(IPDBuilderData data) throws CoreException {
		if(!(data instanceof EclipseManifest)){
			throw new CoreException(CICDevCore.getDefault().createErrorStatus(
					"Type mismatch for data type to provider " + this.getClass().getName(), null)); //$NON-NLS-1$
		}
		
		EclipseManifest manifest = (EclipseManifest)data;
		IXMLTextModelItem root = CICDevCore.getDefault().createBuilderNode(ROOT);
		
		EclipseManifest.EclipseFeature[] features = manifest.getFeatures();
		for(int i =0; i< features.length; i++){
			EclipseManifest.EclipseFeature f = features[i];
			IXMLTextModelItem featureXML = CicXMLCore.getDefault().createItem(FEATURE);
			featureXML.setAttributeValue(ATTR_ID, f.fId);
			// Version is written only when non-null at both levels, mirroring read, which requires
			// an id but not a version.
			if(f.fVersion != null)
				featureXML.setAttributeValue(ATTR_VERSION, f.fVersion);
			root.addChild(featureXML);
			
			EclipseManifest.EclipseBundle[] bundles = f.getBundles();
			for(int j =0; j< bundles.length; j++){
				IXMLTextModelItem b = CicXMLCore.getDefault().createItem(BUNDLE);
				b.setAttributeValue(ATTR_ID, bundles[j].fId);
				if(bundles[j].fVersion != null)
					b.setAttributeValue(ATTR_VERSION, bundles[j].fVersion);
				featureXML.addChild(b);
			}
		}
		
		return root;
	}
}
