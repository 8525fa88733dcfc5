/*
 * Validates every offering returned by findAllOfferings(true, null) and gathers each validation
 * status into one MultiStatus, after optionally setting the validation-filter user option from the
 * command's filter attribute.
 */
package com.ibm.cic.agent.core.internal.commands;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.internal.headless.IValidateAllCommand;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.utils.MultiStatus;
import com.ibm.cic.common.core.utils.UserOptions;

import java.util.Iterator;

import org.eclipse.core.runtime.IStatus;

public class ValidateAllCommand extends AbstractCommand implements IValidateAllCommand {

	public ValidateAllCommand() {
		super("validateAll");
	}

	public IStatus execute(Agent agent) {
		MultiStatus result = new MultiStatus();

		// if specified, override the value of UserOption for validation filer.
		String filter = getAttribute("filter");
		// A null, empty or whitespace-only filter is ignored; a value that is set is not reset by
		// this command.
		if (filter != null && filter.trim().length() > 0){
			UserOptions.set("cic.model.validation.filter", filter);
		}
		
		// find a list of offerings to validate
		Iterator i = agent.findAllOfferings(true, null).iterator();
		while (i.hasNext()) {
			IOffering offering = (IOffering) i.next();
			result.add(agent.validate(offering, null));
		}
		return result;
	}
	
	public int getExecutionPoint() {
		return 3;
	}
}
