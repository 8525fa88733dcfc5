package com.ibm.cic.common.core.model.adapterdata;

import com.ibm.cic.common.downloads.IContentInfo;
import com.ibm.cic.common.downloads.IMutableContentInfo;

import org.eclipse.core.runtime.IPath;

/**
 * An IArtifact represents a file/chunk referenced by an adapter data document.
 * These are categorized into chunks and ios (inside of) chunks. 
 */
public interface IArtifact {
    /**
     * Key identity is what AbstractArtifact's equals and hashCode depend on.
     */
    IArtifactKey getKey();
	IContentInfo getContentInfo();
	IMutableContentInfo getMutableContentInfo();
	String toUserString();
	IPath toNamespaceUniquePath();
	boolean isExploded();
}
