/*
 * Validates specific offerings listed as child elements, each with id and version attributes, and
 * merges their statuses into one MultiStatus. addOffering builds those children; execute
 * optionally sets the validation-filter user option and walks them, and a private helper resolves
 * and validates each one.
 */
package com.ibm.cic.agent.core.internal.commands;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.internal.headless.IValidateCommand;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.utils.MultiStatus;
import com.ibm.cic.common.core.utils.UserOptions;

import java.util.Iterator;

import org.eclipse.core.runtime.IStatus;

public class ValidateCommand extends AbstractCommand implements IValidateCommand {

	public ValidateCommand() {
		super("validate");
	}

	public IStatus execute(Agent agent) {
		MultiStatus result = new MultiStatus();

		// if specified, override the value of UserOption for validation filer.
		String filter = getAttribute("filter");
		if (filter != null && filter.trim().length() > 0)
			UserOptions.set("cic.model.validation.filter", filter);
		
		// validate one or more offerings
		Iterator children = getChildren();
		while (children.hasNext()){
			 // With no children the result holds no statuses.
			 IStatus status = execute(agent, (XMLElement)children.next());
			 result.add(status);
		}
		return result;
	}

	private IStatus execute(Agent agent, XMLElement unit) {
		// get the specific offering associated with this unit
		String idString = unit.getAttribute("id");
		String versionString = unit.getAttribute("version");
		
		IOffering offering;
		try {
			offering = getOffering(agent, idString, versionString);
		} catch (HeadlessApplicationException e) {
			// A lookup failure becomes this child's status instead of an exception, so one bad id
			// or version does not stop the remaining children.
			return e.getStatus();
		}
		
		// perform the validation
		return agent.validate(offering, null);
	}

	public int getExecutionPoint() {
		return 3;
	}
	
	/**
	 * The child element is named "offering"; execute reads back only its id and version
	 * attributes.
	 */
	public void addOffering(String id, String version, String features) {
		XMLElement childElement;
		childElement = new XMLElement("offering");
		childElement.addAttribute("id", id);
		childElement.addAttribute("version" , version);
		addChild(childElement);
	}
}
