/*
 * Applies or reverts a tree of registry data for an installable unit through the platform
 * operations provider. doPerform stores the provider and access mask in fields and then branches
 * on the phase number. In phase 21 it first deletes the whole key when replace is set, ignoring
 * the result, and then walks the key tree: it writes each key's own value, then its named values,
 * then recurses into its subkeys. In phase 51 with replace it deletes the whole key; otherwise it
 * walks the same tree, blanking key values and deleting named values. A failed write or delete
 * during the walk raises a CoreException naming the phase and the key.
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
import com.ibm.cic.common.nativeAdapterData.win32.RegistryKeyNativeData;
import com.ibm.cic.common.nativeAdapterData.win32.RegistryNativeData;
import com.ibm.cic.common.nativeAdapterData.win32.RegistryValueNativeData;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

public class RegistryInstallOperation extends ICommonNativeInstallOperation {

	private final RegistryNativeData data;
    private IPlatformOperationsProvider provider;
	/**
	 * Set on each doPerform call and read by both recursive helpers, so the helpers rely on
	 * doPerform having run first.
	 */
	private int accessMask;

	public RegistryInstallOperation(int phase, IInstallableUnit iu, InstallContext context,
			RegistryNativeData data) {
		super(phase, iu, context);
		this.data = data;
	}

	@Override
	protected CommonAdapterData getData() {
		return data;
	}

	@Override
	protected IStatus doPerform(IProgressMonitor monitor) throws CoreException {
		this.provider = PlatformOperationsProvider.getProvider();
		String keyName = performVariableSubstitutions(data.getName());
		// The trailing backslash gives the same key-only form that the helpers build as
		// keyNameWithSlash when they write a key's own value.
		keyName += '\\';
		boolean replace = data.replace();
		accessMask = data.getAccessMaskIntValue();
		// Any phase other than 21 or 51 does nothing and still returns OK.
		if (getPhase() == 21) {
			if (replace) {
                // remove the existing key before writing the new values
                provider.regDelete(keyName, accessMask);
			}
            addRegistryValues(null, data);
		} else if (getPhase() == 51) {
			if (replace) {
                // A failed delete is an error unless isDelete holds. In that case the data carries
                // nothing but the key itself, so a key that is already absent is accepted.
                if (!provider.regDelete(keyName, accessMask)
						&& !isDelete())
					throw Util.coreException(NLS.bind(
							Messages.registry_delete_error, Phases
									.phaseToName(getPhase()), keyName));
			} else {
                removeRegistryValues(null, data);
			}
		}
		return Status.OK_STATUS;
	}

	/**
	 * True only when replace is set and the data has no value, no named values and no subkeys. The
	 * uninstall then consists of the key deletion alone.
	 */
	private boolean isDelete() {
		if (data.replace() && data.getValue() == null
				&& data.getValues().length == 0
				&& data.getKeys().length == 0)
			return true;
		return false;
	}

	private void addRegistryValues(String baseKey, RegistryKeyNativeData key) throws CoreException {

		String keyNameStr = performVariableSubstitutions(key.getName());
		// At the top level baseKey is null. For a subkey it is the parent path with a trailing
		// backslash, so a parent "A\B" and a subkey "C" give "A\B\C".
		String tmpKeyNameStr = baseKey == null ? keyNameStr : baseKey + keyNameStr;
		String keyNameWithSlash = tmpKeyNameStr + '\\';
		
		String valueStr = performVariableSubstitutions(key.getValue());
		String typeStr = key.getType();
		// set the value of the key
		if (valueStr != null) {
            // A key's own value is written only when the substituted value is non-null, using the
            // type string as given in the data.
            if (!provider.regWrite(keyNameWithSlash, valueStr, typeStr, accessMask)) {
				throw Util.coreException(NLS.bind(
						Messages.registry_write_error, Phases
								.phaseToName(getPhase()), keyNameWithSlash));
			}
		}
		
		RegistryValueNativeData[] values = key.getValues();
		for (int i = 0; i < values.length; i++) {
			RegistryValueNativeData valueData = values[i];
			String subValueNameStr = performVariableSubstitutions(valueData.getName());
			String subValueStr = performVariableSubstitutions(valueData.getValue());
			String subValueTypeStr = valueData.getType();
            // Named values take the key path without a trailing backslash plus a separate name.
            // The error message joins the two with a backslash only for display.
            if (!provider.regWrite(tmpKeyNameStr, subValueNameStr, subValueStr, subValueTypeStr, accessMask)) {
                String subKeyNameStr = keyNameWithSlash + subValueNameStr; 
				throw Util.coreException(NLS.bind(
						Messages.registry_write_error, Phases
								.phaseToName(getPhase()), subKeyNameStr));
			}
		}

        RegistryKeyNativeData[] subKeys = key.getKeys();
		for (int j = 0; j < subKeys.length; j++) {
            RegistryKeyNativeData subKey = subKeys[j];
			// Recursion depth follows the nesting of the data, and each level passes its own path
			// with a trailing backslash as the next prefix.
			addRegistryValues(keyNameWithSlash, subKey);
		}
	}
	
	private void removeRegistryValues(String baseKey, RegistryKeyNativeData key)
			throws CoreException {

        String keyName = performVariableSubstitutions(key.getName());
        String tmpKeyName = baseKey == null ? keyName : baseKey + keyName;
        		
        String keyNameWithSlash = tmpKeyName + '\\';
        String valueStr = performVariableSubstitutions(key.getValue());
        // set the value of the key to the empty string
        if (valueStr != null) {
            String typeStr = null;
            // When uninstalling, the key's own value is not deleted but overwritten with an empty
            // string and a null type.
            if (!provider.regWrite(keyNameWithSlash, "", typeStr, accessMask)) {
                throw Util.coreException(NLS.bind(
                        Messages.registry_write_error, Phases
                                .phaseToName(getPhase()), keyNameWithSlash));
            }
        }

        RegistryValueNativeData[] values = key.getValues();
        for (int i = 0; i < values.length; i++) {
            RegistryValueNativeData valueData = values[i];
            String valueName = valueData.getName();
            valueName = performVariableSubstitutions(valueName);
            // The first failed delete throws and stops the walk, so values and subkeys visited
            // before it stay removed while the rest stay untouched.
            if (!provider.regDelete(tmpKeyName, valueName, accessMask)) {
                String keyToDelete = keyNameWithSlash + valueName;
                throw Util.coreException(NLS.bind(
                        Messages.registry_delete_error, Phases
                                .phaseToName(getPhase()), keyToDelete));
            }
        }

        RegistryKeyNativeData[] subKeys = key.getKeys();
        for (int i = 0; i < subKeys.length; i++) {
            RegistryKeyNativeData subKey = subKeys[i];
            removeRegistryValues(keyNameWithSlash, subKey);
        }

	}

}
