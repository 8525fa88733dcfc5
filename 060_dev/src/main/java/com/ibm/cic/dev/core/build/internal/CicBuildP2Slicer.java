/*
 * Slices p2 metadata while resolving every requirement only against a fixed set of selected
 * install units, never against the metadata locator. When a requirement stays unresolved, the
 * attached guidance decides the status. Requirements that EclipseFoundationMesses treats as
 * ignorable give an OK status. Any other gives an error naming the owning unit's id and version
 * and the missing requirement's name and range.
 */
package com.ibm.cic.dev.core.build.internal;

import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.ies.internal.EclipseFoundationMesses;
import com.ibm.cic.dev.core.internal.Messages;
import com.ibm.cic.dev.p2.internal.IMissingUnitGuidance;
import com.ibm.cic.dev.p2.internal.P2BarrierSlicer;
import com.ibm.cic.dev.p2.ops.IP2MetadataLocator;
import com.ibm.cic.p2.model.IP2InstallUnit;
import com.ibm.cic.p2.model.IP2Require;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class CicBuildP2Slicer extends P2BarrierSlicer {

	private IP2InstallUnit[] fSelected;
	
	public CicBuildP2Slicer(IP2MetadataLocator locator, IP2InstallUnit[] selectedUnits) {
		super(locator);
		setMissingUnitGuide(new CicBuildErrorGuidance());
		fSelected = selectedUnits;
	}

	/**
	 * The locator argument is not consulted; resolution depends only on the selection given at
	 * construction.
	 */
	@Override
	public IP2InstallUnit resolveRequirement(IP2MetadataLocator locator,
			IP2Require require) {
		IP2InstallUnit baseResolved = findInSelection(require);	
		return baseResolved;
	}
	
	private IP2InstallUnit findInSelection(IP2Require req){
		// Units are tried in array order, so the first one that satisfies the requirement wins;
		// null means unresolved, which leads to the guidance status.
		for(int i =0; i < fSelected.length; i++){
			if(fSelected[i].satisfies(req)){
				return fSelected[i];
			}
		}
		return null;
	}
	
	
	private class CicBuildErrorGuidance implements IMissingUnitGuidance{
		
		boolean fRootError;
		
		public IStatus getStatus(IP2InstallUnit owningUnit,
				IP2Require missing) {
			
			// Ignorable requirements are reported as OK, so they raise no error during slicing.
			if (EclipseFoundationMesses.isIgnorableRequirement(missing)) {
				return Status.OK_STATUS;
			}
			return CICDevCore.getDefault().createErrorStatus(
					Messages.bind(Messages.CicBuildP2Slicer_errMisingDepWithSrcLoc, new Object[]{
							owningUnit.getId(),
							owningUnit.getVersionStr(),
							missing.getName(),
							missing.getRangeStr()
					}), null
			);
			
		}

	}

}
