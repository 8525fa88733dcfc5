/*
 * Adapts an IRepository to the IMetadataSource interface by passing each query to the wrapped
 * repository. Each array query fetches a raw List from the repository, copies it into an array of
 * the element type and returns that array. The content, assembly, offering and shareable-unit
 * queries also clear the fetched list afterwards. The repository is fixed at construction and
 * shared by all calls.
 */
package com.ibm.cic.dev.core.simplified.api.internal;

import com.ibm.cic.common.core.model.IAssembly;
import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IShareableUnit;
import com.ibm.cic.common.core.model.ISuFragment;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.dev.core.simplified.api.IMetadataSource;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public class RepositoryMetadataSource implements IMetadataSource {

	/**
	 * Set once by the constructor with no null check, so a null repository fails on the first
	 * query.
	 */
	private IRepository fRepo;
	
	public RepositoryMetadataSource(IRepository repo){
		fRepo = repo;
	}
	
	public IContent[] getAllContent(IProgressMonitor monitor) {
		List ret = fRepo.getAllContentElements(monitor);
		IContent[] content = new IContent[ret.size()];
		// The list is raw, so toArray needs the cast; the pre-sized array is filled and returned
		// because it is exactly big enough.
		content = (IContent[]) ret.toArray(content);
		// Clearing comes after the copy, so the returned array keeps every element.
		ret.clear();
		return content;
	}

	public IAssembly[] getAssemblies(IProgressMonitor monitor) {
		List ret = fRepo.getAllAssemblies(monitor);
		IAssembly[] assems = new IAssembly[ret.size()];
		assems = (IAssembly[]) ret.toArray(assems);
		ret.clear();
		return assems;
	}

	public IOffering[] getOfferings(IProgressMonitor monitor) {
		List ret = fRepo.getAllOfferings(monitor);
		IOffering[] offs = new IOffering[ret.size()];
		offs = (IOffering[]) ret.toArray(offs);
		ret.clear();
		return offs;
	}

	public IShareableUnit[] getShareableUnits(IProgressMonitor monitor) {
		List ret = fRepo.getAllSus(monitor);
		IShareableUnit[] sus = new IShareableUnit[ret.size()];
		sus = (IShareableUnit[]) ret.toArray(sus);
		ret.clear();
		return sus;
	}

	public IFix[] getFixes(IProgressMonitor monitor) {
		List ret = fRepo.getAllFixes(monitor);
		// Same copy as above, but the fetched list is left as it is.
		return (IFix[]) ret.toArray(new IFix[ret.size()]);
	}

	public ISuFragment[] getSuFragments(IProgressMonitor monitor) {
		List ret = fRepo.getAllSuFragments(monitor);
		return (ISuFragment[]) ret.toArray(new ISuFragment[ret.size()]);
	}

	public boolean hasP2Content(IProgressMonitor monitor) {
		return fRepo.containsP2Repository(monitor);
	}

	public InputStream openStream(IContent content) {
		try {
			return fRepo.getContentInputStream(content);
		} catch (IOException e) {
			// the content cannot be read; callers get null
		}
		return null;
	}

}
