package com.ibm.cic.dev.core.simplified.api;

import com.ibm.cic.common.core.model.IAssembly;
import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IShareableUnit;
import com.ibm.cic.common.core.model.ISuFragment;

import java.io.FileNotFoundException;
import java.io.InputStream;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The metadata (offerings, fixes, assemblies, units and fragments) of a repository or of a set of
 * files.
 */
public interface IMetadataSource {

	public IContent[] getAllContent(IProgressMonitor monitor);

	public IAssembly[] getAssemblies(IProgressMonitor monitor);

	public IOffering[] getOfferings(IProgressMonitor monitor);

	public IShareableUnit[] getShareableUnits(IProgressMonitor monitor);

	public IFix[] getFixes(IProgressMonitor monitor);

	public ISuFragment[] getSuFragments(IProgressMonitor monitor);

	public boolean hasP2Content(IProgressMonitor monitor);

	/** The stream the content was read from; the caller closes it. */
	public InputStream openStream(IContent content) throws FileNotFoundException;
}
