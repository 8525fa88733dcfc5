/*
 * Records the result of one component build: its id, label and output, lists of bundle and feature
 * id/version pairs, and status entries with a severity label that starts at OK. setStatus and
 * getStatus follow the same pattern as in BuildT. The content classes are inner, not static, and
 * addBundle and addFeature create them bound to this component.
 */
package com.ibm.cic.dev.core.ies.internal;

import com.ibm.cic.dev.p2.internal.OpUtils;

import java.util.ArrayList;

import org.eclipse.core.runtime.IStatus;

public class ComponentT {
	
	private String fLabel;
	private String fOutput;
	private ArrayList fBundles;
	private ArrayList fFeatures;
	private String fId;
	private ArrayList fStatus;
	private String fStatusLabel;
	
	public ComponentT(String id) {
		fId = id;
		fBundles = new ArrayList();
		fFeatures = new ArrayList();
		fStatus = new ArrayList();	
		fStatusLabel = OpUtils.getSeverityString(IStatus.OK);
	}
	
	public String getLabel() {
		return fLabel;
	}
	
	public String getId() {
		return fId;
	}
	
	public void setLabel(String label) {
		fLabel = label;
	}
	
	public String getOutput() {
		return fOutput;
	}
	
	public void setOutput(String out) {
		fOutput = out;
	}
	
	public void addBundle(String id, String ver) {
		// Duplicates are not checked, so adding the same id and version twice yields two entries.
		fBundles.add(new BundleT(id, ver));
	}
		
	public BundleT[] getBundles() {
		return((BundleT[])fBundles.toArray(new BundleT[fBundles.size()]));
	}
	
	public FeatureT[] getFeatures() {
		return((FeatureT[])fFeatures.toArray(new FeatureT[fFeatures.size()]));
	}
	
	public void addFeature(String id, String ver) {
		fFeatures.add(new FeatureT(id, ver));
	}
	
	public String getStatusLabel() {
		return(fStatusLabel);
	}
	
	public void setStatus(IStatus s) {
		fStatus.clear();		
		fStatusLabel = OpUtils.getSeverityString(s);
		
		// The parent status comes first, followed by its direct children only; a plain status
		// gives a single entry.
		if (s.isMultiStatus()) {
			fStatus.add(new StatusT(s));
			IStatus[] ss = s.getChildren();
			for (int i = 0; i < ss.length; i++) {
				fStatus.add(new StatusT(ss[i]));
			}
			
			return;
		}
		fStatus.add(new StatusT(s));
	}
	
	public StatusT[] getStatus() {
		return((StatusT[])fStatus.toArray(new StatusT[fStatus.size()]));
	}
	
	/**
	 * Because this class is non-static, creating one needs an enclosing ComponentT. BundleT and
	 * FeatureT add only their type, which lets getBundles and getFeatures return distinct array
	 * types.
	 */
	public class ContentT {
		private String fContentId;
		private String fVersion;
		
		public ContentT(String id, String version) {
			fContentId = id;
			fVersion = version;
		}
		
		public String getId() {
			return fContentId;
		}
		
		public String getVersion() {
			return fVersion;
		}
	}
	
	public class BundleT extends ContentT {
		public BundleT(String id, String ver) {
			super(id, ver);
		}
	}
	
	public class FeatureT extends ContentT {
		public FeatureT(String id, String ver) {
			super(id, ver);
		}
	}
}
