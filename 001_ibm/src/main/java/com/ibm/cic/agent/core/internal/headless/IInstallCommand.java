package com.ibm.cic.agent.core.internal.headless;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.internal.commands.HeadlessApplicationException;
import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IOfferingOrFix;

/**
 * An interface for install command.
 * 
 */
public interface IInstallCommand extends ICommand {

    /**
     * Adds an offering to the command.
     * 
     * @param offeringId
     *            an offering identifier.
     * @param version
     *            an offering version.
     * @param profileId
     *            a profile identifier.
     * @param featureId
     *            a feature identifier.
     */
    void addOffering(String offeringId, String version, String profileId, String featureId);

    /**
     * Returns an array of <code>AgentJob</code>s. This array is to be used with the facade APIs.
     * 
     * @param agent
     *            a reference to the agent.
     * @return an array <code>AgentJob</code>s.
     * @throws HeadlessApplicationException
     *             if the jobs cannot be created
     */
    AgentJob[] getAsInputJobs(Agent agent, boolean ignoreProgress)
        throws HeadlessApplicationException;

    /**
     * Adds an offering with the given features for the given profile.
     * 
     * @param offering
     * @param profile
     * @param features
     */
    void addOffering(IOfferingOrFix offering, Profile profile, IFeature[] features);

    /**
     * @return Returns if the input command has set license flag to true
     */
    boolean isAcceptLicense();

    /**
     * @param acceptLicense
     *            whether the licenses are accepted
     */
    void setAcceptLicense(boolean acceptLicense);

    /**
     * @return Returns if the modify flag is set
     */
    boolean isModify();

    /**
     * @param isModify
     *            if this job is for modification of already installed features.
     */
    void setModify(boolean isModify);

}
