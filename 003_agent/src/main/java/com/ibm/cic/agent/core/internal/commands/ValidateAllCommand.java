/*
 * Validates every offering that the agent can find and combines each validation status into one
 * multi-status. An optional non-blank filter attribute is first written to the global user
 * options, so the filter is in place before any offering is validated.
 */
package com.ibm.cic.agent.core.internal.commands;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.internal.headless.IValidateAllCommand;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.utils.CicMultiStatus;
import com.ibm.cic.common.core.utils.Statuses;
import com.ibm.cic.common.core.utils.UserOptions;

import java.util.Iterator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

public class ValidateAllCommand extends AbstractCommand implements IValidateAllCommand {

    public ValidateAllCommand() {
        super("validateAll");
    }

    public IStatus execute(Agent agent, IProgressMonitor monitor) {
        CicMultiStatus result = Statuses.ST.createMultiStatus();
        // Load the Filter
        String validationFilter = getAttribute("filter");
        // A null, empty or whitespace-only filter leaves the current option unchanged, so an
        // earlier setting still applies.
        if (validationFilter != null && validationFilter.trim().length() > 0) {
            UserOptions.set(UserOptions.CIC_MODEL_VALIDATION_FILTER, validationFilter);
        }
        Iterator i = agent.findAllOfferings(true, null).iterator();
        while (i.hasNext()) {
            IOffering o = (IOffering) i.next();
            // Every offering is validated even after a failure, and each result is kept in the
            // combined status.
            result.add(agent.validate(o, null));
        }
        return result;
    }

    @Override
    public int getExecutionPoint() {
        return 4;
    }
}
