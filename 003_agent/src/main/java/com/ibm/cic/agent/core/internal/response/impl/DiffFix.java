/*
 * Turns a fix difference into one agent job appended to a shared list. A create or replace
 * installs an available fix looked up through the agent, and a remove uninstalls the fix held by
 * the installed-side proxy. A fix that cannot be found is signalled by IllegalArgumentException,
 * and the returned status never has children added.
 */
package com.ibm.cic.agent.core.internal.response.impl;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.InstallJob;
import com.ibm.cic.agent.core.UninstallJob;
import com.ibm.cic.agent.core.internal.headless.ShadowProfile;
import com.ibm.cic.agent.core.internal.response.IElementProxy;
import com.ibm.cic.agent.core.internal.response.IFixElement;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.SimpleIdentity;
import com.ibm.cic.common.core.utils.CicMultiStatus;
import com.ibm.cic.common.core.utils.Statuses;

import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.osgi.framework.Version;

public class DiffFix extends Diff {

	public DiffFix(IElementProxy source, IElementProxy target) {
		super(source, target);
	}

	public IStatus computeJobs(ShadowProfile tempProfile, List jobs) {
		CicMultiStatus ret = Statuses.ST.createMultiStatus();

		if (isCreate() || isReplace()) {
			// Create and replace both install the looked-up fix.
			IFix fix = findAvailableFix();
			if (fix == null) {
				throw new IllegalArgumentException();
			}

			//install job
			jobs.add(new InstallJob(tempProfile, fix));
		} else if (isRemove()) {
			com.ibm.cic.common.core.model.IFix installedFix = findInstalledFix();
			if (installedFix == null) {
				throw new IllegalArgumentException();
			}
			jobs.add(new UninstallJob(tempProfile, installedFix));
		}
		return ret;
	}

	private IFix findInstalledFix() {
		FixProxy target = (FixProxy) this.getTargetElement();
		return target.getFix();
	}

	private IFix findAvailableFix() {
		String id = ((IFixElement) this.getSourceElement()).getId();
		String versionString = ((IFixElement) this.getSourceElement()).getVersion();
		java.util.List fixes = null;
		// With a version, the exact id and version are looked up, and any exception from that
		// lookup becomes IllegalArgumentException. Without a version, the latest offering or fix
		// for the id is requested and the first list entry is used.
		if (versionString != null) {
			try {
				IOfferingOrFix offeringOrFix = Agent.getInstance().findOfferingOrFix(new SimpleIdentity(id), new Version(versionString), new NullProgressMonitor());
				fixes = Collections.singletonList(offeringOrFix);

			} catch (Exception e) {
				throw new IllegalArgumentException();
			}
		} else {
			fixes = Agent.getInstance().findLatestOfferingOrUpdateFix(id, null);
		}

		if (fixes == null || fixes.isEmpty()) {
			return null;
		}
		return (IFix) fixes.get(0);
	}
}
