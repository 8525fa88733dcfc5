/*
 * Gives artifacts equality, hashing and a printable form based on the key from getKey() and the
 * exploded flag, and holds their content info. The content info starts as the shared empty
 * instance and is only replaced through setContentInfo or the first getMutableContentInfo call.
 */
package com.ibm.cic.common.core.model.adapterdata;

import com.ibm.cic.common.downloads.ContentInfo;
import com.ibm.cic.common.downloads.IContentInfo;
import com.ibm.cic.common.downloads.IMutableContentInfo;
import com.ibm.cic.common.downloads.SimpleContentInfo;

public abstract class AbstractArtifact implements IArtifact {
	private boolean exploded = false;
	
	protected IContentInfo contentInfo = ContentInfo.EMPTY_CONTENT_INFO;

	/**
	 * Any IArtifact can be equal to this one, not just subclasses, when both the key and the
	 * exploded flag match.
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof IArtifact))
			return false;
		IArtifact rhs = (IArtifact)obj;
		if (rhs.getKey().equals(getKey()) && (rhs.isExploded() == isExploded()))
			return true;
		else
			return false;
	}
	
	public int hashCode() {
		// Uses the same two inputs as equals, so equal artifacts hash alike; an exploded artifact
		// adds 1.
		return getKey().hashCode() * 7 + (isExploded() ? 1 : 0); // 7 arbitrary
	}
	
	public String toString() {
		StringBuffer sb = new StringBuffer(toUserString());
		sb.append(" exploded="); //$NON-NLS-1$
		sb.append(Boolean.toString(exploded));
		return sb.toString();
	}

	public boolean isExploded() {
		return exploded;
	}
	
	public void setExploded(boolean exploded) {
		this.exploded = exploded;
	}

	public IContentInfo getContentInfo() {
		return contentInfo;
	}

	/**
	 * When the held info is read-only, it is copied into a SimpleContentInfo and stored, so edits
	 * through the returned object stay on this artifact.
	 */
	public IMutableContentInfo getMutableContentInfo() {
		if (!(contentInfo instanceof IMutableContentInfo)) {
			setContentInfo(new SimpleContentInfo(contentInfo));
		}
		return ((IMutableContentInfo)contentInfo); 
	}

	public void setContentInfo(IContentInfo info) {
		this.contentInfo = info;
	}

}
