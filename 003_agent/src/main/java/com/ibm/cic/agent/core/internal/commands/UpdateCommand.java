/*
 * Turns one input element into the agent job that updates an installed offering, or into an error
 * job. The profile is resolved in this order: the profile attribute, then the installLocation
 * attribute, then the one profile holding the requested id. With a profile found, the optional id
 * picks the offering; otherwise the whole profile is updated. The job-array execute overload
 * reports an error for any call, so the work runs only through the jobs from getAsInputJob.
 */
package com.ibm.cic.agent.core.internal.commands;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.ErrorJob;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.UpdateOfferingJob;
import com.ibm.cic.agent.core.internal.headless.IUpdateCommand;
import com.ibm.cic.agent.internal.core.Messages;
import com.ibm.cic.common.core.model.IOffering;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

public class UpdateCommand extends AbstractInstallCommand implements IUpdateCommand {

    public UpdateCommand() {
        super("update");
    }

    @Override
    protected IStatus execute(Agent agent, AgentJob[] agentJobs, IProgressMonitor monitor) {
        // Returns an error status for every call rather than throwing, so callers of this overload
        // get a reportable failure.
        return new Status(IStatus.ERROR, Agent.PI_AGENT, IStatus.ERROR, Messages.UpdateCommand_ExecuteError, null);
    }

    @Override
    protected AgentJob[] getAsInputJob(Agent agent, XMLElement unit, boolean isCommandEmbeddedInInstall, Profile defaultProfile) {
        String profileId = unit.getAttribute("profile");
        Profile profile = agent.getProfile(profileId);
        String idString = unit.getAttribute("id");

        if (profile == null) {
            // installLocation takes precedence over the id; when it is given but no profile is
            // installed there, the method stops with an error and does not fall back to the id
            // search.
            String agpLocation = unit.getAttribute("installLocation");
            if (agpLocation != null) {
                profile = agent.getProfileByInstallLocation(agpLocation);
                if (profile == null) {
                    return ErrorJob.create(false, Messages.UnisntallCommand_NoPackageIsInstalledAtLocation, agpLocation);
                }
            } else if (idString != null) {
                // Exactly one matching profile is adopted; more than one is ambiguous and is an
                // error; none leaves the profile null, so the cannot-find-profile error at the end
                // is returned.
                List profiles = agent.getProfilesByOfferingOrFixId(idString);
                if (profiles.size() == 1) {
                    profile = (Profile) profiles.get(0);
                } else if (profiles.size() > 1) {
                    return ErrorJob.create(false, Messages.UpdateCommand_InstalledInMoreThenOneLocation, idString);
                }
            }
        }

        if (profile != null) {
            AgentJob job;
            if (idString != null) {
                IOffering offeringToUpdate = null;
                IOffering[] installedOfferings = agent.getInstalledOfferings(profile);
                // The first installed offering whose id equals the requested id exactly is chosen.
                for (IOffering installedOffering : installedOfferings) {
                    if (installedOffering.getIdentity().getId().equals(idString)) {
                        offeringToUpdate = installedOffering;
                        break;
                    }
                }
                if (offeringToUpdate == null) {
                    // The input file path, when present, is added to the message so the failing
                    // entry can be located.
                    String fileName = getInput().getInputFilePath();
                    String errorMsg = (fileName != null) ? NLS.bind(Messages.UpdateCommand_offeringNotInstalled_InFile, idString, fileName) : NLS.bind(Messages.UpdateCommand_offeringNotInstalled,
                            idString);
                    return ErrorJob.create(false, errorMsg);
                }
                job = new UpdateOfferingJob(profile, offeringToUpdate);
            } else {
                // No id means a null offering, so the job covers the resolved profile as a whole.
                job = new UpdateOfferingJob(profile, null);
            }
            return new AgentJob[] { job };
        } else {
            // Reached when none of the lookups found a profile; the reported profile id may be
            // null when the element had no profile attribute.
            return ErrorJob.create(true, Messages.HeadlessApplication_Cannot_Find_Profile, profileId);
        }
    }

}
