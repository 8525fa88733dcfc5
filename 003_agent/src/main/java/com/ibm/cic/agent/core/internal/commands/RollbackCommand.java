/*
 * Turns each offering element of a rollback input into a single rollback job and hands the jobs to
 * the agent's install. getAsInputJob finds the profile from the profile attribute, the default
 * profile, the install location, or the one profile holding the id. It then picks the target among
 * the installed offerings of that identity and checks that the rollback is allowed and resolves.
 * Failures come back as error jobs rather than exceptions.
 */
package com.ibm.cic.agent.core.internal.commands;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.ErrorJob;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.RollbackJob;
import com.ibm.cic.agent.core.internal.headless.IRollbackCommand;
import com.ibm.cic.agent.internal.core.Messages;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.SimpleIdentity;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.osgi.framework.Version;

/**
 * Rolls installed offerings back to a version installed earlier in the same
 * profile: the version given, or else the newest one below the installed
 * version.
 */
public class RollbackCommand extends AbstractInstallCommand implements IRollbackCommand {

	public RollbackCommand() {
		super("rollback"); //$NON-NLS-1$
	}

	@Override
	protected IStatus execute(Agent agent, AgentJob[] agentJobs, IProgressMonitor monitor) {
		// Rollback jobs run through the agent's install, not its uninstall.
		return agent.install(agentJobs, monitor);
	}

	@Override
	protected AgentJob[] getAsInputJob(Agent agent, XMLElement unit, boolean isWizardMode, Profile defaultProfile) {
		String idString = unit.getAttribute("id"); //$NON-NLS-1$
		String versionString = unit.getAttribute("version"); //$NON-NLS-1$
		// The id is required; the version is optional and only narrows which earlier version is
		// chosen.
		if (idString == null)
			return ErrorJob.create(false, Messages.RollbackCommand_MustSpecifyId);

		String profileId = unit.getAttribute("profile"); //$NON-NLS-1$
		String location = unit.getAttribute("installLocation"); //$NON-NLS-1$
		// An explicit profile attribute wins over the default profile, and a profile id that names
		// no profile is an error instead of a fallback.
		Profile profile = profileId != null ? agent.getProfile(profileId) : defaultProfile;
		if (profileId != null && profile == null)
			return ErrorJob.create(true, Messages.HeadlessApplication_Cannot_Find_Profile, profileId);
		if (profile == null && location != null) {
			profile = agent.getProfileByInstallLocation(location);
			if (profile == null)
				return ErrorJob.create(false, Messages.RollbackCommand_NoProfileFoundForInstallationDir, location);
		}
		// With no profile found yet, the id must be installed in exactly one profile: more than
		// one is ambiguous, none means not installed.
		if (profile == null) {
			List profiles = agent.getProfilesByOfferingOrFixId(idString);
			if (profiles.size() > 1) {
				return versionString == null
						? ErrorJob.create(false, Messages.RollbackCommand_InstalledInMoreThenOneLocationOff, idString)
						: ErrorJob.create(false, Messages.RollbackCommand_InstalledInMoreThenOneLocationOffVsn, idString, versionString);
			}
			if (profiles.isEmpty())
				return ErrorJob.create(false, Messages.RollbackCommand_NotInstalled, idString);
			profile = (Profile) profiles.get(0);
		}

		IIdentity identity = new SimpleIdentity(idString);
		IOffering current = agent.getInstalledOffering(profile, identity);
		if (current == null)
			return ErrorJob.create(false, Messages.RollbackCommand_PackageNotFoundInProfile, idString, profile.getProfileId());

		Version wanted;
		try {
			// A version string that getVersion rejects becomes an error job carrying the
			// exception's status.
			wanted = versionString == null ? null : getVersion(idString, versionString);
		} catch (HeadlessApplicationException e) {
			return ErrorJob.create(false, e.getStatus());
		}
		// Rolling back to the version already installed is refused.
		if (wanted != null && wanted.equals(current.getVersion()))
			return ErrorJob.create(false, Messages.RollbackCommand_LastVersionNotAllowed, idString, versionString);

		IOffering target = null;
		for (IOffering offering : agent.getInstalledOfferings(profile, identity)) {
			Version v = offering.getVersion();
			// With a version, the last installed offering equal to it wins. Without one, the
			// newest version strictly below the current one wins: for 1.0, 1.2 and 2.0 with 2.0
			// current, 1.0 is taken, then replaced by 1.2, and 2.0 is skipped.
			if (wanted != null ? v.equals(wanted)
					: v.compareTo(current.getVersion()) < 0 && (target == null || v.compareTo(target.getVersion()) > 0))
				target = offering;
		}
		// The message gets an empty version when none was given.
		if (target == null)
			return ErrorJob.create(false, Messages.RollbackCommand_OfferingVersionNotFoundInProfile, idString,
					versionString == null ? "" : versionString, profile.getProfileId()); //$NON-NLS-1$
		if (!agent.isRollbackAllowed(profile, target))
			return ErrorJob.create(false, Messages.RollbackCommand_NotAllowed, idString, target.getVersion());
		// the earlier version comes from the installed metadata, which keeps its assembly apart
		IStatus resolved = agent.resolve(target, null);
		if (!resolved.isOK())
			return ErrorJob.create(false, resolved);

		RollbackJob job = new RollbackJob(profile, target);
		// The job also records the offering it rolls back from.
		job.setRollbackFromOffering(current);
		return new AgentJob[] { job };
	}
}
