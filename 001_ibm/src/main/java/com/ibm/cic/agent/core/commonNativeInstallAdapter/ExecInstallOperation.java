/*
 * Runs an external command as an install step. doPerform puts the substituted command first and
 * the substituted arguments from the base class after it, and resolves an optional working
 * directory. It then runs the process with the supplementary log writer receiving both output
 * streams. Progress is one unit of work that is closed in a finally block, even when the run
 * fails.
 */
package com.ibm.cic.agent.core.commonNativeInstallAdapter;

import com.ibm.cic.agent.core.InstallContext;
import com.ibm.cic.common.commonNativeAdapterData.ExecCommonNativeData;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.adapterdata.CommonAdapterData;
import com.ibm.cic.common.core.utils.PlatformUtils;
import com.ibm.cic.common.logging.Logger;

import java.io.File;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

/**
 * Runs a command with its arguments in the working directory (relative paths resolve against the
 * install location); its output goes to the supplementary log and a non-zero exit is an error.
 */
public class ExecInstallOperation extends AbstractExecInstallOperation {
	private final static Logger log = Logger.getLogger(ExecInstallOperation.class);
	private final ICommonNativeInstallAdapter.SupplementaryLogWriter writer;

	public ExecInstallOperation(int phase, IInstallableUnit unit, InstallContext context, ExecCommonNativeData data, ICommonNativeInstallAdapter.SupplementaryLogWriter writer) {
		super(phase, unit, context, data);
		this.writer = writer;
	}

	protected IStatus doPerform(IProgressMonitor monitor) throws CoreException {
		String[] args = getArguments();
		// Example: command ${installLocation}/setup.sh with arguments -q and -v becomes a
		// three-element array: the substituted script path, -q, then -v.
		String[] cmd = new String[args.length + 1];
		cmd[0] = performVariableSubstitutions(getData().getCommand());
		System.arraycopy(args, 0, cmd, 1, args.length);
		String dir = performVariableSubstitutions(getData().getWorkingDirectory());
		// A working directory that is null or empty after substitution passes null to runProcess,
		// instead of resolving an empty path.
		File workingDir = dir != null && dir.length() > 0 ? resolvePath(dir) : null;
		monitor.beginTask(getName(), 1);
		try {
			int rc = PlatformUtils.runProcess(cmd, null, workingDir, writer, writer);
			if (rc != 0)
				throw Util.coreException(NLS.bind(Messages.error_executing, cmd[0], String.valueOf(rc)));
		} finally {
			monitor.done();
		}
		return Status.OK_STATUS;
	}

	protected ExecCommonNativeData getData() {
		return (ExecCommonNativeData) data;
	}

	protected Logger getLog() {
		return log;
	}

	/**
	 * Returns the command before substitution, so the progress task shows the raw text while the
	 * error message shows the substituted cmd[0].
	 */
	protected String getName() {
		return getData().getCommand();
	}
}
