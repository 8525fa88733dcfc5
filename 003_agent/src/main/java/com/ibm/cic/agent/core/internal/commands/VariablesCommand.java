package com.ibm.cic.agent.core.internal.commands;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.internal.headless.IVariablesCommand;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * The "variables" element of a response file: one "variable" child per
 * variable, with name and value attributes, optionally with nested "if"
 * elements (name, op, value). Executing it declares the variables in the
 * input, so ${name} references in the other commands can be substituted.
 */
public class VariablesCommand extends AbstractCommand implements IVariablesCommand {

	public VariablesCommand() {
		super("variables"); //$NON-NLS-1$
	}

	private static class VariableElement extends XMLElement implements IVariable, IVariableIf {

		VariableElement(String name) {
			super(name);
		}

		public IVariableIf addIf(String name, String op, String attribValue) {
			VariableElement e = new VariableElement("if"); //$NON-NLS-1$
			e.addAttribute("name", name); //$NON-NLS-1$
			e.addAttribute("op", op); //$NON-NLS-1$
			e.addAttribute("value", attribValue); //$NON-NLS-1$
			addChild(e);
			return e;
		}
	}

	public IVariable addVariable(String name, String value) {
		VariableElement e = new VariableElement("variable"); //$NON-NLS-1$
		e.addAttribute("name", name); //$NON-NLS-1$
		e.addAttribute("value", value); //$NON-NLS-1$
		addChild(e);
		return e;
	}

	public IStatus execute(Agent agent, IProgressMonitor monitor) {
		for (XMLElement child : children()) {
			if ("variable".equals(child.getName())) //$NON-NLS-1$
				getInput().addVariable(child.getAttribute("name"), child.getAttribute("value")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return Status.OK_STATUS;
	}

	/**
	 * Runs at execution point 16, the one that declares the variables before
	 * substitution.
	 */
	public int getExecutionPoint() {
		return 16;
	}
}
