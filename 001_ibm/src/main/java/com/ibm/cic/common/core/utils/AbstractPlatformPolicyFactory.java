package com.ibm.cic.common.core.utils;

import com.ibm.cic.common.core.preferences.CicCommonSettings;

/**
 * Hands out the policy object of the running platform, created once. A subclass creates the
 * Windows and the Linux (Unix) policy; Windows Vista and later, and Solaris, get those unless the
 * subclass has its own.
 */
public abstract class AbstractPlatformPolicyFactory {

	private Object policy;

	protected abstract Object createLinuxPolicy();

	protected abstract Object createWindowsPolicy();

	protected Object createWindowsVistaPolicy() {
		return createWindowsPolicy();
	}

	protected Object createSolarisPolicy() {
		return createLinuxPolicy();
	}

	protected synchronized Object getPlatformPolicy() {
		if (policy == null) {
			String os = System.getProperty("os.name", ""); //$NON-NLS-1$ //$NON-NLS-2$
			if (CicCommonSettings.isWindows())
				policy = CicCommonSettings.isWindowsVistaOrSimilar() ? createWindowsVistaPolicy() : createWindowsPolicy();
			else if (os.startsWith("SunOS") || os.startsWith("Solaris")) //$NON-NLS-1$ //$NON-NLS-2$
				policy = createSolarisPolicy();
			else
				policy = createLinuxPolicy();
		}
		return policy;
	}
}
