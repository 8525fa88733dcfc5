/*
 * An install step that creates a directory whose path comes from adapter data after variable
 * substitution, and records whether this step actually created it.
 */
package com.ibm.cic.agent.core;

import com.ibm.cic.common.commonNativeAdapterData.PerformCommonNativeData;
import com.ibm.cic.common.commonNativeAdapterData.fileUtils.MkdirCommonNativeData;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.adapterdata.CommonAdapterData;

import java.io.File;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class MkdirInstallOperation extends PerformChildInstallOperation {

	private final MkdirCommonNativeData data;
	private File newDir;
	/**
	 * Remains false when the directory already existed, so only a directory made by this operation
	 * is reported as created.
	 */
	private boolean createdDir = false;
	
	public MkdirInstallOperation(int type, IInstallableUnit iu, InstallContext context, MkdirCommonNativeData data,
			PerformCommonNativeData performData) {
		super(type, iu, context, performData);
		this.data = data;
		
	}
	
	/**
	 * mkdirs also creates missing parent directories; if it fails, an error status naming the path
	 * is returned and createdDir stays false.
	 */
	@Override
	protected IStatus doPerform(IProgressMonitor monitor) throws AbstractVariableSubstitution.VariableSubstitutionException {
		getDirectory();
		if (!newDir.exists()) {
			if (!newDir.mkdirs()) {
				return new Status(IStatus.ERROR, MkdirInstallOperation.class.getPackage().getName(),
						"Unable to create directory: " + newDir.getPath()); //$NON-NLS-1$
			}
			createdDir = true;
		}
		return Status.OK_STATUS;
	}

	@Override
	protected CommonAdapterData getData() {
		return data;
	}
	
	/**
	 * The resolved path is cached on first call, so later substitution results are not reflected;
	 * a substitution failure leaves newDir null and propagates.
	 */
	public File getDirectory() throws AbstractVariableSubstitution.VariableSubstitutionException {
		if (newDir == null) {
			String dir = performVariableSubstitutions(data.getDir());
			newDir = resolvePath(dir);
		}
		return newDir;
	}
	
	public boolean createdDirectory() {
		return createdDir;
	}

}
