package com.ibm.cic.common.commonNativeAdapterData;

/**
 * Native operation that creates a symbolic link at link pointing to target.
 */
public class CreateSymLinkCommonNativeData extends ICommonNativeData {

	private String link;
	private String target;

	public CreateSymLinkCommonNativeData(String link, String target) {
		this.link = link;
		this.target = target;
	}

	protected String getElementName() {
		return "createSymLink"; //$NON-NLS-1$
	}

	protected String[] getAttrNameValuePairs() {
		return new String[] { "link", link, "target", target }; //$NON-NLS-1$ //$NON-NLS-2$
	}

	public String getLink() {
		return link;
	}

	public String getTarget() {
		return target;
	}
}
