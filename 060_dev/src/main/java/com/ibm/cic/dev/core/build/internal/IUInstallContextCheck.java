package com.ibm.cic.dev.core.build.internal;

import com.ibm.cic.common.core.model.IAssembly;
import com.ibm.cic.common.core.model.IContentSelector;
import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IIncludedShareableEntity;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.IInstallationContext;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IRequiredShareableEntity;
import com.ibm.cic.common.core.model.ISelectableNode;
import com.ibm.cic.common.core.model.IShareableEntity;
import com.ibm.cic.common.core.model.expander.IContextState;
import com.ibm.cic.common.core.model.expander.SelectorExpander;
import com.ibm.cic.common.core.utils.IdentityUtil;
import com.ibm.cic.common.core.utils.LinkedProperties;
import com.ibm.cic.dev.core.internal.Messages;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

public class IUInstallContextCheck {

	private IOffering offering;
	
	private boolean hybridExtension;

	public IUInstallContextCheck(IOffering offering)
	{
		this.offering = offering;
	}

	/**
	 * @param hybridExtension whether the offering extends content it does not require to resolve,
	 * so it is taken for an extension offering
	 */
	public IUInstallContextCheck(IOffering offering, boolean hybridExtension)
	{
		this(offering);
		this.hybridExtension = hybridExtension;
	}

	/**
	 * Run the check
	 * @param monitor
	 * @return the result of the check
	 */
	public IStatus run(IProgressMonitor monitor) {
		SelectorExpander expander = new SelectorExpander();
		// The filter accepts every non-null feature, so every feature is passed to the expander.
		List features = offering.getFilteredFeatures(new IOffering.FeatureFilter() {
			public boolean canAccept(IFeature feature) {
				if (feature != null) {
					return true;
				}
				return false;
			}
		});
		expander.addOffering(offering, features);
		IStatus expandStatus = expander.expand(monitor);
		// Expansion errors are returned as they are, unless this is an extension offering and the
		// code is 201.
		if(!expandStatus.isOK()  && 
				// yes extension can have undefined props we don't care about so ignore that (code 201)
				(expandStatus.getCode() != 201 || !isExtensionOffering()) ) {
			return expandStatus;
		}
		IContextState rootContext = expander.getRootContext();
		// The IUs left in the root context are the ones reached without any install context.
		Collection ius = rootContext.getIUs();

		IStatus status = Status.OK_STATUS;
		
		if ( !ius.isEmpty() ) {
			// Missing contexts are an error when the assembly uses install contexts anywhere, and
			// only a warning when it uses none.
			int severity = usesAnyInstallContexts(offering.getAssembly()) ? //whether any install context is used
					IStatus.ERROR : IStatus.WARNING; 
			
			//Now to create a message 
			String offeringName = offering.getName();
			String msg;
			// With sub-contexts present, some IUs do have a context, so the message lists the ones
			// that do not, one per line.
			if ( rootContext.getSubContexts().size() != 0 ) {
				//We have sub-contexts which means some IUs don't have install context but others do.
				StringBuffer sb = new StringBuffer(ius.size()*64);
				for ( Iterator iterator = ius.iterator(); iterator.hasNext(); ) {
					IInstallableUnit iu = (IInstallableUnit) iterator.next();
					sb.append(IdentityUtil.getQualifiedVersionedId(iu)).append('\n');
				}
				// Drops the trailing newline; ius is non-empty here, so at least one character is
				// always present.
				sb.setLength(sb.length()-1);
				msg = NLS.bind(Messages.IUInstallContextCheck_noInstallContextSpecified2, offeringName, sb.toString());
			} else {
				msg = NLS.bind(Messages.IUInstallContextCheck_noInstallContextSpecified1, offeringName);
			}
			status = new Status(severity, "com.ibm.cic.dev.core", msg); //$NON-NLS-1$
		}
		return status;

	}

	private boolean usesAnyInstallContexts(IAssembly assembly) {
		//this might be enough, if the assembly does member selection
		Set selectors = assembly.getSelectors();
		for (Iterator iterator = selectors.iterator(); iterator.hasNext();) {
			IContentSelector selector = (IContentSelector) iterator.next();
			Set rSEs = selector.getRequiredShareableEntities();
			for (Iterator rit = rSEs.iterator(); rit.hasNext();) {
				IRequiredShareableEntity rse = (IRequiredShareableEntity) rit.next();
				if (rse.requiresInstallationContext()) {
					return true;
				}
			}
		}
		//now we have to check the hard coded members
		List children = assembly.getChildren();
		for (Iterator iterator = children.iterator(); iterator.hasNext();) {
			ISelectableNode included = (ISelectableNode) iterator.next();
			if (!(included instanceof IIncludedShareableEntity)) {
				continue;
			}
			IIncludedShareableEntity ise = (IIncludedShareableEntity) included;
			IShareableEntity se = ise.getShareableEntity();
			if ( se instanceof IInstallationContext ) {
				return true;
			} else if ( se instanceof IAssembly && usesAnyInstallContexts((IAssembly)se) ) {
				return true;
			}
		}
		
		return false;
	}

	private boolean isExtensionOffering() {
		LinkedProperties props = offering.getProperties();
		// An offering with no default.profile property is treated as an extension.
		return hybridExtension || props.containsKey("default.profile") == false; //$NON-NLS-1$
	}
}
