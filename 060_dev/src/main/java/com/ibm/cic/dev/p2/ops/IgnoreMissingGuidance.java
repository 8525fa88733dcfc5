package com.ibm.cic.dev.p2.ops;

import com.ibm.cic.dev.p2.internal.IMissingUnitGuidance;
import com.ibm.cic.p2.model.IP2InstallUnit;
import com.ibm.cic.p2.model.IP2Require;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Slicer guidance that ignores a missing requirement: the slice goes on without it.
 */
public class IgnoreMissingGuidance implements IMissingUnitGuidance {

	public IStatus getStatus(IP2InstallUnit iu, IP2Require req) {
		return Status.OK_STATUS;
	}
}
