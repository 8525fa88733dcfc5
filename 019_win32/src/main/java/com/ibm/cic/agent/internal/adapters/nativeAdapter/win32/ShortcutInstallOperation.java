/*
 * Creates or removes one Windows shortcut described by the shortcut data. In phase 21 every text
 * field except the icon index goes through variable substitution before the provider creates the
 * shortcut. A failure there comes back as an error status rather than an exception. In every other
 * phase the file at the substituted path is deleted; a failed delete is only logged as a warning,
 * and the phase still reports OK.
 */
package com.ibm.cic.agent.internal.adapters.nativeAdapter.win32;

import com.ibm.cic.agent.core.InstallContext;
import com.ibm.cic.agent.core.commonNativeInstallAdapter.ICommonNativeInstallOperation;
import com.ibm.cic.agent.core.commonNativeInstallAdapter.IPlatformOperationsProvider;
import com.ibm.cic.agent.core.commonNativeInstallAdapter.PlatformOperationsProvider;
import com.ibm.cic.agent.core.commonNativeInstallAdapter.Util;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.Phases;
import com.ibm.cic.common.core.model.adapterdata.CommonAdapterData;
import com.ibm.cic.common.logging.Logger;
import com.ibm.cic.common.nativeAdapterData.win32.ShortcutNativeData;

import java.io.File;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

public class ShortcutInstallOperation extends ICommonNativeInstallOperation {

	private final static Logger log = Logger.getLogger(ShortcutInstallOperation.class,
			NativeWin32AdapterPlugin.getDefault());
	private final ShortcutNativeData data;

	public ShortcutInstallOperation(int phase, IInstallableUnit iu, InstallContext context, 
			ShortcutNativeData data) {
		super(phase, iu, context);
		this.data = data;
	}

	@Override
	protected CommonAdapterData getData() {
		return data;
	}

	@Override
	protected IStatus doPerform(IProgressMonitor monitor) throws CoreException {

		// The shortcut path is substituted once, up front, because both the create branch and the
		// delete branch use it.
		String sPath = data.getPath();
		sPath = performVariableSubstitutions(sPath);

		if (getPhase() == 21) {
			IPlatformOperationsProvider provider = PlatformOperationsProvider.getProvider();
			String targetPath = data.getTargetPath();
			targetPath = performVariableSubstitutions(targetPath);

			String args = data.getArguments();
			args = performVariableSubstitutions(args);

			String iconPath = data.getIconPath();
			iconPath = performVariableSubstitutions(iconPath);

			// The icon index is an int and so bypasses substitution.
			int iconIndex = data.getIconIndex();

			String desc = data.getDescription();
			desc = performVariableSubstitutions(desc);
			
			String workingDirectory = data.getWorkingDirectory();
			workingDirectory = performVariableSubstitutions(workingDirectory);

			boolean success = provider.createShortcut(sPath, targetPath, args, iconPath, iconIndex,
					desc, workingDirectory);

			// Failure is returned as an error status instead of being thrown, unlike the other
			// install operations here.
			IStatus status = success ? Status.OK_STATUS : Util.errorStatus(
					NLS.bind(Messages.shortcut_error, Phases.phaseToName(getPhase()), sPath), null);

			return status;

		}

		// Reached for every phase other than 21, not just 51.
		File shortcut = new File(sPath);

		if (!shortcut.delete()) {
			log.warning(NLS.bind(Messages.shortcut_error, Phases.phaseToName(getPhase()), sPath));
		}

		// even if shortcut does not delete, try continuing.
		return Status.OK_STATUS;
	}
}
