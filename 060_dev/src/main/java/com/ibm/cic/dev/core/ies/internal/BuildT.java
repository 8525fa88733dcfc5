/*
 * Collects the report data for one build: timestamps, id, activity label, repository locations,
 * component results and status entries. The text fields start as empty strings and the status
 * label starts at the OK severity, so every getter except getStyleSheet returns a value before any
 * setter runs. Components are kept in the order they were added until clearComponents is called.
 */
package com.ibm.cic.dev.core.ies.internal;

import com.ibm.cic.dev.p2.internal.OpUtils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.eclipse.core.runtime.IStatus;

public class BuildT {
	private String fSS;
	private String fId = ""; //$NON-NLS-1$
	private String fStart = ""; //$NON-NLS-1$
	private String fLabel = ""; //$NON-NLS-1$
	private String fMetadata = "";		 //$NON-NLS-1$
	private String fArtifacts = ""; //$NON-NLS-1$
	private String fEnd = ""; //$NON-NLS-1$
	private ArrayList fComponents = new ArrayList();
	private ArrayList fStatus = new ArrayList();
	private String fStatusLabel = OpUtils.getSeverityString(IStatus.OK);
	
	public String getStyleSheet() {
		return fSS;
	}
	public void setStyleSheet(String sheet) {
		this.fSS = sheet;
	}	
	public void doStartTimeStamp() {
		Date now = Calendar.getInstance().getTime();
		// Both timestamps use a medium date with a long time, in the default locale and time zone,
		// taken at the moment of the call.
		fStart = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.LONG).format(now);
	}
	
	public void doEndTimeStamp() {
		Date now = Calendar.getInstance().getTime();
		fEnd = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.LONG).format(now);
	}	
	
	public String getStartTime() {
		return fStart;
	}
	
	public String getEndTime() {
		return(fEnd);
	}
	
	public String getId() {
		return(fId);
	}
	
	public void setId(String id) {
		fId = id;
	}
	
	public String getActivity() {
		return fLabel;
	}
	
	public void setActivity(String value) {
		fLabel = value;
	}
	
	public String getMetadata() { 
		return fMetadata;
	}
	
	public void setMetadata(String mdRepo) {
		fMetadata = mdRepo;
	}
	
	public String getArtifacts() {
		return fArtifacts;
	}
	
	public void setArtifacts(String artRepo) {
		fArtifacts = artRepo;
	}
	
	public void addComponent(ComponentT comp) {
		fComponents.add(comp);
	}
	
	public ComponentT[] getComponents() {
		ComponentT[] ret = new ComponentT[fComponents.size()];
		// toArray fills the presized array and returns it typed as ComponentT[].
		return (ComponentT[]) fComponents.toArray(ret);
	}
	
	public void clearComponents() {
		fComponents.clear();
	}
	
	public String getStatusLabel() {
		return(fStatusLabel);
	}
	
	public void setStatus(IStatus s) {
		// Each call discards the earlier entries, so only the latest status is reported.
		fStatus.clear();		
		fStatusLabel = OpUtils.getSeverityString(s);
		
		// A multi-status is flattened one level, parent first and then its direct children;
		// grandchildren are not expanded. For example, a multi-status with two children yields
		// three entries, and a plain status yields one.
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
}
