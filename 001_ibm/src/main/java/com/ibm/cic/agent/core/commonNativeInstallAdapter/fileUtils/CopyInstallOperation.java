package com.ibm.cic.agent.core.commonNativeInstallAdapter.fileUtils;

import com.ibm.cic.agent.core.InstallContext;
import com.ibm.cic.agent.core.commonNativeInstallAdapter.ICommonNativeInstallOperation;
import com.ibm.cic.agent.core.commonNativeInstallAdapter.Messages;
import com.ibm.cic.agent.core.commonNativeInstallAdapter.Util;
import com.ibm.cic.common.commonNativeAdapterData.fileUtils.CopyCommonNativeData;
import com.ibm.cic.common.core.model.IInstallableUnit;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

/**
 * Copy the specified file to the specified location.
 */
public class CopyInstallOperation extends ICommonNativeInstallOperation {

	private CopyCommonNativeData data;

	public CopyInstallOperation(int phase, IInstallableUnit unit, InstallContext context, CopyCommonNativeData data) {
		super(phase, unit, context);
		this.data = data;
	}

	protected IStatus doPerform(IProgressMonitor monitor) throws CoreException {
		String src = performVariableSubstitutions(getData().getSrc());
		String target = performVariableSubstitutions(getData().getTarget());
		// The target check runs before either branch, so a wildcard target fails for both rename
		// and non-rename copies, before any file is touched.
		boolean rename = getData().isRename();

		// wildcard characters are not allowed in target location
		if (FileUtils.containsPattern(target)) {
			throw Util.coreException(NLS.bind(Messages.fileutils_pattern_not_allowed, target));
		}

		if (rename) {
			handleCopyWithRename(src, target, monitor);
		} else {
			handleCopyWithoutRename(src, target, monitor);
		}
		return Status.OK_STATUS;
	}

	/**
	 * Copy <code>src</code> to a new location specified by <code>target</code>.
	 * Both src and target are treated as a file or directory and not as a directory for copying.
	 * Hence, target must be a non-existing location.
	 * @param src
	 * @param target
	 * @param monitor
	 * @throws CoreException
	 */
	private void handleCopyWithRename(String src, String target, IProgressMonitor monitor) throws CoreException {
		// The path is resolved before the pattern check, but resolving cannot be what rejects a
		// wildcard; the check below works on the unresolved src string.
		File resolvedSrc = resolvePath(src);
		File resolvedTarget = resolvePath(target);

		// check for any problems
		if (FileUtils.containsPattern(src)) {
			// wildcard characters not allowed in src location
			throw Util.coreException(NLS.bind(Messages.fileutils_pattern_not_allowed, src));
		} else if (!resolvedSrc.exists()) {
			// src needs to exists
			throw Util.coreException(NLS.bind(Messages.fileutils_file_not_found, resolvedSrc));
		} else if (resolvedTarget.exists()) {
			// target cannot already exists
			throw Util.coreException(NLS.bind(Messages.fileutils_file_exists, resolvedTarget));
		}

		// perform the copy
		try {
			// A src that exists but is neither a regular file nor a directory is silently skipped,
			// and no error is raised.
			if (resolvedSrc.isFile()) {
				FileUtils.copyFile(resolvedSrc, resolvedTarget, monitor);
			} else if (resolvedSrc.isDirectory()) {
				FileUtils.copyDir(resolvedSrc, resolvedTarget, monitor);
			}
		} catch (FileNotFoundException e) {
			throw Util.coreException(e, Messages.fileutils_file_not_found_general);
		} catch (IOException e) {
			throw Util.coreException(e, Messages.fileutils_io_error_general);
		}
	}

	/**
	 * Copy <code>src</code> into the location specified by
	 * <code>target</code>, which is created if it does not exist. The
	 * <code>target</code> is always treated as a directory. <code>src</code>
	 * may contain a wildcard pattern; each matching file or directory is
	 * copied into the <code>target</code> location under its own name.
	 * 
	 * @param src
	 * @param target
	 * @param monitor
	 * @throws CoreException
	 */
	private void handleCopyWithoutRename(String src, String target, IProgressMonitor monitor) throws CoreException {
		File resolvedSrc = resolvePath(src);
		File resolvedTarget = resolvePath(target);
		// A src without a wildcard gives a one-element list even when the file does not exist;
		// that element then fails both isFile and isDirectory and is skipped.
		File[] srcFileList = FileUtils.getFileList(resolvedSrc.toString());

		// if necessary create the destination
		if (srcFileList.length != 0 && !resolvedTarget.exists()) {
			resolvedTarget.mkdirs();
		}

		// A failure on one entry throws at once, so entries copied earlier stay at the target.
		for (int i = 0; i < srcFileList.length; i++) {
			File currFile = srcFileList[i];
			String currName = currFile.getName();
			File targetFile = new File(resolvedTarget, currName);

			// copy file
			try {
				if (currFile.isFile()) {
					FileUtils.copyFile(currFile, targetFile, monitor);
				} else if (currFile.isDirectory()) {
					FileUtils.copyDir(currFile, targetFile, monitor);
				}
			} catch (FileNotFoundException e) {
				throw Util.coreException(e, Messages.fileutils_file_not_found_general);
			} catch (IOException e) {
				throw Util.coreException(e, Messages.fileutils_io_error_general);
			}
		}
	}

	// getters

	protected CopyCommonNativeData getData() {
		return this.data;
	}
}
