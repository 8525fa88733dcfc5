/*
 * Describes a file copy as an element named "copy" with flat attribute name/value pairs, by
 * overriding the element-name and attribute hooks of ICommonNativeData. The constructor fills src,
 * target and rename through the setters, and each call to getAttrNameValuePairs rebuilds the array
 * from the current field values.
 */
package com.ibm.cic.common.commonNativeAdapterData.fileUtils;

import com.ibm.cic.common.commonNativeAdapterData.ICommonNativeData;

import java.util.ArrayList;
import java.util.List;

public class CopyCommonNativeData extends ICommonNativeData {

	String src;
	String target;
	boolean rename;

	public CopyCommonNativeData(String src, String target, boolean rename) {
		setSrc(src);
		setTarget(target);
		setRename(rename);
	}

	protected String getElementName() {
		return "copy"; //$NON-NLS-1$
	}

	protected String[] getAttrNameValuePairs() {
		List pairs = new ArrayList();
		addPair(pairs, "src", src); //$NON-NLS-1$
		addPair(pairs, "target", target); //$NON-NLS-1$
		// The rename pair is written only when rename is true, so src "a", target "b", rename
		// false gives {"src","a","target","b"}.
		if (rename) {
			addPair(pairs, "rename", String.valueOf(rename)); //$NON-NLS-1$
		}
		return (String[]) pairs.toArray(new String[pairs.size()]);
	}

	/**
	 * A null value drops both name and value, so the array keeps an even length of alternating
	 * names and values.
	 */
	protected void addPair(List pairs, String name, String value) {
		if (value != null) {
			pairs.add(name);
			pairs.add(value);
		}
	}

	public boolean isRename() {
		return rename;
	}

	public void setRename(boolean rename) {
		this.rename = rename;
	}

	public String getSrc() {
		return src;
	}

	public void setSrc(String src) {
		this.src = src;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

}
