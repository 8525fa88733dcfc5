/*
 * Validates the offerings listed as child elements, each named by id and version, and merges the
 * results into one multi-status. An optional non-blank filter attribute is written to the global
 * user options before the first validation runs. Each child is resolved and validated on its own,
 * so one failure does not stop the rest.
 */
package com.ibm.cic.agent.core.internal.commands;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.internal.headless.IValidateCommand;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.utils.CicMultiStatus;
import com.ibm.cic.common.core.utils.Statuses;
import com.ibm.cic.common.core.utils.UserOptions;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

public class ValidateCommand extends AbstractCommand implements IValidateCommand {

    public ValidateCommand() {
        super("validate");
    }

    public IStatus execute(Agent agent, IProgressMonitor monitor) {
        CicMultiStatus result = Statuses.ST.createMultiStatus();
        // Load the Filter
        String validationFilter = getAttribute("filter");
        // A blank filter is skipped, so it never replaces an existing filter value with
        // whitespace.
        if (validationFilter != null && validationFilter.trim().length() > 0) {
            UserOptions.set(UserOptions.CIC_MODEL_VALIDATION_FILTER, validationFilter);
        }

        // Children are handled in document order, and each status, good or bad, is added to the
        // result.
        for (XMLElement unit : children()) {
            result.add(execute(agent, unit));
        }
        return result;
    }

    private IStatus execute(Agent agent, XMLElement unit) {
        String idString = unit.getAttribute("id");
        String versionString = unit.getAttribute("version");

        IOffering offering = null;
        try {
            // When the lookup fails, the exception's status is returned for this child alone, and
            // no validation is tried for it.
            offering = getOffering(agent, idString, versionString);
        } catch (HeadlessApplicationException e) {
            return e.getStatus();
        }

        return agent.validate(offering, null);
    }

    @Override
    public int getExecutionPoint() {
        return 4;
    }

    /**
     * Appends one offering child holding the id and version attributes that the per-child execute
     * reads back.
     */
    public void addOffering(String id, String version, String features) {
        XMLElement childElement = new XMLElement("offering");
        childElement.addAttribute("id", id);
        childElement.addAttribute("version", version);
        addChild(childElement);
    }
}
