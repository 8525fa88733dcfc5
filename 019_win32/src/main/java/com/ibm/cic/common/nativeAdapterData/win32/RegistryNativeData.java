package com.ibm.cic.common.nativeAdapterData.win32;

/**
 * Data for a registry element: the top registry key, whether an existing key is replaced, and
 * the access mask used to open the registry (decimal or 0x hexadecimal).
 */
public class RegistryNativeData extends RegistryKeyNativeData {

	private boolean replace;

	private String accessMask;

	public RegistryNativeData(String name, String value, String type, boolean replace, String accessMask) {
		super(name, value, type);
		this.replace = replace;
		this.accessMask = accessMask;
	}

	public boolean replace() {
		return replace;
	}

	/** The access mask as a number; none gives 0. */
	public int getAccessMaskIntValue() {
		if (accessMask == null || accessMask.trim().length() == 0) {
			return 0;
		}
		return Integer.decode(accessMask.trim()).intValue();
	}

	protected String getElementName() {
		return "registry"; //$NON-NLS-1$
	}

	protected String[] getAttrNameValuePairs() {
		return pairs(new String[] { "name", getName(), "value", getValue(), "type", getType(), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				"replace", String.valueOf(replace), "accessMask", accessMask }); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
