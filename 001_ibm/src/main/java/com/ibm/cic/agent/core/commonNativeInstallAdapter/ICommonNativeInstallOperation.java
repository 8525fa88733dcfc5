package com.ibm.cic.agent.core.commonNativeInstallAdapter;

import com.ibm.cic.agent.core.AbstractInstallOperation;
import com.ibm.cic.agent.core.InstallContext;
import com.ibm.cic.common.core.model.IInstallableUnit;

import java.io.File;


/**
 * Base for native operations. Subclasses implement doPerform and getData, and can store backups under the adapter
 * storage for the "native" type.
 */
public abstract class ICommonNativeInstallOperation extends AbstractInstallOperation {

	/** Native adapter type */
	protected static final String TYPE = "native"; //$NON-NLS-1$

	public ICommonNativeInstallOperation(int phase, IInstallableUnit iu, InstallContext context) {
		super(phase, iu, context);
	}


	/**
	 * Helper to get a backup dir for a particular unit.
	 * Backup dirs are stored in the native adapter storage dir.
	 */
	protected File getBackupDir(InstallContext context, IInstallableUnit iu)
	{
		// One directory per unit, named id_version, for example "foo_1.0.0". Two units with the
		// same id and version share the same directory.
		return new File(context.getAdapterStorage(TYPE), new StringBuffer(String.valueOf(iu.getIdentity().getId())).append('_').append(iu.getVersion()).toString());
	}

}
