/*
 * Changes file permissions by running the system chmod as an install step. doPerform finds the
 * chmod binary and builds one command line from the substituted permission and every listed file.
 * It runs that command once, with the supplementary log writer taking both output streams. A
 * missing binary or a non-zero exit code becomes a CoreException.
 */
package com.ibm.cic.agent.core.commonNativeInstallAdapter;

import com.ibm.cic.agent.core.InstallContext;
import com.ibm.cic.common.commonNativeAdapterData.ChmodCommonNativeData;
import com.ibm.cic.common.commonNativeAdapterData.FileCommonNativeData;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.utils.PlatformUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

/**
 * Sets the permission of the listed files (relative paths resolve against the install location)
 * with the system chmod, recursively when asked; its output goes to the supplementary log.
 */
public class ChmodInstallOperation extends ICommonNativeInstallOperation {

	private static final String[] CHMOD = { "/bin/chmod", "/usr/bin/chmod" }; //$NON-NLS-1$ //$NON-NLS-2$

	private final ChmodCommonNativeData data;
	private final ICommonNativeInstallAdapter.SupplementaryLogWriter writer;

	public ChmodInstallOperation(int phase, IInstallableUnit unit, InstallContext context, ChmodCommonNativeData data, ICommonNativeInstallAdapter.SupplementaryLogWriter writer) {
		super(phase, unit, context);
		this.data = data;
		this.writer = writer;
	}

	protected IStatus doPerform(IProgressMonitor monitor) throws CoreException {
		String chmod = null;
		// Checks /bin/chmod first, then /usr/bin/chmod, and the loop stops at the first one that
		// exists; the not-found error names only the first path.
		for (int i = 0; i < CHMOD.length && chmod == null; i++) {
			if (new File(CHMOD[i]).exists())
				chmod = CHMOD[i];
		}
		if (chmod == null)
			throw Util.coreException(NLS.bind(Messages.chmod_error_command_not_found, CHMOD[0]));
		List cmd = new ArrayList();
		cmd.add(chmod);
		if (data.isRecursive())
			cmd.add("-R"); //$NON-NLS-1$
		cmd.add(performVariableSubstitutions(data.getPerm()));
		FileCommonNativeData[] files = data.getFiles();
		for (int i = 0; i < files.length; i++)
			cmd.add(resolvePath(performVariableSubstitutions(files[i].getFileText().trim())).getPath());
		int rc = PlatformUtils.runProcess((String[]) cmd.toArray(new String[cmd.size()]), null, null, writer, writer);
		if (rc != 0)
			throw Util.coreException(NLS.bind(Messages.error_executing, chmod, String.valueOf(rc)));
		return Status.OK_STATUS;
	}

	protected ChmodCommonNativeData getData() {
		return data;
	}
}
