package com.ibm.cic.common.core.console.manager;

import com.ibm.cic.common.core.utils.OutputFormatter;

import org.eclipse.core.runtime.IStatus;

/**
 * Where a console session writes its pages and reads the user's answers.
 */
public interface IConIO {

	/**
	 * Shows the output of the current page.
	 * @return the IO status: OK to go on, otherwise the status the session ends with
	 */
	public IStatus display(IConManager a_manager, OutputFormatter a_content);

	/**
	 * Reads the answer to the page shown last; an empty answer is replaced by the default.
	 * @return the answer, or null when no more input can be read
	 */
	public String readInput(IConManager a_manager, String a_defaultInput);

	/**
	 * @return the answer read last
	 */
	public String getString();

	public IStatus getStatus();

	public void setStatus(IStatus a_status);
}
