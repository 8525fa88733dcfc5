package com.ibm.cic.dev.core.model.buildtime.internal;

import com.ibm.cic.dev.core.model.buildtime.IPDBuilderData;

import java.util.ArrayList;

/**
 * Provide static contributions of eclipse features and bundles for the package builder.
 */
public class EclipseManifest implements IPDBuilderData {
	

	private ArrayList fFeatures;

	/**
	 * Create an Eclipse manifest that you can add features to
	 */
	public EclipseManifest(){
		fFeatures = new ArrayList();
	}
	
	public String getProviderId() {
		return EclipseManifestProvider.ID;
	}

	/**
	 * Add a feature to this manifest
	 * @param feature eclipse feature reference
	 */
	public void addFeature(EclipseFeature feature){
		fFeatures.add(feature);
	}
	
	/**
	 * Returns a new array on each call, in the order features were added.
	 */
	public EclipseFeature[] getFeatures(){
		return (EclipseFeature[])fFeatures.toArray(new EclipseFeature[fFeatures.size()]);
	}
	
	/**
	 * Represents an eclipse feature to look up in the package builder
	 */
	public static class EclipseFeature {
		/**
		 * These fields are set directly by EclipseManifestProvider. Reading requires fId, and
		 * writing emits fVersion only when it is non-null.
		 */
		public String fId;
		public String fVersion;
		private ArrayList fBundles;
		
		public EclipseFeature(){
			fBundles = new ArrayList();
		}
		
		/**
		 * Add an eclipse bundle reference to this feature
		 * @param b
		 */
		public void addBundle(EclipseBundle b){
			fBundles.add(b);
		}
		
		public EclipseBundle[] getBundles(){
			return (EclipseBundle[])fBundles.toArray(new EclipseBundle[fBundles.size()]);
		}
	}
	
	/**
	 * A bundle reference nested in a feature. It follows the same id and version rules as a
	 * feature.
	 */
	public static class EclipseBundle {
		public String fId;
		public String fVersion;
	}
}
