/*
 * Checks each offering in a content array against its main assembly. The offering must have a root
 * feature group, the assembly named by its assembly id and version must be found through the
 * search provider, and every feature in nested groups at any depth must name a selector that the
 * assembly has. Problems are gathered with the inherited addError and returned together by check,
 * and items that are not offerings are ignored.
 */
package com.ibm.cic.dev.core.build.internal;

import com.ibm.cic.author.core.IRepositorySearchProvider;
import com.ibm.cic.common.core.model.IAssembly;
import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IFeatureGroup;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.dev.core.internal.Messages;

import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.osgi.framework.Version;

public class QuickCheck extends ErrorCollector {

	private static final String QUALIFER = "qualifier";
	/**
	 * Put in place of a literal qualifier in the assembly version before lookup.
	 */
	private String fQualifier;

	public QuickCheck(String qualifier) {
		fQualifier = qualifier;
	}

	public IStatus[] check(IContent[] content, IRepositorySearchProvider provider,
			IProgressMonitor monitor) {
		for (int i = 0; i < content.length; i++) {
			if (content[i] instanceof IOffering) {
				check( (IOffering) content[i], provider, monitor);
			}
		}

		return getErrors();
	}

	private void check( IOffering off,
			IRepositorySearchProvider provider, IProgressMonitor monitor) {
		if (off.getFeatureGroup() == null) {
			addError(Messages.bind(Messages.QuickCheck_errNoRoot, off.getIdentity().getId(), off
					.getVersion().toString()));
		} else {
			IIdentity assemId = off.getAssemblyId();
			Version assemVer = off.getAssemblyVersion();
			// Example: assembly version 1.0.0.qualifier with fQualifier v5 is looked up as
			// 1.0.0.v5.
			if(QUALIFER.equals(assemVer.getQualifier())){
				assemVer = new Version(assemVer.getMajor(),assemVer.getMinor(),assemVer.getMicro(),fQualifier);
			}
			try {
				IAssembly assem = provider.findAssembly(assemId.getId(), assemVer, monitor);
				if(assem==null){
					addError(Messages.bind(Messages.QuickCheck_err_NoMainAssem, new Object[]{assemId.getId(), assemVer.toString(), off.getIdentity().getId(), off.getVersion().toString()}));
				} else {
					// Reached only when the assembly is found, so a missing assembly gives one
					// error and no feature errors.
					check(off.getFeatureGroup(), assem);
				}
			} catch (CoreException e) {
				//TODO report error
				e.printStackTrace();
			}
		}
	}

	/**
	 * Checks the group's own features, then recurses into subgroups, all against the same main
	 * assembly.
	 */
	private void check(IFeatureGroup group, IAssembly mainAssem) {
		List features = group.getFeatures();
		for (Iterator iter = features.iterator(); iter.hasNext();) {
			IFeature f = (IFeature) iter.next();
			check(f, mainAssem);
		}

		List groups = group.getGroups();
		for (Iterator iter = groups.iterator(); iter.hasNext();) {
			IFeatureGroup gr = (IFeatureGroup) iter.next();
			check(gr, mainAssem);
		}
	}

	/**
	 * A feature without a selector identity is one error; otherwise an error is added when the
	 * assembly has no selector with that identity.
	 */
	private void check(IFeature feature, IAssembly main) {
		IIdentity selId = feature.getSelectorIdentity();
		if (selId == null) {
			addError(Messages.bind(Messages.QuickCheck_errNoSelectionId, feature.getIdentity().getId()));
		} else {
			if(main.getSelector(selId, false)==null){
				addError(Messages.bind(Messages.QuickCheck_errSelectionIdBad,
						new Object[]{selId.getId(),feature.getIdentity().getId(), main.getIdentity().getId(),main.getVersion().toString()}));
			}
		}
	}
}
