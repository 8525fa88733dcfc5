package com.ibm.cic.dev.core.simplified.api;

import com.ibm.cic.dev.core.model.IAuthorAssembly;
import com.ibm.cic.dev.core.model.IAuthorContent;
import com.ibm.cic.dev.core.model.IAuthorFix;
import com.ibm.cic.dev.core.model.IAuthorSU;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The authored metadata (offerings, fixes, assemblies, units and fragments) read and pre-processed from files, with the p2 metadata they refer to.
 */
public interface IAuthorMetadataSource {

	public IAuthorContent[] getAllContent(IProgressMonitor monitor);

	public IAuthorAssembly[] getAssemblies(IProgressMonitor monitor);

	public IAuthorFix[] getFixes(IProgressMonitor monitor);

	public IAuthorSU[] getSUs(IProgressMonitor monitor);

	public void addContent(IAuthorContent content);
}
