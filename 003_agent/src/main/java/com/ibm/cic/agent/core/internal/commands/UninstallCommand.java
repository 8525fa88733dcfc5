package com.ibm.cic.agent.core.internal.commands;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.ErrorJob;
import com.ibm.cic.agent.core.ModifyJob;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.UninstallJob;
import com.ibm.cic.agent.core.internal.headless.IUninstallCommand;
import com.ibm.cic.agent.internal.core.Messages;
import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.utils.OfferingUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * Uninstalls the offerings or fixes named by its "offering" children, or some
 * of their features when a features attribute is given. An offering element
 * without an id stands for every package of its profile (of every profile when
 * it names neither a profile nor an install location).
 */
public class UninstallCommand extends AbstractInstallCommand implements IUninstallCommand {

	public UninstallCommand() {
		super("uninstall"); //$NON-NLS-1$
	}

	@Override
	protected IStatus execute(Agent agent, AgentJob[] agentJobs, IProgressMonitor monitor) {
		return agent.uninstall(agentJobs, monitor);
	}

	@Override
	protected AgentJob[] getAsInputJob(Agent agent, XMLElement unit, boolean isWizardMode, Profile defaultProfile) {
		String profileId = unit.getAttribute("profile"); //$NON-NLS-1$
		String idString = unit.getAttribute("id"); //$NON-NLS-1$
		String location = unit.getAttribute("installLocation"); //$NON-NLS-1$
		Profile profile = profileId != null ? agent.getProfile(profileId) : defaultProfile;

		if (profileId != null && profile == null)
			return ErrorJob.create(true, Messages.UnisntallCommand_NoPackageIsInstalledAtProfileId, profileId);
		if (profile == null && location != null) {
			profile = agent.getProfileByInstallLocation(location);
			if (profile == null)
				return ErrorJob.create(false, Messages.UnisntallCommand_NoPackageIsInstalledAtLocation, location);
		}
		if (profile == null && idString != null) {
			List profiles = agent.getProfilesByOfferingOrFixId(idString);
			if (profiles.size() > 1)
				return ErrorJob.create(false, Messages.UnisntallCommand_InstalledInMoreThenOneLocation, idString);
			if (profiles.size() == 1)
				profile = (Profile) profiles.get(0);
		}

		if (idString == null) {
			Profile[] profiles = profile != null ? new Profile[] { profile } : agent.getProfiles();
			List jobs = new ArrayList();
			for (Profile p : profiles) {
				for (IOffering offering : agent.getInstalledOfferings(p))
					jobs.add(new UninstallJob(p, offering));
				for (IFix fix : agent.getInstalledFixes(p))
					jobs.add(new UninstallJob(p, fix));
			}
			return AgentJob.toArray(jobs);
		}

		try {
			IOfferingOrFix offeringOrFix = getInstalledOfferingOrFix(profile, idString, unit.getAttribute("version")); //$NON-NLS-1$
			String featureIds = unit.getAttribute("features"); //$NON-NLS-1$
			if (featureIds != null && offeringOrFix instanceof IOffering) {
				IFeature[] features = OfferingUtil.toFeaturesByFeatureIds((IOffering) offeringOrFix, featureIds);
				// the uninstall half of a modify removes features as a modify job
				return new AgentJob[] { isModify() ? new ModifyJob(profile, offeringOrFix, Arrays.asList(features), AgentJob.AgentJobType.UNINSTALL_JOB)
						: new UninstallJob(profile, offeringOrFix, features) };
			}
			return new AgentJob[] { new UninstallJob(profile, offeringOrFix) };
		} catch (HeadlessApplicationException e) {
			return ErrorJob.create(false, e.getStatus());
		}
	}

	/**
	 * Points the offerings of the agent itself at the agent's new profile id.
	 */
	public void refactorAgentProfileId(String profileId) {
		for (XMLElement child : children()) {
			if ("com.ibm.cic.agent".equals(child.getAttribute("id"))) //$NON-NLS-1$ //$NON-NLS-2$
				child.addAttribute("profile", profileId); //$NON-NLS-1$
		}
	}
}
