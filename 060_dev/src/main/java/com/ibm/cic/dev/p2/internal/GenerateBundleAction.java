/*
 * Identifies itself as the bundle generation action through GEN_BUNDLE and runs through the
 * inherited perform.
 */
package com.ibm.cic.dev.p2.internal;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.MultiStatus;

public class GenerateBundleAction extends AbstractGeneratorAction implements IGeneratorAction {

	public byte getActionId() {
		return GEN_BUNDLE;
	}

	protected void doPerform(MultiStatus status, IProgressMonitor monitor) {
	}

}
