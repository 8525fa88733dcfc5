/*
 * Turns one input element into the agent job that modifies an installed offering, or into an error
 * job when the profile or offering cannot be resolved. The profile comes from the element's
 * profile attribute, and the offering comes from its optional id attribute. Jobs are built only
 * through getAsInputJob; the job-array execute overload is not usable here.
 */
package com.ibm.cic.agent.core.internal.commands;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.ErrorJob;
import com.ibm.cic.agent.core.ModifyJob;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.internal.headless.IModifyCommand;
import com.ibm.cic.agent.internal.core.Messages;
import com.ibm.cic.common.core.model.IOffering;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.osgi.util.NLS;

public class ModifyCommand extends AbstractInstallCommand implements IModifyCommand {

    public ModifyCommand() {
        super("modify");
    }

    /**
     * This overload throws for every call, so the command's work happens only through the jobs
     * returned by getAsInputJob.
     */
    @Override
    protected IStatus execute(Agent agent, AgentJob[] agentJobs, IProgressMonitor monitor) {
        throw new UnsupportedOperationException();
    }

    /**
     * The profile is looked up before the id is examined, so a missing profile is reported even
     * when the id is absent or unknown.
     */
    @Override
    protected AgentJob[] getAsInputJob(Agent agent, XMLElement unit, boolean isWizardMode, Profile defaultProfile) {
        String profileId = unit.getAttribute("profile");
        Profile profile = agent.getProfile(profileId);
        String idString = unit.getAttribute("id");
        if (profile == null) {
            return ErrorJob.create(true, Messages.HeadlessApplication_Cannot_Find_Profile, profileId);
        }
        // With no id, the job gets a null offering and so targets the profile as a whole rather
        // than one offering.
        if (idString == null) {
            return new AgentJob[] { new ModifyJob(profile, null) };
        }

        IOffering offeringToModify = null;
        IOffering[] installedOfferings = agent.getInstalledOfferings(profile);
        // The first installed offering whose identity id equals the requested id exactly
        // (case-sensitive) wins; later matches are ignored.
        for (IOffering installedOffering : installedOfferings) {
            if (installedOffering.getIdentity().getId().equals(idString)) {
                offeringToModify = installedOffering;
                break;
            }
        }

        if (offeringToModify == null) {
            // When the command was read from a file, the message also names that file, so the user
            // can locate the bad entry.
            String fileName = getInput().getInputFilePath();
            String errorMsg = (fileName != null) ? NLS.bind(Messages.ModifyCommand_offeringNotInstalled_InFile, idString, fileName) : NLS.bind(Messages.ModifyCommand_offeringNotInstalled, idString);
            return ErrorJob.create(false, errorMsg);
        }

        return new AgentJob[] { new ModifyJob(profile, offeringToModify) };
    }

}
