/*
 * Stand-in for the plug-in development environment's ${target_home} variable (the workbench's PDE is not in this
 * runtime). It resolves to the location of the target platform; with no other target chosen that is the running
 * platform, so the install location of this Equinox.
 */
package org.eclipse.pde.core;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.variables.IDynamicVariable;
import org.eclipse.core.variables.IDynamicVariableResolver;

public class TargetHomeVariableResolver implements IDynamicVariableResolver {

	public String resolveValue(IDynamicVariable variable, String argument) throws CoreException {
		if (Platform.getInstallLocation() == null)
			throw new CoreException(new Status(IStatus.ERROR, "org.eclipse.pde.core", "No target platform")); //$NON-NLS-1$ //$NON-NLS-2$
		return new java.io.File(Platform.getInstallLocation().getURL().getPath()).getAbsolutePath();
	}
}
