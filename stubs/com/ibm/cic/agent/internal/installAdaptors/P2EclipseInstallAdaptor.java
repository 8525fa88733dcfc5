/*
 * Stand-in for the p2 install adaptor plug-in ("p2Eclipse"), which is not in the tree and would drive the
 * outside p2 provisioning engine: only its provisioning-plan generator, so the agent's expander can run.
 */
package com.ibm.cic.agent.internal.installAdaptors;

import com.ibm.cic.agent.core.AbstractInstallAdaptor;
import com.ibm.cic.agent.core.IP2Generator;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IShareableEntity;
import com.ibm.cic.common.core.model.expander.IContextState;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.osgi.framework.Version;

/**
 * Stands in for the p2 install adaptor (type "p2Eclipse"), a plug-in that is not in the tree.
 * Only its provisioning-plan generator is here, for content without p2 units: the plan of a
 * context takes every shareable entity and fragment the expansion found, at the highest version
 * found for each identity. p2 units themselves are not provisioned.
 */
public class P2EclipseInstallAdaptor extends AbstractInstallAdaptor implements IAdaptable, IP2Generator.Factory {

	public String getId() {
		return "p2Eclipse"; //$NON-NLS-1$
	}

	public Object getAdapter(Class adapter) {
		return adapter == IP2Generator.Factory.class ? this : null;
	}

	public IP2Generator create(IP2Generator parent, Profile profile, final IContextState contextState) {
		return new IP2Generator() {
			public void addOffering(IOffering offering, IProgressMonitor monitor) {
			}

			public void addFix(IFix fix, IProgressMonitor monitor) {
			}

			public Map<IIdentity, Version> getProvisioningPlanMap(Collection<IShareableEntity> parentSEs, IProgressMonitor monitor) {
				Map<IIdentity, Version> plan = new HashMap<IIdentity, Version>();
				select(plan, contextState.getShareableEntities());
				select(plan, parentSEs);
				for (Iterator<? extends Collection<? extends IContent>> it = contextState.getSuFragments().values().iterator(); it.hasNext();)
					select(plan, it.next());
				return plan;
			}

			public void cleanup() {
			}
		};
	}

	private static void select(Map<IIdentity, Version> plan, Collection<? extends IContent> contents) {
		for (IContent content : contents) {
			Version version = plan.get(content.getIdentity());
			if (version == null || content.getVersion().compareTo(version) > 0)
				plan.put(content.getIdentity(), content.getVersion());
		}
	}
}
