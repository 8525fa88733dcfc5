package com.ibm.cic.agent.core.commonNativeInstallAdapter;

import com.ibm.cic.agent.core.InstallContext;
import com.ibm.cic.common.commonNativeAdapterData.AgentLocationCommonNativeData;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.Phases;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Records a location inside the installed agent: in an install phase the context property named
 * by the id is set to the relative path resolved against the install location; in an uninstall
 * phase the property is cleared.
 */
public class AgentLocationInstallOperation extends ICommonNativeInstallOperation {

	private final AgentLocationCommonNativeData data;

	public AgentLocationInstallOperation(int phase, IInstallableUnit unit, InstallContext context, AgentLocationCommonNativeData data) {
		super(phase, unit, context);
		this.data = data;
	}

	protected IStatus doPerform(IProgressMonitor monitor) {
		if (Phases.isInstallationPhase(getPhase())) {
			String path = resolvePath(performVariableSubstitutions(data.getValue())).getPath();
			getInstallContext().setLocalProperty(data.getName(), path);
		} else if (Phases.isUninstallationPhase(getPhase())) {
			getInstallContext().setLocalProperty(data.getName(), null);
		}
		return Status.OK_STATUS;
	}

	protected AgentLocationCommonNativeData getData() {
		return data;
	}
}
