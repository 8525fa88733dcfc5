package com.ibm.cic.common.nativeAdapterData.win32;

/**
 * Data for a Windows environment element; same settings as the common environment data, handled
 * by the Windows adapter.
 */
public class EnvironmentNativeData extends com.ibm.cic.common.nativeAdapterData.EnvironmentNativeData {

	public EnvironmentNativeData(String name, String value, boolean append, boolean prepend, String context) {
		super(name, value, append, prepend, context);
	}

	public boolean installForAllUsers() {
		return "ALL_USER".equals(getContext()); //$NON-NLS-1$
	}
}
