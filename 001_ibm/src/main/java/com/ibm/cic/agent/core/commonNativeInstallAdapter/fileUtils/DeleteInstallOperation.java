/*
 * Deletes each file or directory matched by a data-supplied path after variable substitution; a
 * wildcard in the last segment is expanded by FileUtils.getFileList. Symlinks get one plain
 * delete, directories go through FileUtils.removeDir, and anything else is deleted directly.
 */
package com.ibm.cic.agent.core.commonNativeInstallAdapter.fileUtils;

import com.ibm.cic.agent.core.InstallContext;
import com.ibm.cic.agent.core.commonNativeInstallAdapter.ICommonNativeInstallOperation;
import com.ibm.cic.common.commonNativeAdapterData.fileUtils.DeleteCommonNativeData;
import com.ibm.cic.common.core.model.IInstallableUnit;

import java.io.File;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Delete the specified file.
 */
public class DeleteInstallOperation extends ICommonNativeInstallOperation {

	private DeleteCommonNativeData data;

	public DeleteInstallOperation(int phase, IInstallableUnit unit, InstallContext context,
			DeleteCommonNativeData data) {
		super(phase, unit, context);
		this.data = data;
	}

	protected IStatus doPerform(IProgressMonitor monitor) {
		String file = performVariableSubstitutions(getData().getFile());
		boolean removeIfEmpty = getData().isDeleteDirIfEmpty();

		File resolvedFile = resolvePath(file);
		// Without a pattern this holds the single path even if it does not exist; a pattern whose
		// parent is missing yields an empty list, so nothing is deleted.
		File[] fileList = FileUtils.getFileList(resolvedFile.toString());

		for (int i = 0; i < fileList.length; i++) {
			File currFile = fileList[i];

			//symlinks should just be deleted and not recursively deleted
			if (FileUtils.isSymlink(currFile)) {
				currFile.delete();
			} else if (currFile.isDirectory()) {
				// When removeIfEmpty is true, a directory holding any file at any depth is kept;
				// nested empty subdirectories still count as empty.
				FileUtils.removeDir(currFile, removeIfEmpty, monitor);
			} else {
				currFile.delete();
			}
		}
		return Status.OK_STATUS;
	}

	// getters

	protected DeleteCommonNativeData getData() {
		return this.data;
	}
}
