package com.ibm.cic.common.core.console.views;

import com.ibm.cic.common.core.console.actions.IConAction;
import com.ibm.cic.common.core.console.manager.IConIO;
import com.ibm.cic.common.core.console.manager.rules.IConLineMatcher;
import com.ibm.cic.common.core.utils.OutputFormatter;

/**
 * Represents a console view.
 */
public interface IConView {

	/**
	 * Writes the view to the formatter; called each time the view is shown.
	 */
	public void present(OutputFormatter a_output);

	/**
	 * Returns the action selected by the given input, or null if there is none.
	 * @param a_input
	 * @return
	 */
	public IConAction getAction(IConIO a_input);

	/**
	 * Sets the parent view of this view.
	 * @param a_view
	 */
	public void setParent(IConView a_view);
	
	public IConView getParent();
	
	/**
	 * Called to set up the view's state before it is used.
	 */
	public void initialize();
	
	/**
	 * Method used to return the key associated to a given item.  For most text views this is a constant for each item.
	 * However some list views dynamically generate a unique key.
	 * @param a_matcher
	 * @return a string representing the key assigned to the first item that matches.
	 */
	public String findKey(IConLineMatcher a_matcher);
}
