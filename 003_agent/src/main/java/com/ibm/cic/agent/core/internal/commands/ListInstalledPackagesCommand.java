/*
 * Prints the installed packages of every profile, or only of the profile at
 * -installationDirectory. With -verbose, shared information comes first, then each visible
 * profile's details and offerings. Otherwise a package lister prints each offering with its
 * visible optional features and rollback versions, through the service-repository check in
 * ListPackagesUtil. Output is collected and printed only if every listed profile succeeds; the
 * first failing status is returned and nothing is printed.
 */
package com.ibm.cic.agent.core.internal.commands;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentUtil;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.cmd.CmdLine;
import com.ibm.cic.agent.internal.core.InstallRegistry;
import com.ibm.cic.agent.internal.core.Messages;
import com.ibm.cic.common.core.cmd.ListPackagesUtil;
import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.utils.OutputFormatter;
import com.ibm.cic.common.core.utils.SplitProgressMonitor;
import com.ibm.cic.common.core.utils.Statuses;
import com.ibm.cic.common.core.utils.Util;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class ListInstalledPackagesCommand extends AbstractCommand implements IListInstalledPackagesCommand {

	public ListInstalledPackagesCommand() {
		super("listInstalledPackages"); //$NON-NLS-1$
	}

	/**
	 * A profile that should not be visible adds nothing and returns OK.
	 */
	private IStatus listProfile(Profile p, final Agent agent, OutputFormatter output, boolean verbose, IProgressMonitor monitor) {
		IStatus status = Status.OK_STATUS;
		if (CmdLine.CL.containsCommand("-verbose")) { //$NON-NLS-1$
			if (p.shouldBeVisible()) {
				ListCommandUtil.listProfile(output, p, false, true);
				ListCommandUtil.listInstalledOfferings(output, p, agent);
			}
		} else {
			// The overridden hooks give the lister the details of each offering that only the
			// agent knows: its visible optional features and its rollback versions.
			ListPackagesUtil.PackagesLister lister = new ListPackagesUtil.PackagesLister(CmdLine.CL, output) {

				protected void outputFeatures(IOffering offering) {
					Collection<IFeature> visibleInstalledFeatures = AgentUtil.getVisibleOptionalInstalledFeatures(agent, p, offering);
					this.output.appendNT(new String[] { " : ", Util.toFeatureIdString(visibleInstalledFeatures) }); //$NON-NLS-1$
				}

				protected void outputRollbackVersions(IOffering offering) {
					List<IOffering> rollbackOfferings = agent.getRollbackOfferings(p, offering);
					if (rollbackOfferings.isEmpty()) {
						// An empty rollback list still writes the separator, followed by empty
						// text.
						this.output.appendNT(new String[] { " : ", "" }); //$NON-NLS-1$ //$NON-NLS-2$
					} else {
						this.output.appendNT(new String[] { " : ", Util.toVersionsString(rollbackOfferings) }); //$NON-NLS-1$
					}
				}

			};
			if (p.shouldBeVisible()) {
				// Installed offerings and installed fixes are both passed, together with the
				// install location.
				status = ListPackagesUtil.listPackagesCheckUseServiceRepositories(lister, p.getInstallLocation(), Arrays.asList(p.getInstalledOfferings()), Arrays.asList(p.getInstalledFixes()), monitor);
			}
			if (!status.isOK()) {
				return status;
			}
		}
		return status;
	}

	@Override
	public IStatus execute(Agent agent, IProgressMonitor monitor) {
		OutputFormatter output = new OutputFormatter();
		String installationDirectory = CmdLine.CL.getInstallationDirectory();

		boolean verbose = CmdLine.CL.containsCommand("-verbose"); //$NON-NLS-1$

		if (verbose) {
			ListCommandUtil.listSharedInformation(output, false, true);
		}
		if (installationDirectory == null) {
			Collection<InstallRegistry.ProfileInstallRegistry> pirs = InstallRegistry.getInstance().getProfileInstallRegistries();
			// The monitor is split into one share for each profile registry, and each profile is
			// given the next share.
			final SplitProgressMonitor spm = new SplitProgressMonitor(monitor, pirs.size());
			for (InstallRegistry.ProfileInstallRegistry pir : pirs) {
				IStatus status = listProfile(pir.getProfile(), agent, output, verbose, spm.next());
				if (!status.isOK()) {
					return status;
				}
			}
		} else {
			// An install location that matches no profile is reported as a directory that was not
			// found.
			Profile p = agent.getProfileByInstallLocation(installationDirectory);
			if (p == null) {
				return Statuses.ERROR.get(Messages.Cmd_installationDirectory_notFound, new Object[] { installationDirectory });
			}
			IStatus status = listProfile(p, agent, output, verbose, monitor);
			if (!status.isOK()) {
				return status;
			}
		}
		// Reached only when every listed profile succeeded, so a failure part way through prints
		// nothing.
		System.out.print(output.toString());
		return Status.OK_STATUS;
	}

	@Override
	public int getExecutionPoint() {
		return 4;
	}
}
