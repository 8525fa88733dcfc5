package com.ibm.cic.agent.core;

import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.adapterdata.IMkDirCommonData;

import java.io.File;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Creates the directory from the data's dir after variable substitution, and records whether it
 * did.
 */
public class MkDirInstallOperation extends AbstractInstallOperation {

	private IMkDirCommonData data;
	private File newDir;
	private boolean createdDir = false;

	public MkDirInstallOperation(int phase, IInstallableUnit unit, InstallContext context,
			IMkDirCommonData data) {
		super(phase, unit, context);
		this.data = data;
	}

	public void perform(IProgressMonitor monitor) {
		// Resolves and caches newDir before it is used.
		getDirectory();
		if (!newDir.exists()) {
			// Set only when the directory was absent and mkdirs succeeded, so a pre-existing
			// or uncreatable directory is never reported as created.
			createdDir = newDir.mkdirs();
		}
	}

	public File getDirectory() {
		// The resolved path is cached on first call, and later substitutions do not change it.
		if (newDir == null) {
			String dir = performVariableSubstitutions(getData().getDir());
			newDir = resolvePath(dir);
		}
		return newDir;
	}

	public boolean createdDirectory() {
		return createdDir;
	}
	
	private IMkDirCommonData getData() {
		return data;
	}

}
