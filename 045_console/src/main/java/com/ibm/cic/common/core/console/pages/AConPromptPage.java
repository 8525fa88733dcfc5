/*
 * Rebuilds its body on every presentation by clearing its views and calling createContents. It
 * drops the footer in init, and any input for which the inherited getAction finds nothing goes to
 * getPromptAction as a plain string.
 */
package com.ibm.cic.common.core.console.pages;

import com.ibm.cic.common.core.console.actions.IConAction;
import com.ibm.cic.common.core.console.manager.IConIO;
import com.ibm.cic.common.core.console.manager.IConManager;
import com.ibm.cic.common.core.console.views.ConViewGroup;
import com.ibm.cic.common.core.utils.OutputFormatter;

public abstract class AConPromptPage extends AConPage {

	public AConPromptPage(IConManager manager) {
		super(manager);
	}

	@Override
	public void init() {
		setFooterView(null);
		super.init();
	}

	protected abstract void createContents(ConViewGroup a_parent);

	@Override
	public void present(OutputFormatter a_output) {
		// clear also resets the suggested input, so createContents must set any suggestion again
		// each time.
		clear();
		createContents(this);
		super.present(a_output);
	}

	@Override
	public IConAction getAction(IConIO a_input) {
		IConAction return_value = super.getAction(a_input);
		if (return_value == null) {
			return getPromptAction(a_input.getString());
		}
		return return_value;
	}

	protected abstract IConAction getPromptAction(String a_promptInput);
}
