package com.ibm.cic.agent.core;

import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IShareableEntity;
import com.ibm.cic.common.core.model.expander.IContextState;

import java.util.Collection;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.osgi.framework.Version;

/**
 * Works out, for one install context, which versions of the shareable entities of the given
 * offerings and fixes a provisioning plan installs. Provided by the p2 install adaptor, which
 * adapts to {@link Factory}.
 */
public interface IP2Generator {

	/** Creates the generator of a context; a sub-context's generator gets its parent's. */
	public interface Factory {
		IP2Generator create(IP2Generator parent, Profile profile, IContextState contextState);
	}

	void addOffering(IOffering offering, IProgressMonitor monitor) throws CoreException;

	void addFix(IFix fix, IProgressMonitor monitor) throws CoreException;

	/**
	 * @param parentSEs the shareable entities the parent context selected for this context
	 * @return the version the plan chose for each shareable entity
	 */
	Map<IIdentity, Version> getProvisioningPlanMap(Collection<IShareableEntity> parentSEs, IProgressMonitor monitor)
			throws CoreException;

	/** Frees what the generator holds; called when the context is done, also on failure. */
	void cleanup();
}
