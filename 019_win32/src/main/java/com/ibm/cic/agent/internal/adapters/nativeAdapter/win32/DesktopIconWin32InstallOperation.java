/*
 * Applies a unit's Windows desktop-icon data during install and uninstall. Each call builds a
 * DesktopMenuHandler from this operation, the Windows desktop-menu policy and the data. Phase 21
 * only writes the handler to disk. Phase 51 first removes every item and then writes. Any other
 * phase does nothing and still reports OK.
 */
package com.ibm.cic.agent.internal.adapters.nativeAdapter.win32;

import com.ibm.cic.agent.core.InstallContext;
import com.ibm.cic.agent.core.commonNativeInstallAdapter.ICommonNativeInstallOperation;
import com.ibm.cic.agent.core.nativeInstallAdapter.desktopMenu.DesktopMenuHandler;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.adapterdata.CommonAdapterData;
import com.ibm.cic.common.nativeAdapterData.win32.DesktopIconWin32NativeData;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class DesktopIconWin32InstallOperation extends ICommonNativeInstallOperation {

	private final DesktopIconWin32NativeData data;

	public DesktopIconWin32InstallOperation(int phase, IInstallableUnit unit, InstallContext context,
			DesktopIconWin32NativeData data) {
		super(phase, unit, context);
		this.data = data;
	}
	@Override
	protected CommonAdapterData getData() {
		return data;
	}

	@Override
	protected IStatus doPerform(IProgressMonitor monitor) throws CoreException {
		// 21: install phase, 51: uninstall phase
		if (getPhase() == 21) {
			DesktopMenuHandler handler = new DesktopMenuHandler(this, new WindowsSpecificDesktopMenuPolicy(), data);
			handler.writeToDisk();
		} else if (getPhase() == 51) {
			DesktopMenuHandler handler = new DesktopMenuHandler(this, new WindowsSpecificDesktopMenuPolicy(), data);
			// Removal has to come before the write, so the state written by the next call already
			// lacks the items.
			handler.removeAllItems();
			handler.writeToDisk();
		}
		return Status.OK_STATUS;
	}
}
