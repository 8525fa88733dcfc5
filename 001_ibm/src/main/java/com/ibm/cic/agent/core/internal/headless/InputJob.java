/*
 * AgentJob subtype built from a job type, an offering and a profile, all three passed straight to
 * AgentJob.
 */
package com.ibm.cic.agent.core.internal.headless;

import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.common.core.model.IOffering;

public class InputJob extends AgentJob {

    public InputJob(AgentJobType type, IOffering offering, Profile profile) {
        super(type, offering, profile);
    }

}
