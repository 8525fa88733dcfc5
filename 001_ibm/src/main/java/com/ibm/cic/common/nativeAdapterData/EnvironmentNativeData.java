package com.ibm.cic.common.nativeAdapterData;

/**
 * Data for an environment element: sets the environment variable name to value, or appends or
 * prepends value to it, for the context (all users or the current user).
 */
public class EnvironmentNativeData extends INativeData {

	private String name;

	private String value;

	private boolean append;

	private boolean prepend;

	private String context;

	public EnvironmentNativeData(String name, String value, boolean append, boolean prepend, String context) {
		this.name = name;
		this.value = value;
		this.append = append;
		this.prepend = prepend;
		this.context = context;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public boolean isAppend() {
		return append;
	}

	public boolean isPrepend() {
		return prepend;
	}

	public String getContext() {
		return context;
	}

	protected String getElementName() {
		return "environment"; //$NON-NLS-1$
	}

	protected String[] getAttrNameValuePairs() {
		return pairs(new String[] { "name", name, "value", value, //$NON-NLS-1$ //$NON-NLS-2$
				"append", String.valueOf(append), "prepend", String.valueOf(prepend), //$NON-NLS-1$ //$NON-NLS-2$
				"context", context }); //$NON-NLS-1$
	}
}
