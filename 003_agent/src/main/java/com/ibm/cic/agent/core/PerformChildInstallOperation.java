package com.ibm.cic.agent.core;

import com.ibm.cic.common.commonNativeAdapterData.PerformCommonNativeData;
import com.ibm.cic.common.core.model.IInstallableUnit;

/**
 * A base class for install operations that are performed only in the phases
 * set in their {@link PerformCommonNativeData}.
 *
 */
public abstract class PerformChildInstallOperation extends AbstractInstallOperation {
	
	private final PerformCommonNativeData performData;
	
	/**
	 * The phase is passed to the base class; shouldPerform later checks that same phase against
	 * the perform data.
	 */
	protected PerformChildInstallOperation(int phase, IInstallableUnit unit, InstallContext context, PerformCommonNativeData performData) {
		super(phase, unit, context);
		this.performData = performData;
	}

	@Override
	protected boolean shouldPerform() {
		// The operation runs only in phases flagged in the perform data.
		return performData.isPhaseSet(getPhase());
	}

}
