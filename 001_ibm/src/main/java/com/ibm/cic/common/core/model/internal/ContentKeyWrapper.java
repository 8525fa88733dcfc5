package com.ibm.cic.common.core.model.internal;

import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IOffering;

/**
 * A content as a map or set key: two wrappers are equal when their contents are of the same
 * kind (offering, fix or other) with the same id and version, whatever objects they are.
 */
public class ContentKeyWrapper {

	private final IContent content;

	public ContentKeyWrapper(IContent content) {
		this.content = content;
	}

	public IContent getContent() {
		return content;
	}

	private int kind() {
		return content instanceof IOffering ? 1 : content instanceof IFix ? 2 : 0;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof ContentKeyWrapper))
			return false;
		ContentKeyWrapper other = (ContentKeyWrapper) obj;
		return kind() == other.kind() && content.getIdentity().getId().equals(other.content.getIdentity().getId())
				&& (content.getVersion() == null ? other.content.getVersion() == null : content.getVersion().equals(
						other.content.getVersion()));
	}

	public int hashCode() {
		return content.getIdentity().getId().hashCode() * 31 + (content.getVersion() == null ? 0 : content.getVersion().hashCode());
	}

	public String toString() {
		return content.getIdentity() + " " + content.getVersion(); //$NON-NLS-1$
	}
}
