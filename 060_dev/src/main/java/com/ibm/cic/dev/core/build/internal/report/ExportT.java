/*
 * Snapshot of one exported content item: its type code, id, version string and a kind flag derived
 * from the type at construction. The display name is filled in later through setDisplayName.
 */
package com.ibm.cic.dev.core.build.internal.report;

import com.ibm.cic.dev.core.model.IAuthorContent;

public class ExportT {
	private boolean fOff;
	private boolean fAssem;
	private boolean fFix;
	private boolean fSU;
	private boolean fSuFrag;
	private boolean fUnknown;
	
	private byte fAuthType;
	private String fId;
	private String fVersion;
	private String fDisplayName;
	
	public ExportT(IAuthorContent content) {
		super();
		// Type codes map in pairs to one kind: 1/7 assembly, 2/8 offering, 3/9 SU, 110/111 SU
		// fragment; any other code sets fUnknown. The constructor sets exactly one flag and never
		// sets fFix, so getIsFix returns false.
		switch (content.getType()) {
			case 1 :
			case 7 : {
				fAssem = true; break;
			}
			case 2 :
			case 8 : {
				fOff = true; break;
			}
			case 3:
			case 9: {
				fSU = true; break;
			}
			case 110:
			case 111: {
				fSuFrag = true; break;
			}
			default: {
				fUnknown = true;
			}
		}
		
		fAuthType = content.getType();
		fId = content.getId();
		// The version is turned into a string once; BuildReportT.setOfferingName compares it with
		// equals.
		fVersion = content.getVersion().toString();
	}
	
	public String getId() {
		return fId;
	}
	
	public String getVersion() {
		return fVersion;
	}
	
	public boolean getIsOffering() {
		return fOff;
	}
	
	public boolean getIsAssembly() {
		return fAssem;
	}
	
	public boolean getIsFix() {
		return fFix;
	}
	
	public boolean getIsSU() {
		return fSU;
	}
	
	public boolean getIsSuFragment() {
		return fSuFrag;
	}
	
	public boolean getIsUnknown() {
		return fUnknown;
	}
	
	public byte getAuthorType() {
		return fAuthType;
	}
	
	public String getDisplayName() {
		return fDisplayName == null ? "" : fDisplayName; //$NON-NLS-1$
	}
	
	public void setDisplayName(String name) {
		fDisplayName = name;
	}
}
