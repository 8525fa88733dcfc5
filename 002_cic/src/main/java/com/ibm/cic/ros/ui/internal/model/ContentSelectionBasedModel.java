/*
 * Holds the user's selection of content versions and returns it either as given or with later
 * entries for an already-seen offering dropped, computing the deduplicated array lazily and
 * caching it until the selection is replaced.
 */
package com.ibm.cic.ros.ui.internal.model;

import com.ibm.cic.ros.ui.model.IContentVersion;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class ContentSelectionBasedModel {
	private IContentVersion[] fSelected;
	private IContentVersion[] fUniqueSelected;
	
	public void setSelectedContent(IContentVersion[] content) {
		fSelected = content;
		fUniqueSelected = null;
	}
	
	public IContentVersion[] getOriginalSelection() {
		if (fSelected == null) {
			return new IContentVersion[0];
		}
		return fSelected;
	}
	
	public IContentVersion[] getSelection() {
		if (fUniqueSelected == null) {
			if (fSelected != null) {
				Set set = new HashSet(fSelected.length);
				ArrayList unique = new ArrayList(fSelected.length);
				for (IContentVersion version : fSelected) {
					// Offerings are compared by equals and hashCode, and the first version seen
					// for each offering wins.
					if (!set.contains(version.getOffering())) {
						set.add(version.getOffering());
						unique.add(version);
					}
				}
				
				fUniqueSelected = (IContentVersion[]) unique.toArray(new IContentVersion[unique.size()]);
			} else {
				fUniqueSelected = new IContentVersion[0];
			}
		}
		
		return fUniqueSelected;
	}
	
}
