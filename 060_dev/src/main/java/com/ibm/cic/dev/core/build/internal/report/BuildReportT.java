/*
 * Mutable record of one build's outcome: target, output locations, qualifier, based-on and
 * property name/value pairs, exported content, and a success flag. Lists are exposed as
 * unmodifiable views, so entries are added only through the add methods. setOfferingName must come
 * after addExport, because it only labels exports already present.
 */
package com.ibm.cic.dev.core.build.internal.report;

import com.ibm.cic.dev.core.model.IAuthorContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class BuildReportT {
	private String fImTarget;
	private String fMetadata;
	private String fArtifacts;
	private String fQual;
	private ArrayList fBasedOn = new ArrayList(5);
	private ArrayList fProps = new ArrayList();
	private ArrayList fExports = new ArrayList(2); //ExportT
	/**
	 * Public as well as behind setSuccess/getSuccess, so both paths read and write the same flag.
	 */
	public boolean fSuccess;
	
	public BuildReportT() {
		super();
	}
	
	public void setIMTarget(String imTarget) {
		fImTarget = imTarget;
	}
	
	public String getIMTarget() {
		return fImTarget;
	}
	
	/**
	 * A null output location is reported as an empty string. IM target and qualifier are returned
	 * as stored, possibly null.
	 */
	public String getMetadataOutput() {
		return fMetadata == null ? "" : fMetadata; //$NON-NLS-1$
	}

	public String getArtifactOutput() {
		return fArtifacts == null ? "" : fArtifacts; //$NON-NLS-1$
	}
	
	public void setMetadataOutput(String location) {
		fMetadata = location;
	}
	
	public void setArtifactOutput(String location) {
		fArtifacts = location;
	}
	
	public void setQualifier(String qual) {
		fQual = qual;
	}
	
	public String getQualifier() {
		return fQual;
	}
	
	/**
	 * Read-only view backed by the live list, so later addBasedOn calls show through it.
	 */
	public List getBasedOn() {
		return Collections.unmodifiableList(fBasedOn);
	}
	
	public void addBasedOn(String name, String location) {
		NameValueT _t = new NameValueT(name, location);
		fBasedOn.add(_t);
	}
	
	public List getProperties() {
		return Collections.unmodifiableList(fProps);
	}
	
	public void addProperty(String name, String value) {
		NameValueT _t = new NameValueT(name, value);
		fProps.add(_t);
	}
	
	public void addExport(IAuthorContent content) {
		ExportT _t = new ExportT(content);
		fExports.add(_t);
	}
	
	public List getExports() {
		return Collections.unmodifiableList(fExports);
	}
	
	/**
	 * Sets the display name on every offering export whose id and version both match exactly.
	 * Non-offering exports with the same id are left alone, and if nothing matches, nothing
	 * changes.
	 */
	public void setOfferingName(String dispName, 
								String id,
								String version) {
		Iterator iter = fExports.iterator();
		while (iter.hasNext()) {
			ExportT t = (ExportT)iter.next();
			if (t.getIsOffering() && t.getId().equals(id) && t.getVersion().equals(version))
				t.setDisplayName(dispName);
		}
	}
	
	public void setSuccess(boolean val) {
		fSuccess  =val;
	}
	
	public boolean getSuccess() {
		return fSuccess;
	}

}
